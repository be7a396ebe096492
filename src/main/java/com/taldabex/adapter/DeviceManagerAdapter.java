/*
 * Lists the devices bound to the user's account, each with type, platform, bind date, status and a
 * marker for the current device, and lets the user unbind one. The unbind button is shown for
 * AVAILABLE rows and hidden for DISABLE rows; tapping it confirms first when the row is the
 * current device. unBindDevices then stores the row in clickPosition, shows a progress dialog and
 * queues a request under BasicConfig.TASK_ID1. The request carries a JSON parameter when
 * BasicConfig.IS_FINAL_HOST is set and an AES-encrypted field otherwise. onResult reads
 * clickPosition: unbinding the current device finishes the activity and clears the stored login,
 * while any other device is marked DISABLE in place.
 */
package com.taldabex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldabex.bean.DevicemanagerItemBean;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.SyncResultParse;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.AlertDialog;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeviceManagerAdapter extends RecyclerView.Adapter<IViewHolder> implements TaskEntity.OnResultListener {
    private List<DevicemanagerItemBean> mData = new ArrayList<>();
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * The row whose unbind request is pending. onResult reads it to decide between logging out and
     * marking the row disabled.
     */
    private int clickPosition;
    public DeviceManagerAdapter(Context context){
        mContext = context;
    }

    public void setData(List<DevicemanagerItemBean> data){
        mData = data;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_manager,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        DevicemanagerItemBean bean = mData.get(position);
        if(bean != null){
            viewHolder.tvDeviceType.setText(bean.deviceType);
            viewHolder.tvPlatform.setText(bean.platform);
            viewHolder.tvBlindDate.setText(bean.bindDate);
            // The row index is stored in the button's tag, so the click listener reads it from the
            // view when the tap happens.
            viewHolder.deleteBind.setTag(position);
            // Only these two status values set the status text, its colour and the button's
            // visibility; any other value leaves them untouched.
            if("AVAILABLE".equals(bean.status)){
                viewHolder.status.setText(mContext.getString(R.string.status_available));
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.v_green));
                viewHolder.deleteBind.setVisibility(View.VISIBLE);
            }else if("DISABLE".equals(bean.status)){
                viewHolder.status.setText(mContext.getString(R.string.status_disable));
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.device_delete_bind));
                viewHolder.deleteBind.setVisibility(View.INVISIBLE);
            }

            if(bean.isMyDevice()){
                viewHolder.tvMyDevice.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tvMyDevice.setVisibility(View.INVISIBLE);
            }
            viewHolder.deleteBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int clickPos = (int)v.getTag();
                    // Unbinding the current device logs the user out (see onResult), so it needs
                    // confirmation; other devices unbind at once.
                    if(mData.get(clickPos).isMyDevice()){
                        new AlertDialog(mContext).builder().setMsg(mContext.getString(R.string.comfirm_unbind_myself_device))
                                .setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unBindDevices(clickPos);
                                    }
                                }).setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }else {
                        unBindDevices(clickPos);
                    }
                }
            });

        }
    }

    /**
     * The position is saved before the request goes out because the reply carries only the task
     * entity and not the row.
     */
    public void unBindDevices(int clickPosition1){
        clickPosition = clickPosition1;
        String url = "http://books.example/books/ebooks_mobile.zaction?command=unbindEquipment";
        showProgressDialog(mContext.getString(R.string.unbinding_machine));
        // The two branches send the same request to the same URL in different forms: a JSON object
        // with user name, ids, MAC and device info under the json key, or one encrypted unbindInfo
        // value.
        if(BasicConfig.IS_FINAL_HOST){
            try {
                List<NameValuePair> param = new ArrayList<>();
                JSONObject  jsonObj=new JSONObject();
                jsonObj.put("UserName",DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
                jsonObj.put("Ids", mData.get(clickPosition1).id);
                jsonObj.put("Mac",mData.get(clickPosition1).mac);
                jsonObj.put("deviceinfo",Utils2_1.getDeviceInfo());
                //将JsonObject对象转换成string
                NameValuePair nameValue3=new BasicNameValuePair("json", jsonObj.toString());
                param.add(nameValue3);
                HttpUtil.AddTaskToQueueHead(url, param,
                        BasicConfig.TASK_ID1, new SyncResultParse(), this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
            String imei = Utils2_1.getImei(mContext);
            String mac = mData.get(clickPosition1).mac;
            Map<String, String> map = new HashMap<String, String>();
            //对数据信息进行加密
            String param = null;
            try {
                // The plaintext joins user id, IMEI and MAC with "&&"; a user id of 42 gives
                // "42&&" + imei + "&&" + mac.
                param = AESCrypt.getInstance("YOUR_AES_KEY").encrypt(userId+ "&&" + imei +
                        "&&" + mac);
                map.put("unbindInfo", param);
                HttpUtil.AddTaskToQueueHead(url, map, BasicConfig.TASK_ID1,
                        new SyncResultParse(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 when setData was given null, so the list then shows no rows.
        return mData != null?mData.size():0;
    }

    /**
     * Reuses a single dialog, updates its message on every call, and calls show only when it is
     * not already showing.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(Object result) {
        // mContext is cast to Activity here and in onResult, so the adapter needs an Activity
        // context.
        dismissProgressDialog();
        Utils2_1.showToastInMainThread(((Activity)mContext), mContext
                .getString(R.string.unbind_device_faild));
    }

    @Override
    public void onResult(Object result) {
        dismissProgressDialog();
        if (null != result) {
            TaskEntity taskEntity = (TaskEntity) result;
            if (taskEntity.taskId == BasicConfig.TASK_ID1) {
                // SyncResultParse is expected to yield a Boolean. A null or non-Boolean output
                // shows the failure toast, while a Boolean false shows nothing.
                if(taskEntity.outObject != null && taskEntity.outObject instanceof Boolean){
                    boolean syncResult = (Boolean) taskEntity.outObject;
                    if(syncResult){
                        // For the current device the screen is finished, and both the in-memory
                        // user info and the stored user row are cleared.
                        if(mData.get(clickPosition).isMyDevice()){
                            ((Activity) mContext).finish();
                            BaseApplication.getInstance().cleanUserInfo();
                            DBAdapter.getInstance(mContext).deleteUserInfoData();
                            Utils2_1.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_success));
                        }else {
                            // Changing the bean to DISABLE and rebinding everything hides that
                            // row's unbind button and recolours its status.
                            mData.get(clickPosition).status = "DISABLE";
                            notifyDataSetChanged();
                            Utils2_1.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_success));
                        }
                    }
                }else {
                    Utils2_1.showToastInMainThread(((Activity)mContext), mContext
                            .getString(R.string.unbind_device_faild));
                }

            }
        }
    }

    /**
     * Holds the six text views of one device row; the unbind view is a TextView that acts as a
     * button.
     */
    private class ViewHolder extends IViewHolder{
        TextView tvDeviceType;
        TextView tvPlatform;
        TextView tvBlindDate;
        TextView status;
        TextView deleteBind;
        TextView tvMyDevice;

        public ViewHolder(View convertView){
            super(convertView);
            tvDeviceType = (TextView)convertView.findViewById(R.id.device_type);
            tvPlatform = (TextView)convertView.findViewById(R.id.platform);
            tvBlindDate = (TextView)convertView.findViewById(R.id.bind_date);
            status = (TextView)convertView.findViewById(R.id.tv_state);
            deleteBind = (TextView)convertView.findViewById(R.id.tv_delete_bind);
            tvMyDevice = (TextView)convertView.findViewById(R.id.tv_my_device);
        }

    }
}
