/*
 * Keeps one shared download queue of VideoBean entries, filled from the database when the instance
 * is first built. Each entry gets one VideoDownloader, stored under VideoBean.getKeyString(),
 * which is serviceBookId + "_" + path. The field downLoadingBean marks the entry being fetched:
 * startDownload sets it, and the bulk pause, clear and remove paths and clearDownLoadBean set it
 * back to null. Once it is null, startNextWaitingDownload can pick the next eligible bean.
 * Listeners registered under a key are handed to that key's downloader both when they register and
 * on every startDownload. The "is_wifi_download" preference, which defaults to true when unset,
 * gates the methods that start downloads on their own.
 */
package com.elnelio.downloadvideo;

import android.content.Context;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.taltevel.common.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadVideoManager {
	/** 当前正在下载的视频 */
	private  VideoBean downLoadingBean;
	/**
	 * Downloaders are stored under getKeyString(). startDownload reuses an existing entry, so
	 * repeated requests for one video share a downloader. Entries are dropped by
	 * unregisterReceivedNotifyListener and clearDownloaders.
	 */
	private Map<String, VideoDownloader> downloaders = new HashMap<String, VideoDownloader>();
	private static DownloadVideoManager instance;
	private Context mContext;
	/**下载回调函数集合*/
	private HashMap<String, VideoDownLoadInter> listeners;
	/**下载视频的队列*/
	private List<VideoBean> downloadList = new ArrayList<VideoBean>();
	private UpdateViewInterface updateViewInterface;
	public void setUpdateViewInterface( UpdateViewInterface updateViewInterface) {
		this.updateViewInterface = updateViewInterface;
	}

	public UpdateViewInterface getUpdateViewInterface() {
		return updateViewInterface;
	}

	private DownloadVideoManager(){
		listeners = new HashMap<String, VideoDownLoadInter>();
		mContext=BaseApplication.getInstance();
		// The queue starts with whatever this database query returns; reloadDownLoadVedio repeats
		// the same query later.
		List<VideoBean>data=DBAdapter.getInstance(mContext).getVideoBeanList(null, true);
		downloadList.addAll(data);

	}

	/**
	 * The instance is created lazily under the class lock. Its constructor reads the database, so
	 * the first call does that work on the calling thread.
	 */
	public static synchronized DownloadVideoManager getInstance(){
		if (instance== null){
			instance= new DownloadVideoManager();
		}
		return  instance;
	}

	/**
	 * 获取当前下载队列
	 * @return
	 */
	public List<VideoBean> getDownloadList(){
		// Returns the live list, not a copy, so changes made by callers alter the queue itself.
		return  downloadList;
	}

	/**
	 * 重新加载下载视频列表
	 */
	public void reloadDownLoadVedio(){
		downloadList.clear();
		List<VideoBean>data=DBAdapter.getInstance(mContext).getVideoBeanList(null, true);
		downloadList.addAll(data);
	}

	/**
	 * 注册下载监听接口
	 * @param videoId
	 * @param ireceivednotify
	 */
	public void registerReceivedNotifyListener(String videoId,VideoDownLoadInter ireceivednotify) {
		synchronized (listeners) {
			if(listeners.containsKey(videoId)){
				listeners.remove(videoId);
			}
			// A later registration for the same key replaces the earlier one. If a downloader
			// already exists, it is switched to the new listener at once, so callbacks go to the
			// newest caller.
			listeners.put(videoId, ireceivednotify);
			//允许替换
			VideoDownloader downloader=downloaders.get(videoId);
			if(downloader!=null){
				downloader.setDownLoadInter(ireceivednotify);
			}
		}

	}

	/**
	 * 取消指定的下载监听接口和下载器
	 */
	public void unregisterReceivedNotifyListener(String videoId) {
		// Any exception is swallowed. Removing the downloader only drops the map entry; it does
		// not pause a running download.
		try {
			synchronized (listeners) {
				if (listeners.containsKey(videoId)) {
					listeners.remove(videoId);
				}
				if (downloaders.containsKey(videoId)) {
					downloaders.remove(videoId);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否可以下载
	 * @return
	 */
	public boolean wifiCheck(){
		// Returns false and shows a toast only when the wifi-only preference is on and
		// getNetworkType() is anything other than 0. Otherwise it returns true.
		boolean checkBoo=true;
		if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)){
			if (ConnectionUtil.getNetworkType()!=0) {
				Toast.makeText(BaseApplication.getInstance(), R.string.wifi_download_promption, Toast.LENGTH_SHORT).show();
				checkBoo= false;
			}
		}

		return checkBoo;
	}
	/**
	 * 开始下载
	 * @param loadInfo
	 */
	public void startDownload(VideoBean loadInfo) {
		String serviceBookId=loadInfo.serviceBookId;
		String key=loadInfo.getKeyString();
		String localfile = loadInfo.getFilePathTmp();
		//多个请求只生成一个下载器
		VideoDownloader downloader = downloaders.get(key);
		// On the first request for a key, setUrlString stores path, rebuilds urlString and sets
		// completeSize to the current length of any .tmp file.
		if (downloader == null) {
			loadInfo.setUrlString(loadInfo.path);
			downloader = new VideoDownloader(loadInfo.urlString, localfile, mContext);
			downloaders.put(key, downloader);
		}

		// The listener is attached again on every call. A key with no registered listener attaches
		// null.
		VideoDownLoadInter listener=listeners.get(key);
		downloader.setDownLoadInter(listener);
		// The bean becomes downLoadingBean and starts only when its downloader is idle. A repeat
		// call for a running key just refreshes the listener.
		if (!downloader.isdownloading()) {
			downLoadingBean=loadInfo;
			downloader.download(loadInfo);
		}
	}


	/**
	 * 设置暂停下载
	 * @param key
	 */
	public void pauseDownload(String key) {
		if (downloaders != null && downloaders.containsKey(key)) {
			downloaders.get(key).pause();
		}
	}

	/**
	 * 设置等待下载
	 */
	public void setWaitingDownload(String key) {
		if (downloaders != null && downloaders.containsKey(key)) {
			downloaders.get(key).waiting();
		}
	}

	/**
	 * 设置wifi暂停状态
	 * @param key
	 */
	public void setWifiPause(String key){
		if (downloaders != null && downloaders.containsKey(key)) {
			downloaders.get(key).setWifiPause();
		}
	}
	/**
	 * 点击开启下载
	 */
	public void restartClickWatingDownload(VideoBean bean){
		synchronized (this) {
			// If another bean is tracked as downloading and the tapped bean is not already status
			// 2, the current one is set to waiting (3) and the tapped one to 2. For example, A is
			// running and the user taps B, which is at 3: A becomes 3 and B starts.
			if(downLoadingBean!=null&&2!=bean.downLoadStatus){
				setWaitingDownload(downLoadingBean.getKeyString());
				updateStatus(downLoadingBean, 3,-1);
				bean.downLoadStatus=2;
			}
			startDownload(bean);
		}
	}

	/**
	 * 暂停下载全部下载
	 */
	public void pauseDownload(){
		// Pauses any running downloader and clears downLoadingBean. It then writes status 1 to the
		// database for every queued bean, running or not; the in-memory downLoadStatus values are
		// left as they were.
		for (VideoBean bean : downloadList) {
			VideoDownloader downLoader = downloaders.get(bean.getKeyString());
			if (null != downLoader) {
				if (downLoader.isdownloading()) {
					downLoader.pause();
					downLoadingBean=null;
				}
			}
			DBAdapter.getInstance(mContext).updateVideoStatusData(bean.serviceBookId,bean.path, 1);
		}
	}

	/**
	 * 清空所有下载器
	 */
	public void clearDownloaders(){
		if (downLoadingBean!=null) {
			VideoDownloader download = downloaders.get(downLoadingBean.getKeyString());
			// The current bean may no longer have a downloader. If it was unregistered first,
			// download is null here.
			if (download != null) {
				download.pause();
			}
			downLoadingBean=null;
		}

		// Only the downloaders and the queue are emptied; registered listeners stay.
		downloaders.clear();
		downloadList.clear();
	}

	/**
	 * 获取正在下载的任务数
	 * @return
	 */
	public int getDownLoadSize(){
		// Counts every queued entry, whatever its status.
		return downloadList.size();
	}


	/**
	 * 添加视频到下载队列
	 * @param bean
	 */
	public void addDownLoadToQueue(VideoBean bean,boolean isUpdateView){
		// The bean is added before startNextWaitingDownload runs, so it can be picked at once if
		// nothing is active. It is saved to the database afterwards.
		downloadList.add(bean);
		// 通知界面更新视频信息
		if(updateViewInterface!=null){
			updateViewInterface.notifyReloadVideo(bean.path, bean.path, "downloading");
		}
		//开始下载
		if(downLoadingBean==null){
			startNextWaitingDownload();
		}
		DBAdapter.getInstance(mContext).saveVideoData(bean);//保存视频数据（初次或者购买流程后下载）
		if(isUpdateView&&updateViewInterface!=null){
			updateViewInterface.notifyVideoCatalog(bean);//更新视频的章节目录
		}
	}

	/**
	 * 开始下载下一个视频任务
	 */
	public void startNextWaitingDownload() {

		// Scans in queue order for the first bean that is neither paused (1) nor downloading (2),
		// marks it 2 and starts it. Under the wifi-only condition it returns at that bean without
		// starting anything. For example, statuses [1, 3, 3] start the second bean.
		if (downLoadingBean == null) {//保证同时只有一个下载任务
			for (VideoBean videoBean : downloadList) {
				if (1 != videoBean.downLoadStatus && 2 !=videoBean.downLoadStatus) {
					if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)
							&& ConnectionUtil.getNetworkType() != 0){
						//连接后下载视频
						return;
					}else{
						videoBean.downLoadStatus=2;
						startDownload(videoBean);
						break;
					}
				}
			}
		}
	}


	/**
	 * 改变状态,供界面调用刷新
	 * @param bean
	 * @param position
	 * @param status
	 */
	public void updateStatus(VideoBean bean,int status,int position){
		if(bean!=null){
			// Looks the bean up by equals first. On a miss, it updates the first entry whose
			// serviceBookId and path match. With a null bean, position indexes the queue directly;
			// a null bean with position -1 does nothing.
			int index=downloadList.indexOf(bean);
			if(index==-1){
				for (VideoBean videoBean : downloadList) {
					if(videoBean.serviceBookId.equals(bean.serviceBookId)&&videoBean.path.equals(bean.path)){
						videoBean.downLoadStatus=status;
						return;
					}
				}
			}else{
				VideoBean videoBean=downloadList.get(index);
				videoBean.downLoadStatus=status;
			}
		}else if(position!=-1){
			downloadList.get(position).downLoadStatus=status;
		}
	}

	/**
	 * 下载成功后移除下载任务
	 * @param videoBean 下载成功的视频
	 */
	public void removeSuccess(VideoBean videoBean,int position){
		// A non-null bean takes priority over position. A null bean with position -1 removes
		// nothing.
		if(videoBean!=null){
			downloadList.remove(videoBean);
		}else if(position!=-1){
			downloadList.remove(position);
		}
	}

	/**
	 * 返回正在下载的视频信息
	 * */
	public VideoBean getDownloadingBean(){
		return downLoadingBean;
	}

	public void clearDownLoadBean(){
		downLoadingBean=null;
	}
	/**
	 *重新开始所有下载任务
	 */
	public void restartDownloading(){
		boolean isDownloading=false;
		if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)
			 && ConnectionUtil.getNetworkType() != 0){
			return;
		}

		// Takes the first bean at status 2 or 5 and starts it only if it has no downloader or its
		// downloader is idle, then stops scanning. If no bean has either status, it falls back to
		// startNextWaitingDownload.
		for (VideoBean videoBean : downloadList) {
			if(2 == videoBean.downLoadStatus || 5 == videoBean.downLoadStatus){
				isDownloading=true;
				if(!downloaders.containsKey(videoBean.getKeyString())||!downloaders.get(videoBean.getKeyString()).isdownloading()){
					startDownload(videoBean);
				}
				//只在后台下载一个
				break;
			}
		}

		if(!isDownloading){
			startNextWaitingDownload();
		}
	}

	public void removeVideoByBookId(String mBookId){
		// Matches are collected and removed after the loop, because removing from downloadList
		// while iterating it would throw ConcurrentModificationException.
		List<VideoBean> removeList=new ArrayList<VideoBean>();
		for (VideoBean bean : downloadList) {
			if(mBookId.equals(bean.serviceBookId)){
				VideoDownloader downLoader = downloaders.get(bean.getKeyString());
				if (null != downLoader) {
					if (downLoader.isdownloading()) {
						downLoader.pause();
						downLoadingBean=null;
					}
				}
				unregisterReceivedNotifyListener(bean.getKeyString());
				removeList.add(bean);
			}
		}
		downloadList.removeAll(removeList);
		//开始下载新的任务
		startNextWaitingDownload();
	}
	/**
	 * The manager calls notifyReloadVideo and notifyVideoCatalog from addDownLoadToQueue.
	 * VideoAdapter calls notifyUpdateAllCheck.
	 */
	public interface UpdateViewInterface {
		/**
		 * 下载完成刷新
		 */
		void notifyReloadVideo(String serviceBookId, String path,String status);
		/**
		 * 全选刷新
		 */
		void notifyUpdateAllCheck(boolean isCheck);
		/**
		 * 添加视频更新目录
		 */
		void notifyVideoCatalog(VideoBean bean);
		/**
		 * 删除视频更新目录
		 */
		void notifyVideoCatalogDelete(VideoBean bean);

	}
}
