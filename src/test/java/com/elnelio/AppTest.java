package com.elnelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.taldabex.login.UserBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * What the tests share: running the main looper while the app's background work answers, and a
 * logged-in user as the login screen saves it.
 */
public final class AppTest {

	/** Runs the main looper, its clock moving with real time, until done holds (10 s at most). */
	public static void runUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		runUntil(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Logs in a user of the stand-in server's data as the login screen does: saves it and sets the
	 * books' folder (the id is the ticket).
	 */
	public static UserBean login(String name, String id) {
		UserBean user = new UserBean();
		user.name = name;
		user.id = id;
		user.ticket = id;
		user.result = 1;
		DBAdapter.getInstance(BaseApplication.getInstance()).saveUserBeanData(user);
		ReaderUtil.initRootPath();
		return user;
	}

	/** Opens the activity that from started last, with the intent it built. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Points the app's proxy at a port where nothing listens, so its requests fail; returns the
	 * proxy port to set back.
	 */
	public static String failNetwork() throws IOException {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		return port;
	}

	/** A finger dragging view from the given fraction of its height by dy pixels, as to pull a list. */
	public static void drag(View view, float from, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * from;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A part of the stand-in server's data as it holds it now (users, orders, app, ...). */
	@SuppressWarnings("unchecked")
	public static <T> T held(String name) {
		try {
			Field data = StandInServer.class.getDeclaredField("data");
			data.setAccessible(true);
			Object set = data.get(null);
			Field part = set.getClass().getDeclaredField(name);
			part.setAccessible(true);
			return (T) part.get(set);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records of the logs of that command that the server holds. */
	public static List<JSONObject> logs(String command) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject log : new ArrayList<JSONObject>(AppTest.<List<JSONObject>>held("logs"))) {
			if (command.equals(log.getString("command"))) {
				records.add(log.getJSONArray("infos").getJSONObject(0));
			}
		}
		return records;
	}
}
