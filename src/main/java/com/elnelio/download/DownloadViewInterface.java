/*
 * Receiver of per-download lifecycle events: DownloadCallback calls DownloadManager through it,
 * and DownloadManager saves state before forwarding each event to its own registered receiver.
 */
package com.elnelio.download;

import java.io.File;

import org.xutils.common.Callback;

public interface DownloadViewInterface {
    public void onWaiting(DownloadInfo downloadInfo);

    public void onStarted(DownloadInfo downloadInfo);

    public void onLoading(DownloadInfo downloadInfo, long total, long current);

    public void onSuccess(DownloadInfo downloadInfo, File result, String errorString);

    public void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback);

    public void onCancelled(DownloadInfo downloadInfo, Callback.CancelledException cex, boolean isWifiPause);
}
