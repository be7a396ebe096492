/*
 * Hosts the login and registration panels in one screen and switches between them through messages
 * posted to mHandler, which LoginBuild and RegisterBuild receive when they are constructed.
 * findView creates both builders and asks the login one to show its panel. A SHOW_LOGIN message
 * carrying a RegisterBuild.LoginBean hides registration and passes that bean to
 * loginBuild.audioLogin, and FINISH closes the activity.
 */
package com.elnelio.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnelio.BaseActivity;
import com.elnelio.shucheng.R;

public class LoginActivity extends BaseActivity {

	// 显示注册界面的消息
	public static final int SHOW_REGIST = 1;
	// 显示登录界面的消息
	public static final int SHOW_LOGIN = 2;
	public static final int FINISH = 3;

	private LoginBuild loginBuild;
	private RegisterBuild registerBuild;
	// 登录布局
	private RelativeLayout loginLayout;
	// 注册布局
	private LinearLayout registLayout;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 如果是注册界面则显示注册界面
			case SHOW_REGIST:
				try {
					registLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 如果是登录界面则显示登录界面
			case SHOW_LOGIN:
				// SHOW_REGIST only makes the registration panel visible without hiding login,
				// while this branch hides registration before showing login.
				try {
					registLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					if (msg.obj != null) {
						RegisterBuild.LoginBean bean = (RegisterBuild.LoginBean) msg.obj;
						loginBuild.audioLogin(bean);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FINISH:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginactivity_layout);
	}

	@Override
	protected void findView() {
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		registLayout = (LinearLayout) findViewById(R.id.regist_layout);
		loginBuild = new LoginBuild(this, loginLayout, mHandler);
		registerBuild = new RegisterBuild(this, registLayout, mHandler);
		// 默认是显示登录界面
		loginBuild.showLogin();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
	}

	/**
	 * Back closes the screen only when the seting_back view is absent or currently shown;
	 * otherwise the press is ignored.
	 */
	@Override
	public void onBackPressed() {
		View mSetingView = findViewById(R.id.seting_back);
		if (mSetingView == null || mSetingView.isShown())
			finish();

	}

}
