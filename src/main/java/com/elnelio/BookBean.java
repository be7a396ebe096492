/*
 * Carries one book's metadata and download progress, and builds on first demand the DownloadInfo
 * used to fetch it. The first getDownloadInfo call reads bookId, downstatus, fileType, eisbn and
 * the logged-in user into a new DownloadInfo and caches it. Later edits to these fields do not
 * reach the cached object. Two beans are equal only when they share a non-empty bookId.
 */
package com.elnelio;

import android.text.TextUtils;

import com.elnelio.download.DownloadInfo;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BookBean implements Serializable {

	// 已停止
	public static final int STOP_STATUS = 0;
	// 下载中
	public static final int DOWNING_STATUS = 1;
	// 解压中
	public static final int UNZIP_STATUS = 2;
	// 已打开
	public static final int OPEN_STATUS = 3;
	// 等待
	public static final int WAITING_STATUS = 5;

	public static final int WIFI_PASUE_STATUS = 6;

	public String author = "";
	public String cover = "";
	public String bookId = "";
	public String Type = "xml";
	public String Description = "";
	public String bookName = "";
	public long totalSize = 0;
	/**
	 * 已经下载的文件大小
	 */
	public long completeSize = 0;

	/**
	 * Holds one of the *_STATUS codes; the default 0 is STOP_STATUS. It is copied into the
	 * DownloadInfo state only when that object is first built.
	 */
	public int downstatus = 0;

	public long lastReadTime;

	public String ticket = "";
	/**
	 * Sent as "EISBN" in the encrypted download request, and stays "test" unless assigned.
	 */
	public String eisbn = "test";
	public int fileType = 0;

	public int readHistory = 0;
	public String bookSize = "";


	/**
	 * 下载信息类。
	 */
	private DownloadInfo downloadInfo;

	public DownloadInfo getDownloadInfo() {
		if (downloadInfo != null) {
			return downloadInfo;
		} else {
			downloadInfo = new DownloadInfo();
			downloadInfo.setDownloadId(this.bookId);
			// With rootPath "/data/books" and bookId "42", the save path is "/data/books/42.zip".
			downloadInfo.setFileSavePath(String.format("%s%s%s%s",
					ReaderUtil.rootPath, File.separator, this.bookId,
					BasicConfig.DOWNLOAD_FILE_SUFFIX));
			downloadInfo.setState(this.downstatus);
			downloadInfo.setState(this.downstatus);
			downloadInfo.setFileType(this.fileType);
			// Runs outside the try below, so a failure here propagates to the caller and nothing
			// is cached.
			downloadInfo.setUserId(BaseApplication.getInstance()
					.getLoginUserData().ticket);
			// Any failure while building the JSON, encrypting or encoding is only printed. The
			// DownloadInfo is still cached and returned, but without a URL set by this method.
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName",
						BaseApplication.getInstance().getLoginUserData().name);
				jsonObj.put("EISBN", eisbn);
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				Logg.d("getDownloadInfo", "json:" + jsonObj.toString());
				// The URL is BOOKDOWN_URL + "json=" + the URL-encoded AES ciphertext of the JSON.
				// Because BOOKDOWN_URL ends in "?", this yields
				// "...ebooks_BookDownload.zaction?json=...".
				downloadInfo
						.setUrl(String
								.format("%s%s%s",
										BasicConfig.BOOKDOWN_URL,
										"json=",
										URLEncoder
												.encode(AESCrypt
														.getInstance(
																"YOUR_AES_KEY")
														.encrypt(
																jsonObj.toString()))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downloadInfo;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (this == o) {
			res = true;
		} else if (o instanceof BookBean) {
			BookBean that = (BookBean) o;
			// TextUtils.isEmpty also treats null as empty, so beans with a null or empty bookId
			// equal only themselves.
			if (!TextUtils.isEmpty(this.bookId) && this.bookId.equals(that.bookId)) {
				res = true;
			}
		}
		return res;
	}


}
