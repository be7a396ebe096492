/*
 * Keeps a process-wide queue of books to download and records one of them as the current download.
 * addDownLoadToQueue, restartStopDownload, restartAllDownload and startNextWaitingDownload all end
 * in startDownload, which reuses or creates the book's Downloader, attaches its registered
 * listener and records the book as current. downloadMap and bookIdList hold the queued beans and
 * their order, and the beans' downstatus codes decide what is resumed or picked next.
 * addDownLoadToQueue and startNextWaitingDownload start nothing while a current download is
 * recorded, so callers clear it with clearDownloadingBean first.
 */
package com.elnelio.downloadbook;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;
import com.elnelio.itemview.BaseItemViewManager;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.taltevel.common.util.ConnectionUtil;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadBooksManager {
	/**
	 * Lazily created by getInstance; one manager and its maps serve the whole process.
	 */
	private static DownloadBooksManager instance;
    /**
     * One Downloader per book id, reused across pause and resume so its saved LoadInfo and state
     * survive; entries leave only through unregisterReceivedNotifyListener or clearDownloaders.
     */
    private Map<String,Downloader> downloaders=new HashMap<String, Downloader>(); 
    
    /**
     * Bean of the book startDownload last started, or null if that book was not in downloadMap.
     */
    private BookBean downloadingBean = null;
    private Map<String, BookBean> downloadMap = new HashMap<String, BookBean>();
    /**
     * Queue order; add does not check for duplicates, and removeSuccess drops only the first
     * matching entry.
     */
    private List<String> bookIdList = new ArrayList<String>();
    
    private Context mContext;
    /**
     * 解压缩文件状态线程状态：未解压
     */
    public static final int UNZIP = 0;
    
    /**
     * 解压缩文件状态：解压完成
     */
    public static final int UNZIPOVER = 1;
    
    /**
     * Map中存储的解压缩线程UnzipFileThread。
     */
    public Map<String, BaseItemViewManager.UnzipFileThread> zipThreads = new HashMap<String, BaseItemViewManager.UnzipFileThread>();
	/**
	 * Callback per book id; startDownload hands the current entry, possibly null, to the book's
	 * Downloader.
	 */
	private HashMap<String, DownLoadInter> listeners = new HashMap<String, DownLoadInter>();
	
    private DownloadBooksManager(){
    	mContext = BaseApplication.getInstance();
    }
    
    public static synchronized DownloadBooksManager getInstance(){
        if(instance==null){
            instance=new DownloadBooksManager();
        }
        return instance;
    }
    

	/**
	 * Replaces any earlier listener and, if the book's Downloader exists, swaps it in at once so a
	 * running thread reports to the new one; setDownLoadInter also restarts the speed counters.
	 */
	public void registerReceivedNotifyListener(String mBookId, DownLoadInter ireceivednotify) {
		synchronized (listeners) {

			if (listeners.containsKey(mBookId)) {
				listeners.remove(mBookId);
			}
			listeners.put(mBookId, ireceivednotify);
			
			Downloader downloader = downloaders.get(mBookId);
			if (downloader != null) {
				downloader.setDownLoadInter(ireceivednotify);
			}
		}
	}
	
	/**
	 * Drops both the listener and the Downloader, so isDownloading then returns false and the next
	 * startDownload builds a fresh Downloader; exceptions are swallowed.
	 */
	public void unregisterReceivedNotifyListener(String mBookId) {
		try {
			synchronized (listeners) {
				if (listeners.containsKey( mBookId )) {
					listeners.remove( mBookId );
				}
				
				if (downloaders.containsKey(mBookId)) {
					downloaders.remove(mBookId);
				}
			}
		} catch (Exception e) { 

		}
	}
	
	/**
	 * Returns false with a toast when the wi-fi-only preference, on by default, is set and the
	 * network type is not 0; e.g. preference true and type 1 gives false, while preference false
	 * always gives true.
	 */
	public boolean wifiCheck() {
	    boolean wifiCheck = true;
	    if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true) 
	            && ConnectionUtil.getNetworkType() != 0) {
	        Toast.makeText(BaseApplication.getInstance(), R.string.wifi_download_promption, Toast.LENGTH_SHORT).show();
	        wifiCheck = false;
	    }
	    return wifiCheck;
	}
	
    public BookBean getDownloadingBean() {
        return downloadingBean;
    }
    
    public void clearDownloadingBean() {
        this.downloadingBean = null;
    }
    
    /**
     * A repeat call while the book's Downloader is downloading only swaps its listener; otherwise
     * the book becomes downloadingBean and a new thread starts.
     */
    public void startDownload(LoadInfo loadInfo){
    	Logg.d("startDownload", "startDownload");
    	
    	String bookId = loadInfo.bookId;
    	
        String localFile = ReaderUtil.rootPath + File.separator + bookId + ".zip";// 保存的本地文件
        new File(ReaderUtil.rootPath).mkdirs();// Downloader writes into this folder
        int threadCount = 1;// 开启线程数
        
        Downloader downloader=downloaders.get(bookId);
        if(downloader==null){
            downloader=new Downloader(loadInfo.getUrlstring(), localFile, threadCount, mContext);
            downloaders.put(bookId, downloader);
        }
        downloader.setDownLoadInter(listeners.get(bookId));
        
        if(!downloader.isdownloading()){
        	downloadingBean = downloadMap.get(bookId);
            downloader.download(loadInfo);
        }
    }
    
    /**
     * Starts the book at once only when no download is current; otherwise it waits for
     * startNextWaitingDownload or a restart.
     */
    public void addDownLoadToQueue(BookBean bean) {
        downloadMap.put(bean.bookId, bean);
        bookIdList.add(bean.bookId);
        if (downloadingBean == null) {
        	LoadInfo loadInfo = new LoadInfo();
        	loadInfo.setBookId(bean.bookId);
        	loadInfo.eisbn = bean.eisbn;
            startDownload(loadInfo);
        }
    }
    
	/**
	 * Sets status 5 and PAUSE; a running thread stops after its current chunk and reports 5
	 * through pauseDownLoad.
	 */
	public void setWaitingDownload(String key) {
		if (downloaders == null || !downloaders.containsKey( key )) {
			return;
		}
		downloaders.get(key).waiting();
	}
	
    public void pauseDownload(String bookId){
        if(downloaders==null || !downloaders.containsKey(bookId)){
            return ;
        }
        downloaders.get(bookId).pause();
    }
    
    /*
     * 没有正在下载的书且网络条件允许时，开始下一个下载
     */
    public void startNextWaitingDownload() {
        synchronized (this) {
            // The negation of wifiCheck's test, without the toast: start only if the wi-fi-only
            // preference is off or the network type is 0.
            if (downloadingBean == null && (!PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)
                    || ConnectionUtil.getNetworkType() == 0)) {
                BookBean bean = getNextDownloadingBean();
                if (bean != null) {
                    LoadInfo loadInfo = new LoadInfo();
		        	loadInfo.setBookId(bean.bookId);
		        	loadInfo.eisbn = bean.eisbn;
                    startDownload(loadInfo);
                }
            }
        }
    }
    /**
     * 将当前下载置为等待，重新开始指定书的下载
     */
    public void restartStopDownload(String bookId) {
        synchronized (this) {
            Logg.d("synchronized", "bookId: "+ bookId + "  : downloadingBean:" +(downloadingBean != null ? downloadingBean.bookId : "null"));
            
            if (downloadingBean != null) {
                setWaitingDownload(downloadingBean.bookId);
                updateStatus(downloadingBean.bookId, 5);
                clearDownloadingBean();
            }
            if (downloadMap.containsKey(bookId)) {
                BookBean mBookBean = downloadMap.get(bookId);
                LoadInfo loadInfo = new LoadInfo();
	        	loadInfo.setBookId(mBookBean.bookId);
	        	loadInfo.eisbn = mBookBean.eisbn;
                startDownload(loadInfo);
            }
        }
    }
    
    public void updateStatus(String bookId, int status) {
        if (TextUtils.isEmpty(bookId) || !downloadMap.containsKey(bookId))
            return;
        BookBean mBookBean = downloadMap.get(bookId);
        mBookBean.downstatus = status;
    }
    
    /**
     * Returns the first queued bean whose downstatus is not 0; an id missing from downloadMap
     * is skipped.
     */
    private BookBean getNextDownloadingBean() {
        BookBean bean = null;
        if (bookIdList.size() > 0) {
        	
            for (String bookId : bookIdList) {
                bean = downloadMap.get(bookId);
                if (bean == null || bean.downstatus == 0) {
                    continue;
                }
                return bean;
            }
        }
        return null;
    }
    
    /**
     * Sets status 0 and PAUSE on every Downloader; downloadingBean is left as it is.
     */
    public void pauseDownload(){
        if(downloaders!=null){
            Iterator<String> it=downloaders.keySet().iterator();
            while(it.hasNext()){
            	String key=it.next();
                Downloader downLoader=downloaders.get(key);
                downLoader.pause();
            }
        }
    }
    
    public void removeSuccess(String bookId) {
        if (TextUtils.isEmpty(bookId) || !downloadMap.containsKey(bookId))
            return;
        downloadMap.remove(bookId);
        bookIdList.remove(bookId);
    }
    
    public boolean isDownloading(String bookId) {
        if (downloaders == null || !downloaders.containsKey(bookId)) {
            return false;
        }
        return downloaders.get(bookId).isdownloading();
    }

    /**
     * Pausing first lets running threads break out of their loops; bookIdList and listeners are
     * kept.
     */
    public void clearDownloaders() {
        pauseDownload();
        clearDownloadingBean();
        downloaders.clear();
        downloadMap.clear();
    }
  
	/**
	 * Unlike pauseDownload, this notifies the listener at once, with status 6.
	 */
	public void setDownloadingWifiPause(String bookId) {
		if (downloaders == null || !downloaders.containsKey( bookId )) {
			return;
		}
		downloaders.get( bookId ).setWifiPause();
	}
	
    /**
     * 恢复第一个状态为1或6的下载，没有则开始下一个下载
     */
    public void restartAllDownload() {
        boolean startOne = false;
    	
        // HashMap order is unspecified, so which matching book counts as first is not fixed.
        Iterator<Map.Entry<String, BookBean>> iter = downloadMap.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<String, BookBean> entry = iter.next();
    		Object key = entry.getKey();
    		BookBean mBookBean = entry.getValue();
    		System.out.println("mBookBean:" + mBookBean + "; bookbean name:" + mBookBean.bookName);
    		// Example: A has status 5 and B status 6; A is skipped, B is handled and the loop
    		// breaks, so at most one book is handled.
    		if(mBookBean.downstatus == 1 || mBookBean.downstatus == 6){
                Downloader downLoader = downloaders.get(key);
                if (downLoader != null) {
                    if (downLoader.isdownloading()) {// 当前下载为 DOWNLOADING
                        startOne = true;
                        Logg.d("restartAllDownload", "bookName = "+ mBookBean.bookName + "; isdownloading");
                    } else {
                        Logg.d("restartAllDownload", "bookName = "+ mBookBean.bookName + "; restartDownload");
                        startOne = true;
                        // Reuses the Downloader's saved LoadInfo; if it never downloaded, nothing
                        // starts, yet startOne is still set.
                        downLoader.restartDownload();
                    }
                } else {
                	LoadInfo loadInfo = new LoadInfo();
		        	loadInfo.setBookId(mBookBean.bookId);
		        	loadInfo.eisbn = mBookBean.eisbn;
                    startDownload(loadInfo);
                    Logg.d("restartAllDownload", "bookName = "+ mBookBean.bookName + "; startDownload");
                    
                    startOne = true;
                }
                break;
            }
    	}
        // Falls back to the first queued book with non-zero status, subject to the network check.
        if (!startOne) {
            startNextWaitingDownload();
        }
    }

	/**
	 * Appends every not-downloaded book from the database; a second call adds each id to
	 * bookIdList again.
	 */
	public void setNotDownloadList() {
		ArrayList<BookBean> aList = DBAdapter.getInstance(mContext).getNotDownloadedBookBeansData();
		if (aList != null && aList.size() > 0) {
			for (BookBean itemBean : aList) {
				bookIdList.add(itemBean.bookId);
				downloadMap.put(itemBean.bookId, itemBean);
			}
		}
	}
}
