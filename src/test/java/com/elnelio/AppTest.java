package com.elnelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.taldabex.login.UserBean;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}
