package com.elnelio.downloadvideo;

/**
 * 类描述：服务器返回数据时调用
 */

public interface VideoDownLoadInter {
	/** 服务器返回数据后 t：结果， id：下标*/
	public void afterDownLoad(Object t, String id);
	/**
	 * 下载之前
	 * */
	public void beforeDownLoad(long blockSize, long totalSize,String id);
	/**
	 * 下载进度,id:默认bookid+视频路径
	 * */
	public void onProgress(long blockSize,long totalSize,String id);
	/**
	 * 网络速度
	 * */
	public void onNetworkSpeed(String networkSpeed);
	/**
	 * 下载暂停
	 * */
	public void pauseDownLoad(int status);
	/**
	 * 下载失败
	 * */
	public void onFail(long blockSize, long totalSize, Object t);

}
