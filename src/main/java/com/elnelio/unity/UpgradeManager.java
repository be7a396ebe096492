/*
 * Checks a server for a newer app build and offers a download dialog. checkVersion stores the
 * calling Activity, sends the user name and device info as AES-encrypted JSON to
 * BasicConfig.UPGRADE_URL at the head of the HttpUtil queue, and registers itself as listener.
 * onResult later parses the reply for TASK_ID1 and, when the remote version code exceeds
 * BaseApplication.VERSION_CODE, shows a dialog on the stored Activity. One shared instance holds
 * that Activity, so the latest checkVersion call decides where a dialog appears.
 */
package com.elnelio.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpgradeManager implements TaskEntity.OnResultListener {
    private static UpgradeManager instance = null;

    /**
     * Holds the three fields read from an update reply.
     */
    class VersionBean {
        public int apkVersionCode;
        public String downloadUrl;
        public String upgradeLog;
    }

    private Activity mActivity = null;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    public void checkVersion(final Activity activity) {
        mActivity = activity;
        try {
            JSONObject jsonObj = new JSONObject();
            // Without a stored user the name is sent as an empty string.
            if (DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData() != null) {
                jsonObj.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
            } else {
                jsonObj.put("UserName", "");
            }
            jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // AESCrypt encrypts with AES in ECB mode and Base64-encodes the result; if its
            // getInstance yields null the call throws and the catch below drops the request.
            BasicNameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance(AESCrypt.password).encrypt(jsonObj.toString()));
            param.add(json);
            HttpUtil.AddTaskToQueueHead(BasicConfig.UPGRADE_URL, param, BasicConfig.TASK_ID1, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private VersionBean parseResult(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        int result = jo.getInt("result");
        VersionBean versionBean = null;
        // A result of 0 means no update and leaves the bean null; any other value requires
        // apkVerCode, apkDownloadUrl and updateLog, and a missing one throws JSONException.
        if (result == 0) {

        } else {
            versionBean = new VersionBean();
            versionBean.apkVersionCode = jo.getInt("apkVerCode");
            versionBean.downloadUrl = jo.getString("apkDownloadUrl");
            versionBean.upgradeLog = jo.getString("updateLog");

        }
        return versionBean;
    }

    @Override
    public void onResult(Object result) {
        if (result == null)
            return;
        TaskEntity entity = (TaskEntity) result;

        // Replies for other task ids are ignored, as is a reply with no output.
        if (entity.taskId == BasicConfig.TASK_ID1) {
            if (entity.outObject == null) {
                return;
            }
            try {
                final VersionBean item = parseResult((String) entity.outObject);
                if (item != null) {
                    // Example: a remote code of 12 against a local 11 shows the dialog; 11 or
                    // lower shows nothing.
                    if (item.apkVersionCode > BaseApplication.VERSION_CODE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.upgrade_tip);
                        builder.setMessage(item.upgradeLog);
                        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // The download URL is opened with ACTION_VIEW, handing it to
                                // whatever app handles that link.
                                Uri uri = Uri.parse(item.downloadUrl);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                mActivity.startActivity(it);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Object result) {
        TaskEntity entity = (TaskEntity) result;
        int taskId = entity.taskId;
        // Errors for the version check are ignored, so a failed check shows nothing.
        if (taskId == BasicConfig.TASK_ID1) {

        }
    }

}
