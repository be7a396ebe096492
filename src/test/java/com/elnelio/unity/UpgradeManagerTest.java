/*
 * Opens BookMainActivity, which makes the upgrade check against StandInServer, and watches for the
 * offer dialog. On the first open no dialog appears within a second. The test then raises the
 * version that the server holds and opens the home screen again, expecting a dialog whose message
 * is the held log text.
 */
package com.elnelio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnelio.AppTest;
import com.taldabex.activity.BookMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The upgrade check that the home screen makes when it opens. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

	private static void openHome() {
		// An ACTION_MAIN intent starts the home screen the way a launcher would.
		Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Test
	public void onlyANewerVersionOnTheServerIsOffered() {
		StandInServer.start();
		openHome();
		AppTest.runFor(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The server's held app record is changed in place, so the next check sees the higher
		// version.
		JSONObject latest = AppTest.held("app");
		latest.put("versionName", "1.1");
		latest.put("versionCode", 2);
		openHome();
		AppTest.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(latest.getString("log"), shadowOf(offer).getMessage().toString());
	}
}
