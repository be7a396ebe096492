/*
 * Receives xUtils HTTP events for one download, records each state change in its DownloadInfo and
 * saves it through DownloadManager, then forwards the event to the attached DownloadViewInterface.
 * afterRequest inspects the response and stores its Content-Length header and, when that header is
 * missing or "0", the whole body as error text; onSuccess reads both to choose between a finished
 * download and ERROR. A wifi flag set before cancel decides whether onCancelled records WIFISTOP
 * or STOPPED. The success, error and cancel handlers lock on the class, so these handlers never
 * run at the same time across instances.
 */
package com.elnelio.download;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;

public class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
        Callback.Cancelable, RequestInterceptListener {
    private final String TAG = "DownloadCallback";
    private DownloadInfo downloadInfo;
    private DownloadViewInterface downloadViewInterface;

    public DownloadCallback(
            DownloadInfo downloadInfo
    ) {
        this.downloadInfo = downloadInfo;
    }

    public void setDownloadViewInterface(DownloadViewInterface downloadViewInterface) {
        this.downloadViewInterface = downloadViewInterface;
    }

    /**
     * Set by cancel and cleared by onFinished; isCancelled reports it to xUtils.
     */
    private boolean cancelled = false;
    /**
     * Set by DownloadManager.allWifiPause just before cancel, and cleared in onCancelled once it
     * has chosen the state.
     */
    private boolean isWifiStop = false;

    public void setWifiStop(boolean wifiStop) {
        isWifiStop = wifiStop;
    }

    /**
     * Handle returned by x.http().get; cancel forwards to it so the request itself stops, not only
     * the local flag.
     */
    private Callback.Cancelable cancelable;

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onWaiting() {
        downloadInfo.setState(DownloadState.WAITING);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (downloadViewInterface != null && downloadInfo != null) {
            downloadViewInterface.onWaiting(downloadInfo);
        }
    }

    @Override
    public void onStarted() {
        downloadInfo.setState(DownloadState.STARTED);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (downloadViewInterface != null && downloadInfo != null) {
            downloadViewInterface.onStarted(downloadInfo);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Ticks with isDownloading false are ignored; each true tick saves the STARTED state again
        // and forwards total and current byte counts.
        if (isDownloading) {
            downloadInfo.setState(DownloadState.STARTED);
            DownloadManager.getInstance().updateDownloadInfo(downloadInfo);

            if (downloadViewInterface != null && downloadInfo != null) {
                downloadViewInterface.onLoading(downloadInfo, total, current);
            }
        }
    }

    /**
     * Body text of a response without a usable Content-Length, filled by afterRequest; a non-empty
     * value makes onSuccess treat the download as failed.
     */
    private String errorString;

    @Override
    public void onSuccess(File result) {
        synchronized (DownloadCallback.class) {
            // A non-empty Content-Length clears the error text; an empty one deletes the saved
            // file and passes null on, so the manager will not unzip it.
            if (!TextUtils.isEmpty(headerContentType)) {
                errorString = null;
            } else {
                if (result != null && result.exists()) {
                    result.delete();
                    result = null;
                }
            }
            // With no error text the download record is deleted from the database; otherwise it is
            // kept with state ERROR, which restartAllDownload later restarts.
            if (TextUtils.isEmpty(errorString)) {
                DownloadManager.getInstance().deleteFinishedDownloadInfo(downloadInfo);
            } else {
                downloadInfo.setState(DownloadState.ERROR);
                DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
            }

            if (downloadViewInterface != null && downloadInfo != null) {
                downloadViewInterface.onSuccess(downloadInfo, result, errorString);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            downloadInfo.setState(DownloadState.ERROR);
            DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
            ex.printStackTrace();
            if (downloadViewInterface != null && downloadInfo != null) {
                downloadViewInterface.onError(downloadInfo, ex, isOnCallback);
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadCallback.class) {
            // The flag picks WIFISTOP for a pause caused by allWifiPause and STOPPED for any other
            // cancel.
            if (this.isWifiStop) {
                downloadInfo.setState(DownloadState.WIFISTOP);
            } else {
                downloadInfo.setState(DownloadState.STOPPED);
            }
            DownloadManager.getInstance().updateDownloadInfo(downloadInfo);

            if (downloadViewInterface != null && downloadInfo != null) {
                downloadViewInterface.onCancelled(downloadInfo, cex, isWifiStop);
                // The flag is cleared in both branches, so a later plain stop of the same callback
                // is recorded as STOPPED.
                this.isWifiStop = false;
            } else {
                this.isWifiStop = false;
            }
        }
    }

    @Override
    public void onFinished() {
        // Runs after every outcome, so the callback reports not cancelled once its request has
        // ended.
        cancelled = false;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Content-Length of the last response, written by afterRequest and read by onSuccess.
     */
    private String headerContentType;

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {

    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {

        request.getResponseHeaders();
        // When the header is absent or "0" the body is read one byte at a time until -1 and turned
        // into errorString using the platform default charset.
        headerContentType = request.getResponseHeader("Content-Length");
        if (TextUtils.isEmpty(headerContentType) || "0".equals(headerContentType)) {
            InputStream is = request.getInputStream();
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int tmp = -1;
                while (true) {
                    tmp = is.read();
                    if (tmp == -1) {
                        break;
                    }
                    baos.write(tmp);
                }
                errorString = baos.toString();
            }
        }
    }
}
