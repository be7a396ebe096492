package com.taldabex.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.activity.BookMainActivity;
import com.taldabex.bean.ReadAllMessageEvent;
import com.taldabex.fragment.BaseFragment;
import com.taldabex.login.LoginActivity;
import com.taldabex.login.SyncDataUtil;
import com.taldabex.login.UserBean;
import com.taldabex.request.MessageRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.shucheng.R;
import com.elnelio.switchbutton.SwitchButton;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.widget.CircleImageView;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.ConnectionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Side menu showing the login state, an unread-message badge, the Wi-Fi-only download switch and
 * entry points that send a logged-out user to LoginActivity instead of the target screen.
 */
public class LeftMenuFragment extends BaseFragment implements TaskEntity.OnResultListener{
    private LinearLayout settingLL,exitLL,myOrderLL,myTryReadLL,systemMessage,myCollection,videoManage,llHelp,syncNote;
    private TextView userName,messageTv;
    private boolean isDelete = false;
    private SwitchButton ctWifiSetting;
    private CircleImageView userIcon;
    private RelativeLayout loginRl;
    private UserBean bean;
    private BookMainActivity acivity;
    private boolean isAllRead;
    List<String> path;
    String[] pathArray;
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void onInvisibleMethod() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login user is read here so loadData() below can request the message count before any
        // view exists; onResume reads it again because login or logout can happen in other
        // screens.
        bean = BaseApplication.getInstance().getLoginUserData();
        acivity=(BookMainActivity)getActivity();
        // Registered for ReadAllMessageEvent; the matching unregister is not in this class, so the
        // registration lasts beyond this fragment's views unless it is removed elsewhere.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_leftmenu,container,false);
        loginRl = (RelativeLayout) view.findViewById(R.id.rl_login);
        userName = (TextView) view.findViewById(R.id.tv_user_name);
        settingLL = (LinearLayout) view.findViewById(R.id.ll_setting);
        exitLL = (LinearLayout) view.findViewById(R.id.ll_exit);
        myOrderLL = (LinearLayout) view.findViewById(R.id.ll_my_order);
        myTryReadLL = (LinearLayout) view.findViewById(R.id.ll_my_try_read);
        systemMessage = (LinearLayout) view.findViewById(R.id.ll_system_message);
        myCollection = (LinearLayout) view.findViewById(R.id.ll_my_collection);
        userIcon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
        messageTv = (TextView) view.findViewById(R.id.tv_message_count);
        videoManage = (LinearLayout) view.findViewById(R.id.ll_video_manage);
        llHelp=(LinearLayout)view.findViewById(R.id.ll_help);
        syncNote=(LinearLayout) view.findViewById(R.id.ll_sync_note);
        // Same logged-in/logged-out rendering as onResume; both places need to change together.
        if(bean == null){

            exitLL.setVisibility(View.GONE);
            userName.setText("您还没有登录，点击登录");
        }else {

            exitLL.setVisibility(View.VISIBLE);
            userName.setText("Hi,"+bean.name);
            ImageFetcher.getInstance(getActivity()).loadImage("http://books.example/"+bean.logoFile,userIcon);
        }

        ctWifiSetting = (SwitchButton) view.findViewById(R.id.ct_wifi_setting);
        // The preference defaults to true, so with no stored value the switch is toggled on. The
        // change listener is attached only afterwards in setOnListener, so this toggle does not
        // pause or restart downloads.
        if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true))
            ctWifiSetting.toggle();
        setOnListener();
        return view;
    }

    /**
     * Sends the unread-count request only when logged in; the reply comes back in onResult
     * with taskId GET_SYSTEM_MESSAGE_COUNT_TASK.
     */
    private void loadData() {
        if(bean!= null){
            MessageRequest.sendRequest(bean.name,BookShopConstants.GET_SYSTEM_MESSAGE_COUNT_TASK,this);
        }
    }

    private void setOnListener() {
        settingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),BookSettingsActivity.class);
                startActivity(intent);
            }
        });
        myOrderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(bean == null){
                  Intent intent=new Intent(getActivity(),LoginActivity.class);
                  startActivity(intent);
              }else {
                  Intent intent=new Intent(getActivity(),MyOrderActivity.class);
                  startActivity(intent);
              }
              
            }
        });
        myTryReadLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean == null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),MyTryReadActivity.class);
                    startActivity(intent);
                }
         
            }
        });
        systemMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean == null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent=new Intent(getActivity(),SystemMessageActivity.class);
                    intent.putExtra("isAllRead",isAllRead);
                    startActivity(intent);
                }
            }
        });
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean == null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),MyCollectionActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Logout clears the stored user and resets every logged-in view element here, including
        // the badge and the activity's red dot, because no request follows to refresh them.
        exitLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().cleanUserInfo();
                bean = null;
                userName.setText("您还没有登录，点击登录");
                exitLL.setVisibility(View.GONE);
                userIcon.setImageResource(R.drawable.user_default);
                messageTv.setVisibility(View.GONE);
                ((BookMainActivity)(getActivity())).setRedNewsVisible(false);
            }
        });
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            BookMainActivity activity=(BookMainActivity)getActivity();
            activity.showHelp();
            }
        });
        loginRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean == null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(),AccountManagement.class);
                    startActivity(intent);
                }
            }
        });
        // The new value is written first and then read back, so the two checks below see the state
        // just chosen.
        ctWifiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", isChecked);
                //开启仅wifi下载且网络类型不为0时全部暂停
                if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true) && ConnectionUtil.getNetworkType() != 0) {
                    //全部暂停下载任务
                    DownloadManager.getInstance().allWifiPause();
                    //视频
                    if (DownloadVideoManager.getInstance().getDownloadingBean() != null)
                        DownloadVideoManager.getInstance().setWaitingDownload(DownloadVideoManager.getInstance().getDownloadingBean().getKeyString());
                }
                //关闭仅wifi下载且有网络时全部重新开始
                if (!PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true) && ConnectionUtil.isConnected(getActivity())) {
                    DownloadManager.getInstance().restartAllWifiPause();
                    DownloadVideoManager.getInstance().restartDownloading();
                }
            }
        });
        videoManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean==null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                else{
                    final Intent intent=new Intent(getActivity(),DownLoadVideoActivity.class);
                    startActivity(intent);
                }
        }});
        syncNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean==null){
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else{
                    SyncDataUtil syncUtil=SyncDataUtil.getInstance(getActivity());
                    syncUtil.uploadNoteList();
                }
            }
        });
    }

    @Override
    public void onResult(Object result) {
        // Only a count reply with result "1" changes the badge; other results and JSON errors leave the
        // badge and isAllRead as they were.
        if(result!=null){
            TaskEntity entity=(TaskEntity)result;
            try {
                if(entity.taskId==BookShopConstants.GET_SYSTEM_MESSAGE_COUNT_TASK&&entity.outObject!=null)
                {
                    JSONObject obj=new JSONObject(entity.outObject.toString());
                    String res=obj.getString("result");
                    if("1".equals(res)){
                        // A zero count hides both the badge and the activity's red dot and marks
                        // everything read. SystemMessageActivity receives this flag when it is
                        // opened.
                        if(obj.getInt("MsgCount")==0){
                            messageTv.setVisibility(View.GONE);
                            acivity.setRedNewsVisible(false);
                            isAllRead =true;
                        }else {
                            isAllRead =false;
                            messageTv.setVisibility(View.VISIBLE);
                            acivity.setRedNewsVisible(true);
                            messageTv.setText(String.valueOf(obj.getInt("MsgCount")));
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onError(Object result) {

    }

    /**
     * Delivered on the main thread so the badge can be changed directly; priority 100 places this
     * ahead of lower-priority subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 100)
    public void onEventMainThread(ReadAllMessageEvent event){
        if(event.getIsAllRead()){
            messageTv.setVisibility(View.GONE);
        }else {
            messageTv.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // loadData() runs before bean is refreshed, so the count request uses the user from the
        // previous read. Right after logging in the request is skipped until the next resume.
        loadData();
        bean = BaseApplication.getInstance().getLoginUserData();
        if(bean == null){
            exitLL.setVisibility(View.GONE);
            userName.setText("您还没有登录，点击登录");
        }else {
            exitLL.setVisibility(View.VISIBLE);
            userName.setText("Hi,"+bean.name);
            ImageFetcher.getInstance(getActivity()).loadImage("http://books.example/"+bean.logoFile,userIcon);
        }
    }
}
