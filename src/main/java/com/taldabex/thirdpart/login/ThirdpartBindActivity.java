/*
 * Lets a user finish a third-party sign-in whose platform identity the server has not linked to a
 * local user, either by binding an existing account with name and password or by asking for a new
 * one. It reads the platform profile map and type from the UMThirdpartLogin singleton, so that
 * singleton must already hold a completed authorization before this screen opens. Both buttons go
 * through startToServer, which reuses the singleton's getServiceData with this activity as
 * listener. onResult then stores the returned user, sets RESULT_OK and closes.
 */
package com.taldabex.thirdpart.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.taltevel.common.http.TaskEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdpartBindActivity extends BaseActivity implements TaskEntity.OnResultListener {
    private TextView tvBack;
    private ImageView imHeadLogo;
    private TextView tvPlatformName;
    private TextView tvNotBind;
    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView tvBindAccount;
    private TextView tvNotBindAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView looks views up in this layout, so it only works once the content view has been
        // set here.
        setContentView(R.layout.view_login_bind_layout);
    }

    @Override
    protected void findView() {
        tvBack = (TextView) findViewById(R.id.seting_back);
        imHeadLogo = (ImageView) findViewById(R.id.im_head_logo);

        // Avatar URL and display name come from the 'iconurl' and 'name' keys of the map the auth
        // callback stored, so platData must be non-null by now.
        ImageLoader.getInstance().displayImage(
                UMThirdpartLogin.getInstance().platData.get("iconurl"),imHeadLogo);

        tvPlatformName = (TextView) findViewById(R.id.tv_platform_name);
        tvPlatformName.setText(UMThirdpartLogin.getInstance().platData.get("name"));
        tvNotBind = (TextView) findViewById(R.id.tv_not_bind);
        // getThirdpartType gives a label for the current type, and any type other than QQ_LOGIN or
        // WEIBO_LOGIN falls to the third label; it fills the placeholder of the not-bound text.
        tvNotBind.setText(String.format(getString(R.string.not_bind_string),
                UMThirdpartLogin.getInstance().getThirdpartType()));
        nameEdit = (EditText) findViewById(R.id.name_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        tvBindAccount = (TextView) findViewById(R.id.tv_bind_account);
        tvNotBindAccount = (TextView) findViewById(R.id.tv_not_bind_account);
    }

    @Override
    protected void setListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvBindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                // Name and password are both checked before any request is built, and an empty one
                // only shows a toast and sends nothing.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(ThirdpartBindActivity.this,getString(R.string.please_enter_username),Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = passwordEdit.getText().toString();
                if(TextUtils.isEmpty(password)){
                    Toast.makeText(ThirdpartBindActivity.this,getString(R.string.please_enter_passport),Toast.LENGTH_SHORT).show();
                    return;
                }

                // Credentials go under LoginID and Password, and getServiceData attaches them as
                // BindUserInfo only for the bind-existing tactic used here; a JSONException is
                // logged and the request is still sent.
                JSONObject bindUser = new JSONObject();
                try {
                    bindUser.put("LoginID",name);
                    bindUser.put("Password",password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startToServer(UMThirdpartLogin.NOBINDTACTICS_BINDEXISTUSER,bindUser);
            }
        });

        tvNotBindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-create passes no bind info, so only the platform identity and profile reach
                // the server.
                startToServer(UMThirdpartLogin.NOBINDTACTICS_AUTOCREATE,null);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onError(Object o) {
        // A failed request leaves the screen open, so the user can press either button again.
        Toast.makeText(this,"请求失败，请重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Object o) {
        // Null results and results whose outObject is not a ThirdpartBean are dropped without
        // feedback.
        if (o == null){
            return;
        }

        TaskEntity entity = (TaskEntity) o;
        if (entity.outObject == null || !(entity.outObject instanceof ThirdpartBean)){
            return;
        }

        ThirdpartBean thirdPartData = (ThirdpartBean) entity.outObject;
        // Only a states value of exactly "1" reaches the success check; any other value, null
        // included, shows msg or falls back to bind_error.
        if ("1".equals(thirdPartData.states)){
            if (thirdPartData.success){
                // 登陆成功
                Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                // The user is saved before ReaderUtil.initRootPath and startTask run, and
                // RESULT_OK goes back to the activity that opened this screen with
                // REQUEST_CODE_BIND.
                DBAdapter.getInstance(this).saveUserBeanData(thirdPartData.userBean);
                ReaderUtil.initRootPath();
                BaseApplication.getInstance().startTask();
                setResult(RESULT_OK);
                MobclickAgent.onProfileSignIn(String.valueOf(thirdPartData.userBean.id));
                finish();
            }else {
                if (!TextUtils.isEmpty(thirdPartData.msg)){
                    Toast.makeText(ThirdpartBindActivity.this, thirdPartData.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            if (!TextUtils.isEmpty(thirdPartData.msg)){
                Toast.makeText(ThirdpartBindActivity.this, thirdPartData.msg,Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, R.string.bind_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The identity sent matches the first NOBINDTACTICS_REPORT call in the auth callback: the
     * WEIBO_LOGIN branch sends the 'uid' key with no public UID, and every other type sends
     * 'openid' plus 'unionid'.
     */
    private void startToServer(String nobindTactics,JSONObject bindUser){
        if(UMThirdpartLogin.WEIBO_LOGIN.equals(UMThirdpartLogin.getInstance().thirtPartType)){
            UMThirdpartLogin.getInstance().getServiceData(UMThirdpartLogin.getInstance().thirtPartType,
                    UMThirdpartLogin.getInstance().platData.get("uid"), null, nobindTactics, bindUser,
                    UMThirdpartLogin.getInstance().getPlatUserInfo(UMThirdpartLogin.getInstance().platData),this);
        }else {
            UMThirdpartLogin.getInstance().getServiceData(UMThirdpartLogin.getInstance().thirtPartType,
                    UMThirdpartLogin.getInstance().platData.get("openid"),
                    UMThirdpartLogin.getInstance().platData.get("unionid"), nobindTactics, bindUser,
                    UMThirdpartLogin.getInstance().getPlatUserInfo(UMThirdpartLogin.getInstance().platData),this);
        }
    }
}
