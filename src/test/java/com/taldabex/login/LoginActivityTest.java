package com.taldabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheHome() {
		signIn("lisi", "abc123");
		AppTest.runUntil(() -> login.isFinishing());
		assertEquals("lisi", BaseApplication.getInstance().getLoginUserData().name);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(BookMainActivity.class.getName(), home.getComponent().getClassName());
	}
}
