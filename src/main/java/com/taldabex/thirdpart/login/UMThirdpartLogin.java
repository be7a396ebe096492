/*
 * Runs third-party sign-in through the Umeng share SDK and the app's socialLogin request.
 * startLogin records the platform type and caller context, shows a progress dialog and asks the
 * SDK for the platform user info. authListener stores the returned map in platData and reports the
 * identity with the NOBINDTACTICS_REPORT tactic through getServiceData, which builds a JSON
 * payload, encrypts it and queues an HTTP task. onResult then either saves the user and finishes
 * the caller or opens ThirdpartBindActivity, which reads platData and thirtPartType from this same
 * instance. startLogin has to come first, because mContextRef, thirtPartType and platData are only
 * set through it and its callback.
 */
package com.taldabex.thirdpart.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UMThirdpartLogin implements TaskEntity.OnResultListener {
    /**
     * Values sent as NoBindTactics: REPORT is used right after authorization, while AUTOCREATE and
     * BINDEXISTUSER come from the bind screen.
     */
    public static final String NOBINDTACTICS_AUTOCREATE = "AutoCreate";
    public static final String NOBINDTACTICS_REPORT = "Report";
    public static final String NOBINDTACTICS_BINDEXISTUSER = "BindExistUser";
    /**
     * Type tags stored in thirtPartType and sent as PlatCode; WEIBO_LOGIN also switches the
     * identity to the 'uid' key.
     */
    public static final String QQ_LOGIN = "QQ";
    public static final String WEIBO_LOGIN = "Weibo";
    public static final String WECHAT_LOGIN = "Wechat";

    /**
     * Request code under which the caller activity starts the bind screen.
     */
    public static final int REQUEST_CODE_BIND = 101;

    /**
     * Created on the first getInstance call; the callbacks and the bind screen all share its type,
     * profile map and context reference.
     */
    private static UMThirdpartLogin instance;
    public String thirtPartType = "";
    /**
     * Held weakly so the singleton does not keep the calling activity alive; get() yields null
     * once that activity is collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Profile map from the latest successful authorization, kept until the next one replaces it.
     */
    public Map<String, String> platData;
    /**
     * Replaced on every showProgressDialog call, so dismissProgressDialog only closes the latest
     * dialog.
     */
    ProgressDialog progressDialog;

    private UMAuthListener authListener = new UMAuthListener() {
        /**
         *授权开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        /**
         *授权成功的回调
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int ResultCode, Map<String, String> data) {
            // The map is kept in platData because the bind screen later resends the same identity
            // and profile from it.
            dismissProgressDialog();
            platData = data;
            data.entrySet().iterator();

            // Results for WEIBO_LOGIN are keyed by 'uid' and carry no union id; other platforms
            // send 'openid' with 'unionid' as PublicPlatUID.
            if (WEIBO_LOGIN.equals(thirtPartType)){
                getServiceData(thirtPartType, data.get("uid"), null, NOBINDTACTICS_REPORT,null,
                        getPlatUserInfo(data),UMThirdpartLogin.this);
            }else {
                getServiceData(thirtPartType, data.get("openid"), data.get("unionid"), NOBINDTACTICS_REPORT,null,
                        getPlatUserInfo(data),UMThirdpartLogin.this);
            }
        }
        /**
         *授权失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, int ResultCode, Throwable throwable) {
            dismissProgressDialog();
            // The error code is the text between the two labels in the throwable's message;
            // without a match errorCode stays empty and the raw message is shown.
            Pattern p = Pattern.compile( "错误码：(.*?)\\s*错误信息：");
            Matcher matcher = p.matcher(throwable.getMessage());
            String errorCode = "";
            if (matcher.find()) {
                errorCode =  matcher.group(1);
            }
            // Code 2008 shows the not-installed text with the platform name filled in twice, and
            // types other than QQ and Weibo get the third name.
            if ("2008".equals(errorCode)){
                // 未安装
                if (QQ_LOGIN.equals(thirtPartType)){
                    Toast.makeText(BaseApplication.getInstance(),
                            String.format(mContextRef.get().getString(R.string.not_install_app), "QQ", "QQ"),
                            Toast.LENGTH_LONG).show();
                }else if (WEIBO_LOGIN.equals(thirtPartType)){
                    Toast.makeText(BaseApplication.getInstance(),
                            String.format(mContextRef.get().getString(R.string.not_install_app),
                                    "新浪微博", "新浪微博"), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(BaseApplication.getInstance(),
                            String.format(mContextRef.get().getString(R.string.not_install_app),
                                    "微信", "微信"), Toast.LENGTH_LONG).show();
                }
            }else if ("2002".equals(errorCode)){
                // Code 2002 counts as not installed only for Weibo; other platforms see the raw
                // message.
                if (WEIBO_LOGIN.equals(thirtPartType)){
                    // 未安装
                    Toast.makeText(BaseApplication.getInstance(),
                            String.format(mContextRef.get().getString(R.string.not_install_app),
                                    "新浪微博", "新浪微博"), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(BaseApplication.getInstance(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(BaseApplication.getInstance(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        /**
         *授权取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int ResultCode) {
            // A cancelled authorization only closes the dialog, with no toast and no request.
            dismissProgressDialog();
        }
    };

    private UMThirdpartLogin(){

    }

    public static UMThirdpartLogin getInstance(){
        if(instance == null){
            instance = new UMThirdpartLogin();
        }
        return instance;
    }

    public void startLogin(Context mContext, SHARE_MEDIA platForm, String thirtPartType){
        // Type and context must be stored before showProgressDialog, which builds its dialog from
        // mContextRef; the context is also cast to Activity below, so it must be one.
        this.thirtPartType = thirtPartType;
        this.mContextRef = new WeakReference<Context>(mContext);

        showProgressDialog(mContext.getString(R.string.third_part_loading));

        UMShareConfig config = new UMShareConfig();
        // The config makes the SDK authorize while fetching user info, and it is applied before
        // getPlatformInfo starts the flow that ends in authListener.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);
        UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext, platForm, authListener);
    }

    /**
     * @param platCode 登录平台种类
     * @param platUid 第三方平台用户识别ID
     * @param publicPlatUID 第三方平台用户识别UID
     * @param noBindTactics 第三方平台用户的未绑定策略
     * @param bindUser 已绑定用户的登录账户信息，与第三方平台的用户进行绑定
     * @param userInfo 第三方平台用户信息
     */
    public void getServiceData(String platCode, String platUid, String publicPlatUID, String noBindTactics,
                               JSONObject bindUser, JSONObject userInfo, TaskEntity.OnResultListener onResultListener){
        // Every tactic goes to the same socialLogin command, and the NoBindTactics field tells the
        // server what to do with an unlinked identity.
        String url = "http://shop.example/books/ebooks_mobile.zaction?command=socialLogin";
        JSONObject loginObj = new JSONObject();
        List<NameValuePair> paras = new ArrayList<NameValuePair>();
        try {
            loginObj.put("PlatCode", platCode);
            loginObj.put("PlatUID", platUid);
            // org.json drops a key whose value is null, so a Weibo request carries no
            // PublicPlatUID field at all.
            loginObj.put("PublicPlatUID", publicPlatUID);
            loginObj.put("NoBindTactics", noBindTactics);
            loginObj.put("PlatUserInfo", userInfo);
            // With REPORT or AUTOCREATE any bindUser passed in is ignored.
            if (NOBINDTACTICS_BINDEXISTUSER.equals(noBindTactics)){
                loginObj.put("BindUserInfo", bindUser);
            }
            loginObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            Logg.d("ThirdpartLogin", "login param " + platCode + " " + noBindTactics);
            /**
             * json字符串加密
             */
            NameValuePair para = new BasicNameValuePair("json", AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(loginObj.toString()));
            paras.add(para);

            // Queued at the head of the HttpUtil queue under TASK_ID1 with ThirdpardParse as the
            // parser; both listeners expect a ThirdpartBean in outObject.
            HttpUtil.AddTaskToQueueHead(url.toString(), paras, BasicConfig.TASK_ID1,
                    new ThirdpardParse(), onResultListener);
        }catch (Exception e){
            // If building or encrypting fails, the exception is logged and nothing is queued, so
            // the listener never hears back.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object o) {
        Toast.makeText(mContextRef.get(),"请求失败，请重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Object o) {
        if (o == null){
            return;
        }

        TaskEntity entity = (TaskEntity) o;
        if (entity.outObject == null || !(entity.outObject instanceof ThirdpartBean)){
            return;
        }

        ThirdpartBean thirdPartData = (ThirdpartBean) entity.outObject;
        // Same states and success split as in the bind screen, except that states "1" without
        // success opens ThirdpartBindActivity instead of showing msg.
        if ("1".equals(thirdPartData.states)){
            if (thirdPartData.success){
                // 登陆成功
                Toast.makeText(mContextRef.get(), mContextRef.get().getString(R.string.login_success),Toast.LENGTH_LONG).show();
                DBAdapter.getInstance(mContextRef.get()).saveUserBeanData(thirdPartData.userBean);
                ReaderUtil.initRootPath();
                MobclickAgent.onProfileSignIn(String.valueOf(thirdPartData.userBean.id));
                BaseApplication.getInstance().startTask();
                ((Activity)mContextRef.get()).finish();
            }else {
                // 到绑定界面
                Intent intent = new Intent(mContextRef.get(), ThirdpartBindActivity.class);
                ((Activity)mContextRef.get()).startActivityForResult(intent,REQUEST_CODE_BIND);
            }
        }else {
            if (!TextUtils.isEmpty(thirdPartData.msg)){
                Toast.makeText(mContextRef.get(), thirdPartData.msg,Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mContextRef.get(), R.string.login_failed,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps SDK profile keys to the server's field names, and a missing key leaves its field out
     * because org.json drops null values. Gender becomes "M" only when the value equals "男";
     * anything else, an absent value included, becomes "F".
     */
    public JSONObject getPlatUserInfo(Map<String, String> data){
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("UserName",data.get("name"));
            userInfo.put("City",data.get("city"));
            userInfo.put("Province",data.get("province"));
            userInfo.put("FaceImage",data.get("iconurl"));

            if ("男".equals(data.get("gender"))){
                userInfo.put("Gender","M");
            }else {
                userInfo.put("Gender","F");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * Any type other than QQ_LOGIN or WEIBO_LOGIN, including the initial empty string, gets the
     * third label.
     */
    public String getThirdpartType(){
        if (QQ_LOGIN.equals(thirtPartType)){
            return "QQ";
        }else if (WEIBO_LOGIN.equals(thirtPartType)){
            return "新浪微博";
        }else {
            return "微信";
        }
    }

    public void showProgressDialog(String message){
        // A new dialog is built on each call from mContextRef, so startLogin must have set that
        // reference first.
        progressDialog = new ProgressDialog(mContextRef.get());
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    public void dismissProgressDialog(){
        // Does nothing before the first showProgressDialog call; after that it dismisses the most
        // recent dialog.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
