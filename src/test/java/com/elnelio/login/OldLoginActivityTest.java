/*
 * Drives the older LoginActivity through its login, registration and password-change forms against
 * StandInServer, which startServer starts before each test. Each test fills EditTexts with type
 * and presses the form's button. It then waits with AppTest.runUntil for a toast or for the
 * activity to finish, and reads the outcome from BaseApplication's login data. signIn builds a
 * fresh LoginActivity on every call, so one test can try several logins in a row.
 */
package com.elnelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The old login screen (com.elnelio.login): login, register, change password. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void emptyPasswordIsAskedForAndNothingIsSent() {
		// signIn presses login without waiting, so this toast must already be showing when it is
		// read.
		signIn("zhangsan", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// no 登录中 progress: no login request went out
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registeredUserIsLoggedIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout).findViewById(R.id.regist_bt).performClick();
		View form = login.findViewById(R.id.regist_layout);
		// Waits until the registration form is shown before typing into it.
		AppTest.runUntil(form::isShown);
		type(form, R.id.name, "wangwu");
		type(form, R.id.email, "wangwu@example.com");
		type(form, R.id.tel, "13800000009");
		type(form, R.id.password, "ww2024");
		type(form, R.id.repassword, "ww2024");
		form.findViewById(R.id.male_cbox).performClick();
		form.findViewById(R.id.regist_bt).performClick();
		// Success is judged by the activity finishing itself; after that the registered name is
		// the current login.
		AppTest.runUntil(login::isFinishing);
		assertEquals("wangwu", BaseApplication.getInstance().getLoginUserData().name);
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() {
		// A password change starts from a logged-in user.
		AppTest.login("lisi", "10002");
		LoginActivity settings = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settings.findViewById(R.id.change_password).performClick();
		// Robolectric does not launch started activities itself, so the intent LoginActivity
		// started is used to build ChagePassWordActivity.
		Activity change = Robolectric.buildActivity(ChagePassWordActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		View form = change.getWindow().getDecorView();
		type(form, R.id.name_edit, "lisi");
		type(form, R.id.oldmima_edit, "abc123");
		type(form, R.id.newmima_edit, "abc456");
		type(form, R.id.renewmima_edit, "abc456");
		change.findViewById(R.id.ok_bt).performClick();
		AppTest.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logging out here lets the failed attempt below be checked against a null login.
		settings.findViewById(R.id.rl_unlogin).performClick();

		LoginActivity old = signIn("lisi", "abc123");
		AppTest.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		assertNull(BaseApplication.getInstance().getLoginUserData());
		LoginActivity login = signIn("lisi", "abc456");
		AppTest.runUntil(login::isFinishing);
		assertEquals("lisi", BaseApplication.getInstance().getLoginUserData().name);
	}

	/**
	 * Builds a new LoginActivity, fills the name and password fields inside its login layout and
	 * presses login without waiting; callers wait for the outcome themselves.
	 */
	private static LoginActivity signIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View form = login.findViewById(R.id.login_layout);
		type(form, R.id.name_edit, name);
		type(form, R.id.mima_edit, password);
		form.findViewById(R.id.login_bt).performClick();
		return login;
	}

	/**
	 * Looks the EditText up inside the given form view, so the same id in another layout of the
	 * screen is not the one filled.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}
}
