/*
 * Downloads one video over HTTP into a local file on a background thread, resuming from the byte
 * count stored in the VideoBean and reporting through an optional VideoDownLoadInter listener.
 * download() keeps the bean, checks wifi through DownloadVideoManager and starts a DownLoadThread
 * when one is not already marked as running. pause(), waiting() and setWifiPause() change the
 * shared state field, which the thread checks after each buffer to stop. The thread asks for the
 * content length, requests the remaining byte range, appends to the file and saves progress to the
 * database per buffer. A complete file is renamed to the bean's final path and the manager is
 * told.
 */
package com.elnelio.downloadvideo;

import android.content.Context;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class VideoDownloader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int WIFI_PAUSE = 4;

	private static final int CONN_TIME_OUT = 15000;
	private static final int READ_TIME_OUT = 15000;
	private VideoDownLoadInter downLoadInter;

	private String urlstr;
	private String localfile;

	public static int BUFFER_SIZE = 1024 * 8;

	/**
	 * Written by the caller's methods and read by the download thread after every buffer, so a
	 * pause takes effect only once the current read and write finish.
	 */
	private int state = INIT;

	private long lastUpdateTime;

	/**
	 * Counts only bytes fetched since setDownLoadInter last ran, not the bean's earlier
	 * completeSize, so the reported speed covers this session alone.
	 */
	private long theDownloadSize;

	private VideoBean downloadInfo;

	private long startTime;

	public VideoDownloader(String urlstr, String localfile, Context context) {
		this.urlstr = urlstr;
		this.localfile = localfile;
	}

	/**
	 * Resets the speed counters, so it should run just before download() for the speed to be
	 * measured from the real start.
	 */
	public void setDownLoadInter(VideoDownLoadInter downLoadInter) {
		this.downLoadInter = downLoadInter;
		startTime = System.currentTimeMillis();
		lastUpdateTime = startTime;
		theDownloadSize = 0l;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public boolean isWifiPause() {
		return state == WIFI_PAUSE;
	}

	/**
	 * Needs download() to have run first, because it writes status 5 into the bean that download()
	 * stored.
	 */
	public void setWifiPause() {
		state = WIFI_PAUSE;
		downloadInfo.downLoadStatus = 5;
	}

	/**
	 * Does nothing before the first download(), and starts no thread while state is still
	 * DOWNLOADING.
	 */
	public void restartDownload() {
		if (downloadInfo != null) {
			downloadInfo.setUrlString(downloadInfo.path);
			download(downloadInfo);
		}
	}

	public void download(VideoBean download) {
		if (download == null) {
			return;
		}
		downloadInfo = download;

		// The bean ends with status 5 here, since setWifiPause overwrites the 3 set just before
		// it.
		if (!DownloadVideoManager.getInstance().wifiCheck()) {
			downloadInfo.downLoadStatus = 3;
			setWifiPause();
		} else {
			// Success paths leave state at DOWNLOADING, so after a finished download later calls
			// start nothing until reset() or a pause method changes state.
			if (state != DOWNLOADING) {
				state = DOWNLOADING;
				new DownLoadThread(download.completeSize,
						download.urlString, download.isbn, download.serviceBookId, download.path).start();
			}
		}

	}

	public void pause() {
		state = PAUSE;
	}

	/**
	 * Stops the thread like pause() but marks the bean with status 3 instead of leaving its status
	 * unchanged.
	 */
	public void waiting() {
		state = PAUSE;
		downloadInfo.downLoadStatus = 3;
	}

	public void reset() {
		state = INIT;
	}

	public class DownLoadThread extends Thread {
		private long compeleteSize;
		private File file;
		private String eisbn;
		private String mBookId;
		private String videoPath;
		private String urlstr;

		public DownLoadThread(long compeleteSize, String urlstr, String eisbn,String bookId, String videoPath) {
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.eisbn = eisbn;
			this.mBookId = bookId;
			this.videoPath = videoPath;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile randomAccessFile = null;
			InputStream inStream = null;
			// The length comes from a separate request starting at byte 0; zero or any failure
			// reports onFail and leaves the file untouched.
			long totalSize = getContentLength(urlstr);
			if (totalSize <= 0) {
				if (downLoadInter != null) {
					downLoadInter.onFail(totalSize, compeleteSize, urlstr);
				}
				return;
			}

			try {
				conn = initUrlConnect(urlstr, compeleteSize);

				Logg.d("VideoDownloader", "file->write" + localfile);
				file = new File(localfile);
				// The folder is everything up to the last slash, so "/sdcard/v/a.mp4" gives
				// "/sdcard/v/".
				File filePath = new File(localfile.substring(0, localfile.lastIndexOf("/") + 1));
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				// resume writing where the previous download stopped
				randomAccessFile = new RandomAccessFile(localfile, "rw");
				randomAccessFile.seek(compeleteSize);
				inStream = conn.getInputStream();

				// If a pause arrived before streaming began, the listener is skipped and status 2
				// is stored instead.
				if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
					downLoadInter.beforeDownLoad(totalSize, compeleteSize, urlstr);
				} else {
					downloadInfo.downLoadStatus = 2;
				}

				byte[] buf = new byte[BUFFER_SIZE];
				int len;

				while ((len = inStream.read(buf)) != -1) {
					randomAccessFile.write(buf, 0, len);
					compeleteSize += len;
					theDownloadSize += len;
					downloadInfo.completeSize = compeleteSize;
					if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
						downLoadInter.onProgress(totalSize, compeleteSize, urlstr);
					}

					// report average speed in KB/s at most once per second
					if (System.currentTimeMillis() - lastUpdateTime > 1000) {
						// Both parts are truncated to whole numbers: 3,145,728 bytes is 3072 KB,
						// 6,500 ms is 6 s, giving a speed of 512.
						int speed = (int) ((float) (theDownloadSize / 1024) / ((System.currentTimeMillis() - startTime) / 1000));
						if (downLoadInter != null && state != PAUSE && state != WIFI_PAUSE) {
							downLoadInter.onNetworkSpeed(String.valueOf(speed));
						}
						lastUpdateTime = System.currentTimeMillis();
					}

					// Saving after every buffer lets a later run resume from the stored
					// completeSize instead of byte 0.
					DBAdapter.getInstance(BaseApplication.getInstance().getApplicationContext()).updateVideoBeanData(mBookId, videoPath, totalSize, compeleteSize);
					Logg.d("VideoDownloader","totalSize="+totalSize+" compeleteSize="+compeleteSize);
					// The check comes after the write and the database save, so the last chunk is
					// kept before the thread returns.
					if (state == PAUSE || state == WIFI_PAUSE) {
						if (downLoadInter != null) {
							downLoadInter.pauseDownLoad(downloadInfo.downLoadStatus);
						}
						return;
					}
				}

				if (downLoadInter != null) {
					// A stream that ends before totalSize bytes counts as a failure and keeps the
					// partial file for resuming.
					if (compeleteSize == totalSize) {
						file.renameTo(new File(downloadInfo.getFilePath()));
						DownloadVideoManager.getInstance().removeSuccess(downloadInfo, -1);
						downLoadInter.afterDownLoad(downloadInfo, urlstr);
						if (DownloadVideoManager.getInstance().getUpdateViewInterface() != null) {
							DownloadVideoManager.getInstance().getUpdateViewInterface()
									.notifyReloadVideo(downloadInfo.path, downloadInfo.path,"finished");
						}
					} else {
						downLoadInter.onFail(totalSize, compeleteSize, urlstr);
					}
				} else {
					// With no listener attached, a complete download saves status 4 and hands control back
					// to the manager so the next waiting download can start. The view is notified
					// only when an update interface exists.
					if (compeleteSize == totalSize && DownloadVideoManager.getInstance().getUpdateViewInterface() != null) {
						downloadInfo.downLoadStatus = 4;
						DBAdapter.getInstance(BaseApplication.getInstance().getApplicationContext()).updateVideoStatusData(downloadInfo.serviceBookId,downloadInfo.path,4);
						file.renameTo(new File(downloadInfo.getFilePath()));
						DownloadVideoManager.getInstance().removeSuccess(downloadInfo, -1);
						DownloadVideoManager.getInstance().clearDownLoadBean();
						DownloadVideoManager.getInstance().startNextWaitingDownload();
						DownloadVideoManager.getInstance().getUpdateViewInterface().notifyVideoCatalog(downloadInfo);
						DownloadVideoManager.getInstance().getUpdateViewInterface()
								.notifyReloadVideo(downloadInfo.path, downloadInfo.path, "finished");
					} else if (compeleteSize == totalSize) {
						downloadInfo.downLoadStatus = 4;
						DBAdapter.getInstance(BaseApplication.getInstance().getApplicationContext()).updateVideoStatusData(downloadInfo.serviceBookId,downloadInfo.path,4);
						file.renameTo(new File(downloadInfo.getFilePath()));
						DownloadVideoManager.getInstance().removeSuccess(downloadInfo, -1);
						DownloadVideoManager.getInstance().clearDownLoadBean();
						DownloadVideoManager.getInstance().startNextWaitingDownload();
					} else {
						// Without a listener, a short stream is stored as a wifi pause with status
						// 5 rather than reported.
						state = WIFI_PAUSE;
						downloadInfo.downLoadStatus = 5;
					}
				}
			} catch (Exception e) {
				// A failure after every byte arrived still counts as a finished download;
				// otherwise the download is marked as a wifi pause with status 5.
				if (compeleteSize == totalSize) {
					if (totalSize > 0) {
						file.renameTo(new File(downloadInfo.getFilePath()));
						if (downLoadInter != null) {
							downLoadInter.afterDownLoad(downloadInfo, urlstr);
						}
					} else if (downLoadInter != null) {
						downLoadInter.onFail(totalSize, totalSize, downloadInfo);
					}
				} else {
					state = WIFI_PAUSE;
					downloadInfo.downLoadStatus = 5;
					if (downLoadInter != null) {
						downLoadInter.pauseDownLoad(downloadInfo.downLoadStatus);
					}
				}
				e.printStackTrace();
			} finally {
				if (downLoadInter != null) {

				}
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * In final-host mode the user name, EISBN, videoPath and device info go into JSON that is
		 * encrypted and sent as the json parameter; otherwise bookId, its encrypted form and the
		 * login ticket go as separate parameters.
		 */
		private HttpURLConnection initUrlConnect(String urlstr, long compeleteSize) throws Exception {
			String url_str = BasicConfig.VIDEO_URL;
			String r = "";
			boolean isFinalHost = BasicConfig.IS_FINAL_HOST;
			if (isFinalHost) {
				JSONObject json = new JSONObject();
				json.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				json.put("EISBN", eisbn);
				json.put("videoPath", videoPath);
				json.put("deviceinfo", Utils2_1.getDeviceInfo());
				r = url_str + "json=";
				r += URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(json.toString()));
			} else {
				r = url_str + "&bookId=" + mBookId;
				r += "&encStr=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(mBookId));
				r += "&ticket=" + URLEncoder.encode(BaseApplication.getInstance().getLoginUserData().ticket);
			}

			Logg.d("VideoDownloader", "compeleteSize=" + compeleteSize);

			URL url = new URL(r);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONN_TIME_OUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Encoding", "UTF-8");
			conn.addRequestProperty("Content-type", "text/plain");
			// request only the bytes not yet downloaded
			conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-");
			return conn;
		}

		/**
		 * Any exception, including a missing Content-Length header that makes parseLong throw,
		 * yields 0, which run() treats as failure.
		 */
		public long getContentLength(String urlstr) {
			long totalSize = 0;
			try {
				HttpURLConnection conn = initUrlConnect(urlstr, 0);
				totalSize = Long.parseLong(conn.getHeaderField("Content-Length"));
				conn.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				totalSize = 0;
			}
			return totalSize;
		}

	}
}
