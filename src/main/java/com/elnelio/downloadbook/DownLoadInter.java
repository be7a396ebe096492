/*
 * Callbacks that a Downloader worker thread invokes as a book archive download starts, progresses,
 * reports speed, completes, pauses or fails.
 */
package com.elnelio.downloadbook;

public interface DownLoadInter {
	/**
	 * 不能处理UI,由于在线程中进行调用
	 */

	public void beforeDownLoad(long filelength, long compeleteSize,
			String completeURL);

	public void onProgress(long filelength, long compeleteSize,
			String complextURL);
	
	public void onNetworkSpeed(String networkSpeed);
	
	public void afterDownLoad(Object bookId, String completeURL);
	
	public void pauseDownLoad(int downloadStatus);
	
	public void onFail(long filelength, long compeleteSize,
			String complextURL);
}
