/*
 * Drives the old shelf screen (MainActivity) against StandInServer. One test checks that
 * destroying the shelf uploads a client-use log for the logged-in user. The other downloads a
 * cloud book while the server sends only its first 1024 bytes, then pauses it, restarts the
 * activity and resumes it. The test and the server share two system properties: the test sets
 * standin.hold, and the server leaves the Range header it received in standin.range.
 */
package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The old shelf: a cloud book downloaded, paused, and resumed after leaving the shelf. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs after every test, including one that fails before its own clear, because system
	 * properties outlive a test in this JVM and a leftover hold would stall later downloads.
	 */
	@After
	public void releaseDownloads() {
		System.clearProperty("standin.hold");
	}

	@Test
	public void leavingTheShelfSendsTheClientUseLog() {
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		// destroy() runs the shelf's teardown, which leads to the uploadClientUseInfo request;
		// runUntil waits until a record carrying this user name reaches the server.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		AppTest.runUntil(() -> AppTest.logs("uploadClientUseInfo").stream()
				.anyMatch(info -> "zhangsan".equals(info.getString("UserName"))));
	}

	@Test
	public void pausedDownloadResumesFromItsPartialFileAfterLeavingTheShelf() {
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The app sees a connected Wi-Fi network; openBook in ReaderWidgetsTest sets up the same
		// network before its downloads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the server sends the first KB of a download, the rest once the hold is cleared
		System.setProperty("standin.hold", "1024");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity shelf = controller.get();
		shelf.findViewById(R.id.im_cloud).performClick();
		// The cloud list fills only once the server answers, so the wait polls until the cell
		// exists and is visible.
		AppTest.runUntil(() -> cell(shelf) != null && cell(shelf).getVisibility() == View.VISIBLE);
		cell(shelf).findViewById(R.id.rl_cloud).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File zip = new File(ReaderUtil.rootPath, "1001.zip");
		// Exactly the held 1024 bytes are on disk and the button reads 暂停, so the download is
		// running but stalled at the hold.
		AppTest.runUntil(() -> zip.length() == 1024 && "暂停".equals(button(shelf)));

		cell(shelf).findViewById(R.id.swich_bt1).performClick();
		// The pause is clicked before the hold is lifted, so the file cannot grow far past the
		// first KB first; partial records whatever length the file had once the button turned back
		// to 开始.
		System.clearProperty("standin.hold");
		AppTest.runUntil(() -> "开始".equals(button(shelf)));
		long partial = zip.length();

		// The old cell view is kept so that the wait below can tell when the restart has rebuilt
		// the list.
		View paused = cell(shelf);
		// A full stop and restart of the shelf; the rebuilt cell must still show 开始, so the paused
		// state survives.
		controller.pause().stop().restart().resume();
		AppTest.runUntil(() -> cell(shelf) != paused);
		assertEquals("开始", button(shelf));

		cell(shelf).findViewById(R.id.swich_bt1).performClick();
		AppTest.runUntil(() -> cell(shelf).findViewById(R.id.book_img1).isClickable());
		// The resumed request must ask for the rest of the file, e.g. a 1024-byte partial file
		// gives bytes=1024-.
		assertEquals("bytes=" + partial + "-", System.getProperty("standin.range"));
		assertEquals(3, DBAdapter.getInstance(shelf).getBookBeanData("1001").downstatus);
		cell(shelf).findViewById(R.id.book_img1).performClick();
		Intent open = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("bookId"));
	}

	/** The cloud shelf's second cell: 内科学 (1001), after the newer trial of 1005. */
	private static View cell(MainActivity shelf) {
		ListView grid = (ListView) shelf.findViewById(R.id.lv_cloud_grid);
		// Returns null while the list has no rows, so the runUntil calls can poll before the
		// server has answered.
		return grid.getChildCount() == 0 ? null
				: ((ViewGroup) grid.getChildAt(0).findViewById(R.id.child_layout)).getChildAt(1);
	}

	private static String button(MainActivity shelf) {
		// Callers may use this only once a cell exists, because cell() returns null before then.
		return ((TextView) cell(shelf).findViewById(R.id.swich_bt1)).getText().toString();
	}
}
