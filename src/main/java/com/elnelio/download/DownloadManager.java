/*
 * Singleton that owns the logged-in user's download list, starts and stops xUtils downloads and
 * saves every state change through DBAdapter. startDownload pairs each DownloadInfo with a
 * DownloadCallback whose listener is this manager; callback events then update the book status in
 * the database and are passed on to the listener set with setDownloadViewInterface. Full books and
 * previews run on separate single-thread executors, so at most one of each downloads at a time. A
 * successful download is handed to an UnzipFileThread kept in zipMap by download id.
 * DownloadInfo.state is written by the callback, fileDownloadState is written here, and
 * restartAllDownload reads both.
 */
package com.elnelio.download;

import android.text.TextUtils;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.taltevel.common.util.ConnectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class DownloadManager implements DownloadViewInterface {
    /**
     * Pool size of the full-book executor; previews use their own pool of one.
     */
    private static final int MAX_DOWNLOAD_THREAD = 1;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {
        // The list is loaded from the database on first use of the singleton.
        refreshDownloadList();
    }

    private DownloadViewInterface downloadViewInterface;
    /**
     * Unzip threads keyed by download id; onSuccess adds them, and each thread removes its own
     * entry when it ends.
     */
    public Map<String, UnzipFileThread> zipMap = new HashMap<String, UnzipFileThread>();

    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private final Executor previewExecutor = new PriorityExecutor(1, true);
    /**
     * Indexed by the position-based methods; replaced on refresh and shrunk when a download
     * succeeds or is removed.
     */
    private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    /**
     * Callback per started DownloadInfo, used by the stop and pause methods; restarting an equal
     * entry replaces the old callback.
     */
    private final ConcurrentHashMap<DownloadInfo, DownloadCallback>
            callbackMap = new ConcurrentHashMap<DownloadInfo, DownloadCallback>(5);

    public void refreshDownloadList() {
        // With no logged-in user the current list is kept unchanged.
        if (BaseApplication.getInstance().getLoginUserData() != null) {
            downloadInfoList=DBAdapter.getInstance(BaseApplication.getAppContext())
                    .getUserDownLoadData(BaseApplication.getInstance().getLoginUserData());
        }
    }

    public void clearDownloadList() {
        downloadInfoList.clear();
    }

    public void setDownloadViewInterface(DownloadViewInterface downloadViewInterface) {
        this.downloadViewInterface = downloadViewInterface;
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }


    public void deleteFinishedDownloadInfo(DownloadInfo downloadInfo) {
        //删除下载好的数据
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .deleteFinished(downloadInfo);
    }

    public void updateDownloadInfo(DownloadInfo downloadInfo) {
        //存入下载进度的数据
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .saveUserDownLoadData(downloadInfo);
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    public synchronized void startDownload(DownloadInfo dInfo) {
        // The save path is made absolute before matching, so a relative and an absolute spelling
        // of one path find the same entry.
        File f_ = new File(dInfo.getFileSavePath());
        String fileSavePath = f_.getAbsolutePath();
        // An entry with the same download id and path is reused so a restart continues the
        // existing record; otherwise a record with both states NOTDOWNLOAD is built from dInfo and
        // saved.
        DownloadInfo downloadInfo_ = getDownloadInfo(dInfo.getDownloadId(), fileSavePath);
        DownloadInfo downloadInfo = null;
        if (downloadInfo_ != null) {
            downloadInfo = downloadInfo_;
        } else {
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(dInfo.getUrl());
            downloadInfo.setFileSavePath(fileSavePath);
            downloadInfo.setState(DownloadState.NOTDOWNLOAD);//没有下载
            downloadInfo.setFileDownloadState(DownloadState.NOTDOWNLOAD);//没有下载
            downloadInfo.setDownloadId(dInfo.getDownloadId());
            downloadInfo.setFileType(dInfo.getFileType());
            downloadInfo.setUserId(dInfo.getUserId());
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .saveUserDownLoadData(downloadInfo);
        }
        DownloadCallback callback = new DownloadCallback(downloadInfo);
        callback.setDownloadViewInterface(this);

        RequestParams params = new RequestParams(downloadInfo.getUrl());
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        params.setSaveFilePath(downloadInfo.getFileSavePath());

        // fileType 1 is a preview and uses previewExecutor, so a preview never waits behind a full
        // book.
        if (downloadInfo.getFileType()==1) {
            params.setExecutor(previewExecutor);//预览
        }else{
            params.setExecutor(executor);//整本
        }
        params.setCancelFast(true);

        Callback.Cancelable cancelable = x.http().get(params, callback);

        // The handle must be attached before the callback is stored, or a stop arriving through
        // callbackMap would only set a flag and leave the request running.
        callback.setCancelable(cancelable);
        callbackMap.put(downloadInfo, callback);

        // An equal entry already listed gets its fields refreshed from downloadInfo; otherwise the
        // record is appended.
        if (this.downloadInfoList.contains(downloadInfo)) {
            int downloadIndex = this.downloadInfoList.indexOf(downloadInfo);
            this.downloadInfoList.get(downloadIndex).setDownloadId(downloadInfo.getDownloadId());
            this.downloadInfoList.get(downloadIndex).setFileSavePath(downloadInfo.getFileSavePath());
            this.downloadInfoList.get(downloadIndex).setUrl(downloadInfo.getUrl());
            this.downloadInfoList.get(downloadIndex).setState(downloadInfo.getState());
            this.downloadInfoList.get(downloadIndex).setId(downloadInfo.getId());
        } else {
            this.downloadInfoList.add(downloadInfo);
        }
    }


    public void stopDownload(int index) {
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        stopDownload(downloadInfo);
    }

    public void stopDownload(DownloadInfo downloadInfo) {
        // Cancelling the stored DownloadCallback stops its request; with the wifi flag unset,
        // onCancelled records STOPPED.
        Callback.Cancelable cancelable = callbackMap.get(downloadInfo);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    public void stopAllDownload() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            Callback.Cancelable cancelable = callbackMap.get(downloadInfo);
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    public void allWifiPause() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Entries already STOPPED are skipped; for the rest the wifi flag must be set before
            // cancel so that onCancelled records WIFISTOP.
            if (downloadInfo.getState() != DownloadState.STOPPED) {
                DownloadCallback callback = callbackMap.get(downloadInfo);
                if (callback != null) {
                    callback.setWifiStop(true);
                    callback.cancel();
                }
            }
        }
    }

    public void restartAllWifiPause() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Only entries whose callback state is WIFISTOP are restarted; in this code that state
            // comes only from allWifiPause.
            if (downloadInfo.getState() == DownloadState.WIFISTOP) {
                startDownload(downloadInfo);
            }
        }
    }

    public void restartAllDownload() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Example: a failed download has state ERROR and fileDownloadState STOPPED and is
            // restarted; a user stop sets both to STOPPED and is skipped.
            if (downloadInfo.getState() == DownloadState.STARTED ||
                    downloadInfo.getState() == DownloadState.WAITING ||
                    downloadInfo.getState() == DownloadState.ERROR ||
                    (downloadInfo.getState() == DownloadState.STOPPED && downloadInfo.getFileDownloadState() != DownloadState.STOPPED)) {
                startDownload(downloadInfo);
            }
        }
    }

    /**
     * Unlike the DownloadInfo form, this one leaves the database record in place.
     */
    public void removeDownload(int index) throws DbException {
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        stopDownload(downloadInfo);
        downloadInfoList.remove(index);
    }

    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        stopDownload(downloadInfo);
        deleteFinishedDownloadInfo(downloadInfo);
        downloadInfoList.remove(downloadInfo);
    }

    /**
     * Linear search returning the first entry matching both id and path, or null when none does.
     */
    public DownloadInfo getDownloadInfo(String downloadId, String fileSavePath) {
        DownloadInfo diInfo = null;
        if (downloadInfoList != null) {
            Iterator<DownloadInfo> it = downloadInfoList.iterator();
            while (it.hasNext()) {
                DownloadInfo dInfo = it.next();
                if (downloadId.equals(dInfo.getDownloadId()) && fileSavePath.equals(dInfo.getFileSavePath())) {
                    diInfo = dInfo;
                    break;
                }
            }
        }
        return diInfo;
    }

    @Override
    public void onWaiting(DownloadInfo downloadInfo) {
        // Each lifecycle handler writes the book status by download id, copies it into
        // fileDownloadState, saves the record and then forwards the event to the listener if one
        // is set.
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.WAITING);

        downloadInfo.setFileDownloadState(DownloadState.WAITING);
        getInstance().updateDownloadInfo(downloadInfo);

        if (downloadViewInterface != null)
            downloadViewInterface.onWaiting(downloadInfo);
    }

    @Override
    public void onStarted(DownloadInfo downloadInfo) {
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.STARTED);

        downloadInfo.setFileDownloadState(DownloadState.STARTED);
        getInstance().updateDownloadInfo(downloadInfo);

        if (downloadViewInterface != null)
            downloadViewInterface.onStarted(downloadInfo);
    }

    @Override
    public void onLoading(DownloadInfo downloadInfo, long total, long current) {

        // Progress is saved on every tick without changing any state.
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .updataBookBeanData(downloadInfo.getDownloadId(), total, current);

        if (downloadViewInterface != null)
            downloadViewInterface.onLoading(downloadInfo, total, current);
    }

    @Override
    public void onSuccess(DownloadInfo downloadInfo, File result, String errorString) {
        // The entry leaves the list whether the download succeeded or failed.
        downloadInfoList.remove(downloadInfo);
        if (TextUtils.isEmpty(errorString) && result != null) {
            //解压文件
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.UNZIP);
            // One thread per download id; a thread already running for this id is not started
            // again.
            UnzipFileThread unZipThread = zipMap.get(downloadInfo.getDownloadId());
            if (unZipThread == null) {
                unZipThread = new UnzipFileThread(downloadInfo.getDownloadId(), BaseApplication.getAppContext());
                zipMap.put(downloadInfo.getDownloadId(), unZipThread);
            }
            if (!unZipThread.isRuning()) {
                unZipThread.start();
            }
        } else {
            //删除下载信息
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .deleteBookBeanFromDb(downloadInfo.getDownloadId());
            // Failure drops the book row as well as the download record.
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .deleteFinished(downloadInfo);
        }
        if (downloadViewInterface != null)
            downloadViewInterface.onSuccess(downloadInfo, result, errorString);
    }

    @Override
    public void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback) {
        // Book status becomes STOPPED while DownloadCallback has already set state ERROR, which is
        // what restartAllDownload checks.
        DBAdapter.getInstance(BaseApplication.getAppContext())
                .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.STOPPED);

        downloadInfo.setFileDownloadState(DownloadState.STOPPED);
        getInstance().updateDownloadInfo(downloadInfo);

        if (downloadViewInterface != null)
            downloadViewInterface.onError(downloadInfo, ex, isOnCallback);
    }

    @Override
    public void onCancelled(DownloadInfo downloadInfo, Callback.CancelledException cex, boolean isWifiPause) {
        // The wifi flag passed from the callback decides between WIFISTOP and STOPPED for both the
        // book row and fileDownloadState.
        if (isWifiPause) {
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.WIFISTOP);

            downloadInfo.setFileDownloadState(DownloadState.WIFISTOP);
            getInstance().updateDownloadInfo(downloadInfo);
        } else {
            DBAdapter.getInstance(BaseApplication.getAppContext())
                    .updataBookStatusData(downloadInfo.getDownloadId(), DownloadState.STOPPED);

            downloadInfo.setFileDownloadState(DownloadState.STOPPED);
            getInstance().updateDownloadInfo(downloadInfo);
        }

        if (downloadViewInterface != null)
            downloadViewInterface.onCancelled(downloadInfo, cex, isWifiPause);
    }

    public void removeAllZipThread() {
        if (!zipMap.isEmpty()) {
            Iterator<Map.Entry<String, UnzipFileThread>> iter = zipMap.entrySet().iterator();
            while (iter.hasNext()) {
                try {
                    Map.Entry<String, UnzipFileThread> entry = iter.next();
                    UnzipFileThread zipThread = entry.getValue();
                    // stopUnZipThread only clears a flag, so a running thread finishes extracting
                    // but skips the FINISHED update; each entry has its own try so one failure
                    // does not stop the rest.
                    if (zipThread != null && zipThread.isRuning()) {
                        zipThread.stopUnZipThread();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The map is emptied at once, without waiting for stopped threads to end.
            zipMap.clear();
        }
    }

    //用于检查网络并显示提示信息
    public boolean wifiCheck() {
        // Returns false with a toast when the wifi-only preference, default true, is on and
        // getNetworkType() is not 0; returns true otherwise.
        if (PreferenceUtil.getInstance(BaseApplication.getInstance())
                .getBoolean("is_wifi_download", true)
                && ConnectionUtil.getNetworkType() != 0) {
            Toast.makeText(BaseApplication.getInstance(),
                    R.string.wifi_download_promption,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
