/*
 * Drives the account, settings, feedback and device screens under Robolectric against a server
 * started before every test, checking both what the screens show and what the server holds. The
 * account tests reach their screen by logging in through the login screen and the home drawer. The
 * feedback and device tests call AppTest.login and build their screen directly. Replies arrive
 * asynchronously, so each step waits with AppTest.runUntil on a visible condition. Server records
 * are read, and in one test altered, through AppTest.held.
 */
package com.taldabex.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookMainActivity;
import com.taldabex.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The account screen, the settings, and the user's feedback and devices. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

	/**
	 * Runs before every test; the tests assume the server holds accounts such as zhangsan and
	 * lisi.
	 */
	@Before
	public void startServer() {
		StandInServer.start();
	}

	/** Logs in on the login screen, then opens the account from the drawer of the home it opens. */
	private static AccountManagement accountOf(String name, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// The login screen finishes only after the server answers, so the home screen is looked up
		// only after this wait.
		AppTest.runUntil(login::isFinishing);
		BookMainActivity main = AppTest.opened(login);
		// On a logged-in home, tapping the drawer's login row opens the account screen.
		main.findViewById(R.id.rl_login).performClick();
		return filled(AppTest.opened(main));
	}

	/** Waits until the account's form shows the server's profile. */
	private static AccountManagement filled(AccountManagement account) {
		// The name label stays empty until the profile reply arrives, so a non-empty length marks
		// the form as loaded; without this wait the field assertions would race the reply.
		TextView userName = (TextView) account.findViewById(R.id.tv_name);
		AppTest.runUntil(() -> userName.length() > 0);
		return account;
	}

	/**
	 * Works for any TextView, so it reads EditText fields as well as labels.
	 */
	private static String field(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search over the server's users array by name.
	 */
	private static JSONObject heldUser(String name) {
		for (Object u : (JSONArray) AppTest.held("users")) {
			if (name.equals(((JSONObject) u).getString("name"))) {
				return (JSONObject) u;
			}
		}
		// Reached when no held user has the name; the callers here ask only for accounts they
		// logged in as.
		return null;
	}

	@Test
	public void editedFieldsAreSentAndReadBackOnReopening() {
		AccountManagement account = accountOf("zhangsan", "123456");
		// The real name shown before any edit comes from the server's profile for zhangsan.
		assertEquals("张三", field(account, R.id.user_realname));
		((EditText) account.findViewById(R.id.user_realname)).setText("张三丰");
		((EditText) account.findViewById(R.id.et_mobile)).setText("13900000009");
		account.findViewById(R.id.tv_commit).performClick();
		// Waiting for the success toast makes sure the save has finished before a new screen is
		// built.
		AppTest.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh screen reloads the profile from the server, so matching values prove the edits
		// were stored; the untouched email shows the save left other fields intact.
		AccountManagement again = filled(Robolectric.buildActivity(AccountManagement.class).setup().get());
		assertEquals("张三丰", field(again, R.id.user_realname));
		assertEquals("13900000009", field(again, R.id.et_mobile));
		assertEquals("zhangsan@example.com", field(again, R.id.user_email));
	}

	@Test
	public void anEditedTelephoneAndAddressAloneAreSentAndReadBackOnReopening() {
		// Only the telephone and address change here, so they must be sent even when the other
		// fields stay as loaded.
		AccountManagement account = accountOf("zhangsan", "123456");
		((EditText) account.findViewById(R.id.et_tel)).setText("010-62000009");
		((EditText) account.findViewById(R.id.et_address)).setText("北京市海淀区学院路9号");
		account.findViewById(R.id.tv_commit).performClick();
		AppTest.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		AccountManagement again = filled(Robolectric.buildActivity(AccountManagement.class).setup().get());
		assertEquals("010-62000009", field(again, R.id.et_tel));
		assertEquals("北京市海淀区学院路9号", field(again, R.id.et_address));
	}

	@Test
	public void unchangedFieldsAreNotSent() {
		AccountManagement account = accountOf("lisi", "abc123");
		account.findViewById(R.id.tv_commit).performClick();
		// Checked at once with no wait, because the refusal toast is already shown when the click
		// returns.
		assertEquals("信息未改动", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void croppedGalleryPictureIsStoredAsTheAvatar() {
		AccountManagement account = accountOf("lisi", "abc123");
		// Tapping the avatar opens a chooser dialog, and its gallery entry starts a pick request.
		account.findViewById(R.id.img_user_head).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pic_gallery).performClick();
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeding back a content URI as the pick result makes the screen start a crop request for
		// it.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries a 200x200 bitmap in the data extra, which the screen uploads as
		// the avatar.
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppTest.runUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String logo = heldUser("lisi").getString("logoFile");
		// Only the logo/lisi_ prefix is checked because the rest of the stored name varies; the
		// logged-in user's logoFile must then equal the server's value.
		assertTrue(logo, logo.startsWith("logo/lisi_"));
		assertEquals(logo, BaseApplication.getInstance().getLoginUserData().logoFile);
	}

	@Test
	public void storageChoiceIsKeptBySettings() {
		// With external storage unmounted, the screen is expected to start on device storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		main.findViewById(R.id.ll_setting).performClick();
		BookSettingsActivity settings = AppTest.opened(main);
		assertEquals("本机存储", field(settings, R.id.tv_storage));
		settings.findViewById(R.id.rl_storage).performClick();
		// Choosing storage first shows a confirmation; after the positive button a second dialog
		// with the storage list replaces it, which the wait on a changed latest dialog detects.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		// Item 1 is the storage card entry, as the label awaited next confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTest.runUntil(() -> "存储卡".equals(field(settings, R.id.tv_storage)));
		// A newly built settings screen must read the saved choice back.
		BookSettingsActivity again = Robolectric.buildActivity(BookSettingsActivity.class).setup().get();
		assertEquals("存储卡", field(again, R.id.tv_storage));
	}

	@Test
	public void emptyFeedbackIsRefusedAndSentFeedbackIsListedFirst() {
		AppTest.login("zhangsan", "10001");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		RecyclerView list = (RecyclerView) feedback.findViewById(R.id.iRecyclerView);
		// The list starts with the one feedback entry the server already holds.
		AppTest.runUntil(() -> list.getChildCount() == 1);
		// An empty text is refused with a toast, checked before any wait.
		feedback.findViewById(R.id.tv_commit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.tv_edit)).setText("书架能否按出版社分组？");
		feedback.findViewById(R.id.tv_commit).performClick();
		AppTest.runUntil(() -> list.getChildCount() == 2);
		// findViewById returns the first matching view, so finding the new text here shows the
		// entry is listed first.
		assertEquals("书架能否按出版社分组？", field(feedback, R.id.feed_back_content));
		// The server now holds two feedback entries: the earlier one and this one.
		assertEquals(2, ((JSONArray) AppTest.held("feedback")).size());
	}

	@Test
	public void aRefusedFeedbackListClosesTheRefreshHeader() {
		AppTest.login("zhangsan", "10001");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		RecyclerView list = (RecyclerView) feedback.findViewById(R.id.iRecyclerView);
		AppTest.runUntil(() -> list.getChildCount() == 1);
		ViewGroup frame = (ViewGroup) feedback.findViewById(R.id.refreshView);
		TextView header = (TextView) frame.getChildAt(0);   // the pull frame's header is its first child
		JSONArray users = AppTest.held("users");
		JSONObject zhangsan = heldUser("zhangsan");
		// Keeping the index lets the finally block put the user back at the same place in the
		// array.
		int at = users.indexOf(zhangsan);
		users.remove(at);   // the server no longer holds the account: it answers result 0
		try {
			AppTest.drag(frame, 0.2f, 600);   // a finger pulls the list down
			// The header switches to its refreshing text at once; the wait then checks that a
			// refused reply still returns it to the pull prompt.
			assertEquals("正在刷新...", header.getText().toString());
			AppTest.runUntil(() -> "下拉刷新".contentEquals(header.getText()));
		} finally {
			// Restored even when an assertion fails.
			users.add(at, zhangsan);
		}
	}

	@Test
	public void unbindingADeviceDisablesItOnTheServer() {
		AppTest.login("zhangsan", "10001");
		DeviceManagerActivity devices = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		RecyclerView list = (RecyclerView) devices.findViewById(R.id.iRecyclerView);
		// Waits until the device list has loaded from the server.
		AppTest.runUntil(() -> list.getChildCount() > 0);
		assertEquals("可用", field(devices, R.id.tv_state));
		// Unbinds the first row, the device that field found marked as available above.
		list.getChildAt(0).findViewById(R.id.tv_delete_bind).performClick();
		AppTest.runUntil(() -> "已解绑".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText()));
		// The held device must read DISABLE, so the new label reflects a server change and not
		// only a local one.
		JSONObject first = ((JSONArray) AppTest.held("devices")).getJSONObject(0);
		assertEquals("DISABLE", first.getString("status"));
	}
}
