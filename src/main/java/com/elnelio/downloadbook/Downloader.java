/*
 * Downloads one book archive on a background thread, resuming at a byte offset through an HTTP
 * Range request and writing into the local file at that offset. pause, waiting and setWifiPause
 * only set the shared state and status; the thread checks them after each chunk, breaks out and
 * reports pauseDownLoad. The thread fetches the total length first, then streams chunks, saving
 * progress to the database and sending callbacks unless paused. A finished stream or an exception
 * ends in afterDownLoad, onFail or a status-6 pause, depending on whether the byte count matches
 * the length.
 */
package com.elnelio.downloadbook;

import android.content.Context;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.Logg;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class Downloader {

	private DBAdapter dbAdapter;
	
	private String urlstr;// 下载的地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	/** 初始化 */
	private static final int INIT = 1;
	/** 下载中 */
	private static final int DOWNLOADING = 2;
	/** 暂停中 */
	private static final int PAUSE = 3;

	private static final int WIFI_PAUSE = 4;
	
	/**
	 * 连接超时
	 */
	private static final int CONN_TIME_OUT = 15000;

	/**
	 * 读取时间
	 */
	private static final int READ_TIME_OUT = 15000;
	/** 当前状态 */
	private int state = INIT;

	/**
	 * Code passed to pauseDownLoad: 0 after pause, 5 after waiting, 6 after a wi-fi pause or a
	 * broken transfer; -1 before any of these.
	 */
	private int downloadStatus = -1;
	private DownLoadInter downLoadInter;

	public static int BUFFER_SIZE = 8192;
	private LoadInfo downloadInfo;
	/**
	 * Speed counters shared with the thread; setDownLoadInter resets them, so the first speed
	 * report comes more than a second after a listener is attached.
	 */
	private long startTime, lastUpdateTime;
	private long theDownloadSize;
	private int fileSize;

	public void setDownLoadInter(DownLoadInter downLoadInter) {
		this.downLoadInter = downLoadInter;

		startTime = System.currentTimeMillis();
		lastUpdateTime = startTime;
		theDownloadSize = 0;
	}

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context) {
		super();
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;

		dbAdapter = DBAdapter.getInstance(context);
	}

	/** 判断是否正在下载 */
	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public boolean isWifiPause() {
	    return state == WIFI_PAUSE;
	}
	
	/**
	 * Reuses the LoadInfo of the last download call; does nothing if download was never called.
	 */
	public void restartDownload() {
		if (downloadInfo != null) {
			downloadInfo.setBookId(downloadInfo.bookId);
			download( downloadInfo );
		}
	}

	/** 开始下载 */
	public void download(LoadInfo loadInfo) {
		if (loadInfo == null) {
			return;
		}

		downloadInfo = loadInfo;
		// The state check stops a second thread from starting while one runs; getComplete supplies
		// the offset to resume from.
		if (state != DOWNLOADING) {
			state = DOWNLOADING;

			new DownLoadThread(loadInfo.getComplete(), loadInfo.getUrlstring(), loadInfo.eisbn,loadInfo.bookId).start();
		}
	}

	public void pause() {
		downloadStatus = 0;
		state = PAUSE;
	}

	/**
	 * Notifies at once; a running thread reports status 6 again when it sees the state.
	 */
	public void setWifiPause() {
	    downloadStatus = 6;
        state = WIFI_PAUSE;
        if (downLoadInter != null) {
        	downLoadInter.pauseDownLoad(downloadStatus);
        }
    }

	public void waiting() {
	    downloadStatus = 5;
		state = PAUSE;
	}
	
	/** 重置为初始状态 */
	public void reset() {
		state = INIT;
	}

	/* 开启下载子线程 */
	public class DownLoadThread extends Thread {
		/**
		 * Starts as the Range start and file position, then grows with each chunk written.
		 */
		private long compeleteSize;
		private String urlstr;
		private String mBookId;
		private String eisbn;

		public DownLoadThread(long compeleteSize, String urlstr, String eisbn,String bookId) {
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.eisbn = eisbn;
			this.mBookId = bookId;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile threadfile = null;
			InputStream inStream = null;

			// 获取下载文件的长度
			final long filelength = getContentLength(urlstr);
			// A failed length lookup returns -1, sets PAUSE and calls onFail when a listener is set.
			if (filelength < 0) {
				state = PAUSE;
				if (downLoadInter != null) {
					downLoadInter.onFail(filelength, compeleteSize, urlstr);
				}
				return;
			}

			try {
				conn = initUrlConnect(urlstr, compeleteSize);
				Logg.d("DownloadTrace", "file->write"+localfile);
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				threadfile = file;

				// Seeking to the offset makes a resumed download continue the partial file instead
				// of overwriting its start.
				file.seek(compeleteSize);
				int length = -1;
				inStream = conn.getInputStream();
				
				// Skipped while paused, so after a pause a listener hears only pauseDownLoad.
				if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
					downLoadInter.beforeDownLoad(filelength, compeleteSize,
							urlstr);
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				length = -1;
				while ((length = (inStream.read(buffer))) != -1) {
					file.write(buffer, 0, length);
					compeleteSize += length;
					
					theDownloadSize += length;
					
					if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
						downLoadInter.onProgress(filelength, compeleteSize,
								urlstr);
					}

					long currentTime = System.currentTimeMillis();
					if (currentTime - lastUpdateTime > 1000) {
						// Both divisions truncate before the float conversion: 300000 bytes after
						// 2500 ms gives 292 KB over 2 s, reported as 146. Elapsed time is over a
						// second here, so the divisor is never 0.
						float theDownloadSizeKB = theDownloadSize / 1024;
						float theDownSpeedValue = (currentTime - startTime) / 1000;

						int currDownloadSpeed = (int) (theDownloadSizeKB / theDownSpeedValue);
						if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
							downLoadInter.onNetworkSpeed( String.valueOf( currDownloadSpeed ) );
						}
						lastUpdateTime = currentTime;
					}
					
					// Saved after every chunk, so the stored completed size follows the file.
					DBAdapter.getInstance(BaseApplication.getInstance().getApplicationContext()).updataBookBeanData(mBookId, filelength, compeleteSize);
					// Checked after the write and the save, so at most one more buffer lands in
					// the file after a pause.
					if (state == PAUSE || state == WIFI_PAUSE) {
						if (downLoadInter != null) {
							downLoadInter.pauseDownLoad(downloadStatus);
						}
						break;
					}
					Logg.d("DownloadTrace", "totalSize="+filelength+" compeleteSize="+compeleteSize);
				}
				// 读到流末尾：长度一致则完成，否则视为失败
				if (length == -1 && downLoadInter != null) {
					if (compeleteSize == filelength) {
						downLoadInter.afterDownLoad(mBookId, urlstr);
					} else {
						state = PAUSE;
						downLoadInter.onFail(filelength, compeleteSize, urlstr);
					}
				}
			} catch (Exception e) {
				// A transfer that breaks after the last byte still counts as complete; any other
				// exception, such as a 15 s timeout, becomes a status-6 pause.
				if (compeleteSize==filelength) {
					if(downLoadInter!=null)
					downLoadInter.afterDownLoad(mBookId, urlstr);
				} else {
					state = WIFI_PAUSE;
					downloadStatus = 6;
					if (downLoadInter != null) {
						downLoadInter.pauseDownLoad(downloadStatus);
					}
				}
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (threadfile != null) {
						threadfile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/* 建立带Range的下载连接 */
		private HttpURLConnection initUrlConnect(String urlstr,
				long compeleteSize) throws Exception {
			//下载的baseurl
			String urlStr = BasicConfig.BOOKDOWN_URL;

			// In final-host mode a JSON of user name, EISBN and device info is encrypted and
			// URL-encoded as the json parameter; otherwise the book id, its encrypted form and the
			// user's ticket are appended.
			if (BasicConfig.IS_FINAL_HOST) {
				AESCrypt aes = AESCrypt.getInstance("AES_KEY_16_CHARS");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				jsonObject.put("EISBN", eisbn);
				jsonObject.put("deviceinfo", Utils2_1.getDeviceInfo());
				urlStr +="json=" + URLEncoder.encode(aes.encrypt(jsonObject.toString()));
			} else{	
				urlStr +="&bookId=" + mBookId;
				urlStr +="&encStr=" + URLEncoder.encode(AESCrypt.getInstance("AES_KEY_16_CHARS").encrypt(mBookId));
				urlStr +="&ticket=" + URLEncoder.encode(BaseApplication.getInstance().userBean.ticket);
			}
			UUID uuid = UUID.randomUUID();
			Logg.d("DownloadTrace", "compeleteSize="+compeleteSize);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时时间
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONN_TIME_OUT);

			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Encoding", "UTF-8");
			conn.addRequestProperty("Content-type", "text/plain");

			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			// Asks for bytes from the offset to the end; offset 0 requests the whole file, which
			// is why getContentLength gets the full size.
			conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-");

			return conn;
		}

		/* 获取下载文件的长度 */
		private long getContentLength(String urlstr) {
			try {
				HttpURLConnection conn = initUrlConnect(urlstr, 0);
				// A missing Content-Length header makes parseLong throw, so the method returns -1.
				final long fileLength = Long.parseLong(conn
						.getHeaderField("Content-Length"));
				conn.getContentLength();

				return fileLength;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1l;
		}
	}

}
