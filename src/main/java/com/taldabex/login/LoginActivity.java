/*
 * Login screen that checks the typed user name and password, then encrypts them together with
 * device info into one JSON parameter. It queues a login request whose reply comes back through
 * onResult or onError. A successful reply is parsed into a UserBean, stored locally with the
 * encrypted password, and leads to the main book screen. The QQ, WeChat and Weibo buttons hand the
 * login off to UMThirdpartLogin. onActivityResult logs in with credentials returned by the
 * register screen, closes after a successful bind, and forwards every other result to the share
 * SDK.
 */
package com.taldabex.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BookMainActivity;
import com.taldabex.leftmenu.AboutUsActivity;
import com.taldabex.thirdpart.login.RegisterActivity;
import com.taldabex.thirdpart.login.UMThirdpartLogin;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.WebActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements TaskEntity.OnResultListener {

    private ImageView backIv;
    private EditText nameEdit;
    private EditText passwordEdit;
    private Button loginBt;
    private ImageView loginQq;
    private ImageView loginWechat;
    private ImageView loginWeibo;
    private TextView tvAbout;
    private Button registerBt;
    private TextView forgetPassword;
    /**
     * Request code for the register screen; onActivityResult matches it to log in with the
     * credentials that screen returns.
     */
    private static final int REGISTER_CODE = 102;
    /**
     * Created lazily by the first showProgressDialog call and reused after that, so this activity
     * holds at most one dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     //隐藏掉标题栏,设定内容视图
        // Window features must be requested before setContentView or Android throws, so this call
        // has to stay ahead of the next line.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);
        // Views and listeners are wired here directly, while the base class hooks findView,
        // setListener and initData are left empty.
        initView();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        // Sets the application-wide close flag before finishing; the back icon only finishes and
        // does not set it.
        BaseApplication.getInstance().toClose = true;
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful bind from the third-party login closes this screen without sending a
        // request of its own.
        if (requestCode == UMThirdpartLogin.REQUEST_CODE_BIND && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == REGISTER_CODE && resultCode == Activity.RESULT_OK) {
            // An OK result with no data does nothing; otherwise the returned name and password go
            // through the same checks and request as a manual login.
            if (data != null) {
                String name = data.getStringExtra("name");
                String password = data.getStringExtra("password");
                loginUser(name, password);
            }
        } else {
            // Every other result, including the share SDK's own authorization returns, is passed
            // on so the third-party logins can complete.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {

        backIv = (ImageView) findViewById(R.id.iv_back);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        loginBt = (Button) findViewById(R.id.login_bt);
        loginQq = (ImageView) findViewById(R.id.login_qq);
        loginWechat = (ImageView) findViewById(R.id.login_wechat);
        loginWeibo = (ImageView) findViewById(R.id.login_weibo);
        tvAbout = (TextView) findViewById(R.id.tv_about1);
        registerBt = (Button) findViewById(R.id.register_bt);
        forgetPassword = (TextView) findViewById(R.id.forget_password);

        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                loginUser(name, password);
            }
        });

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        loginQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole third-party flow is handed to UMThirdpartLogin; the string is a
                // platform label passed along with the SHARE_MEDIA value.
                UMThirdpartLogin.getInstance().startLogin(LoginActivity.this, SHARE_MEDIA.QQ, "QQ");
            }
        });
        loginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMThirdpartLogin.getInstance().startLogin(LoginActivity.this, SHARE_MEDIA.WEIXIN, "Wechat");
            }
        });

        loginWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMThirdpartLogin.getInstance().startLogin(LoginActivity.this, SHARE_MEDIA.SINA, "Weibo");
            }
        });
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Started for a result so that a completed registration can log in straight away.
                startActivityForResult(intent, REGISTER_CODE);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "http://sso.bookshop.example/tofindbyemailpage");
                intent.putExtra("title", getString(R.string.find_back_password));
                startActivity(intent);
            }
        });


        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loginUser(String name, String password) {
        try {

            // Empty fields only show a toast, and no request is sent and no dialog appears until
            // both fields are non-empty.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, getString(R.string.please_enter_username), Toast.LENGTH_LONG).show();

            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, getString(R.string.please_enter_passport), Toast.LENGTH_LONG).show();

            } else {
                JSONObject loginObj = new JSONObject();
                loginObj.put("UserName", name);
                loginObj.put("Password", password);
                // Device info travels inside the same JSON, so the server receives it together
                // with the credentials.
                loginObj.put("deviceinfo", Utils2_1.getDeviceInfo());
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The whole JSON string is AES-encrypted and sent as the single form field named
                // json.
                String encryptStr = AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(loginObj.toString());
                BasicNameValuePair json = new BasicNameValuePair("json", encryptStr);
                param.add(json);
                // Queued at the head of HttpUtil's queue with TASK_ID1 so onResult can recognise
                // the reply; this activity listens for both the success and the error outcome.
                HttpUtil.AddTaskToQueueHead("http://books.bookshop.example/books/ebooks_mobile.zaction?command=login", param, BasicConfig.TASK_ID1, null, this);
                // The dialog appears only after queuing succeeds; an exception while building the
                // request is just printed, so neither a dialog nor a toast is shown.
                showProgressDialog(getString(R.string.logining));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Object result) {
        // The dialog is dismissed first so that it closes for every reply, including a null one
        // that returns early.
        dismissProgressDialog();
        if (result == null) {
            return;
        }
        TaskEntity entity = (TaskEntity) result;
        // Only the login task id is handled, and replies for any other task id are ignored.
        if (entity.taskId == BasicConfig.TASK_ID1) {
            // 登录
            if (entity.outObject != null) {
                try {
                    LoginParse parse = new LoginParse();
                    UserBean bean;
                    // Any host other than the final one uses the shorter parser, which reads just
                    // the user name and id.
                    if (!BasicConfig.IS_FINAL_HOST) {
                        bean = parse.parseData1((String) entity.outObject);
                    } else {
                        bean = parse.parseData((String) entity.outObject);
                    }


                    // A result of 1 means success; any other code shows the server's message in a
                    // toast.
                    if (bean.result == 1) {
                        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                        // The stored password is the field's current text, encrypted with the same
                        // key as the request, and it is kept apart from the token the server
                        // returned.
                        String encryptStr = AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(passwordEdit.getText().toString());
                        bean.password = encryptStr;
                        // The user record is saved before the reader root path is set up and the
                        // application task starts, and then the sign-in is reported to analytics
                        // by user id.
                        DBAdapter.getInstance(this).saveUserBeanData(bean);
                        ReaderUtil.initRootPath();
                        BaseApplication.getInstance().startTask();

                        //统计登录用户信息
                        MobclickAgent.onProfileSignIn(String.valueOf(bean.id));

                        //登陆成功
                        Intent intent = new Intent(LoginActivity.this, BookMainActivity.class);
                        startActivity(intent);
                        // Finishing drops the login screen from the back stack, so pressing back
                        // from the main screen does not return here.
                        finish();
                    } else {
                        Toast.makeText(this, bean.message, Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onError(Object result) {
        dismissProgressDialog();
        // Any request error shows one generic failure toast, and no server message is shown on
        // this path.
        Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
    }


    /**
     * 显示进度，加载框
     */
    public void showProgressDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The message is updated even when the dialog is already visible, so repeated calls change
        // the text without stacking dialogs.
        progressDialog.setMessage(title);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 去掉进度条
     */
    public void dismissProgressDialog() {
        // Does nothing if no dialog has been created yet.
        if (progressDialog != null)
            progressDialog.dismiss();

    }
}
