/*
 * Reacts to connectivity broadcasts by pausing or resuming the file and video download managers.
 * The Wi-Fi state is checked first: losing Wi-Fi pauses downloads, but only when the
 * "is_wifi_download" preference (default true) is on, and regaining Wi-Fi restarts them. The
 * mobile network is checked second: when it is up and that preference is off, downloads restart on
 * mobile data. For example, with Wi-Fi down, mobile up and the preference off, the first block
 * does nothing and the second restarts everything.
 */
package com.elnelio.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnelio.BaseApplication;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.unity.PreferenceUtil;
import com.taltevel.common.util.Logg;

/**
 * 网络状态监听，wifi与手机网络切换自动下载器暂停与重启
 */
public class ConnectionChangeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The mobile info is null-checked below, but the Wi-Fi info is used directly.
        if(!wifiNetInfo.isConnected()){
            Logg.d("sumirrowu","没网了");
            // With Wi-Fi-only downloading enabled, losing Wi-Fi pauses the file downloads and
            // marks the one active video download as Wi-Fi paused.
            if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)){
                DownloadManager.getInstance().allWifiPause();
                // A video is marked only when one is currently downloading; with no active video,
                // only the file downloads are paused.
                if(DownloadVideoManager.getInstance().getDownloadingBean() != null){
                    DownloadVideoManager.getInstance().setWifiPause(DownloadVideoManager.getInstance().getDownloadingBean().getKeyString());
                }
            }
        }else{
            Logg.d("sumirrowu","有网了");
            DownloadManager.getInstance().restartAllWifiPause();
            DownloadVideoManager.getInstance().restartDownloading();
        }
        // A null mobile info falls through to the else branch, so it is handled like a connected
        // mobile network.
        if(mobNetInfo != null && !mobNetInfo.isConnected()){
            Logg.d("sumirrowu","手机网络 断开");
        }else{
            Logg.d("sumirrowu","手机网络 连接接");
            // Downloads resume on mobile data only when the user has turned Wi-Fi-only downloading
            // off.
            if(!PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)){
                DownloadManager.getInstance().restartAllWifiPause();
                DownloadVideoManager.getInstance().restartDownloading();
            }
        }
    }
}
