package com.taldabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookMainActivity;
import com.taldabex.leftmenu.AboutUsActivity;
import com.taldabex.thirdpart.login.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void openLogin() {
		StandInServer.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void signIn(String name, String password) {
		((EditText) login.findViewById(R.id.name_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		signIn("zhangsan", "654321");
		AppTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login must start no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheHome() {
		signIn("lisi", "abc123");
		// The login screen finishes once it has started the home.
		AppTest.runUntil(() -> login.isFinishing());
		assertEquals("lisi", BaseApplication.getInstance().getLoginUserData().name);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(BookMainActivity.class.getName(), home.getComponent().getClassName());
	}

	private static void type(RegisterActivity register, int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	/** Hands the register screen's result back to the login screen, which logs the new user in. */
	private void registeredAs(RegisterActivity register, Intent opened, String name) {
		AppTest.runUntil(register::isFinishing);
		// Robolectric does not deliver the result on finish. It is passed to the login's
		// onActivityResult with the intent that opened the register screen.
		shadowOf(login).receiveResult(opened, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		AppTest.runUntil(() -> login.isFinishing());
		assertEquals(name, BaseApplication.getInstance().getLoginUserData().name);
	}

	@Test
	public void registeringByNameRefusesATakenNameThenLogsTheNewUserIn() {
		login.findViewById(R.id.register_bt).performClick();
		// Peeking leaves the intent for AppTest.opened and keeps it for registeredAs.
		Intent opened = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = AppTest.opened(login);
		type(register, R.id.name_edit, "lisi");
		type(register, R.id.password_edit, "wangwu1");
		type(register, R.id.comfirm_password_edit, "wangwu1");
		type(register, R.id.email_edit, "wangwu@example.com");
		register.findViewById(R.id.tv_register).performClick();
		AppTest.runUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

		// Only the name changes after the refusal; the other fields stay as typed.
		type(register, R.id.name_edit, "wangwu");
		register.findViewById(R.id.tv_register).performClick();
		registeredAs(register, opened, "wangwu");
	}

	@Test
	public void registeringWithAOneLetterAddressOnASubdomainLogsTheNewUserIn() {
		login.findViewById(R.id.register_bt).performClick();
		Intent opened = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = AppTest.opened(login);
		type(register, R.id.name_edit, "zhaoliu");
		type(register, R.id.password_edit, "zhaoliu1");
		type(register, R.id.comfirm_password_edit, "zhaoliu1");
		// One letter before the @ and a domain with a subdomain.
		type(register, R.id.email_edit, "z@mail.example.com");
		register.findViewById(R.id.tv_register).performClick();
		registeredAs(register, opened, "zhaoliu");
	}

	@Test
	public void registeringByPhoneRefusesAWrongSmsCodeThenLogsTheNewUserIn() {
		login.findViewById(R.id.register_bt).performClick();
		Intent opened = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = AppTest.opened(login);
		register.findViewById(R.id.rl_phone_register).performClick();
		type(register, R.id.phone_register_edit, "13912345678");
		register.findViewById(R.id.tv_getcode).performClick();
		// The code exists only after the server handles the request, so the test waits for it.
		AppTest.runUntil(() -> StandInServer.smsCode("13912345678") != null);
		String code = StandInServer.smsCode("13912345678");
		// This picks a code that cannot equal the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(register, R.id.phone_check_code_edit, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.phone_password_edit, "phone123");
		register.findViewById(R.id.phone_register).performClick();
		AppTest.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.phone_check_code_edit, code);
		register.findViewById(R.id.phone_register).performClick();
		// A phone registration takes the number as its user name.
		registeredAs(register, opened, "13912345678");
	}

	@Test
	public void thirdPartyLoginWithNoPlatformAppSaysSoAndSendsNothing() {
		login.findViewById(R.id.login_wechat).performClick();
		assertEquals("您还没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
		// Gives the dialog shown during the attempt time to close before the checks.
		AppTest.runFor(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		login.findViewById(R.id.tv_about1).performClick();
		AboutUsActivity about = AppTest.opened(login);
		assertEquals("版本V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
