package com.taltevel.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elnelio.AppTest;
import com.elnelio.BasicConfig;
import com.elnelio.parse.SyncResultParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private TaskEntity result;
	private TaskEntity error;
	/**
	 * Records whether the listener was called on the main looper.
	 */
	private boolean onMainThread;
	private final TaskEntity.OnResultListener listener = new TaskEntity.OnResultListener() {
		@Override
		public void onResult(Object r) {
			result = (TaskEntity) r;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onError(Object r) {
			error = (TaskEntity) r;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	};

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void postedFormIsAnsweredThroughTheParserOnTheMainThread() throws Exception {
		JSONObject body = new JSONObject().put("UserName", "nobody").put("Mac", "m1")
				.put("deviceinfo", Utils2_1.getDeviceInfo());
		List<NameValuePair> params = Collections.<NameValuePair>singletonList(new BasicNameValuePair("json",
				AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(body.toString())));
		// Task id 8 must come back on the result.
		HttpUtil.AddTaskToQueueHead(BasicConfig.UNBINDDEVICES_URL, params, 8, new SyncResultParse(), listener);
		AppTest.runUntil(() -> result != null || error != null);
		assertEquals(8, result.taskId);
		// the server decrypted the form and found no such user; SyncResultParse hands on its message
		assertEquals("用户不存在", result.outObject);
		// The answer reaches the listener on the main thread, not on the worker.
		assertTrue(onMainThread);
	}

	@Test
	public void urlOnlyCallIsAGetWhoseRawAnswerIsHandedOn() throws Exception {
		// PageSize 10000 from index 0 asks for the whole shelf in one page.
		JSONObject query = new JSONObject().put("UserName", "zhangsan").put("PageSize", 10000).put("PageIndex", 0)
				.put("deviceinfo", Utils2_1.getDeviceInfo());
		// The JSON is URL-encoded into the query. With a null parser the raw answer string is
		// handed on, and "shelf" comes back as entityObject.
		HttpUtil.AddTaskToQueueHeadWithObject(BasicConfig.SIMULTUSERRBOOKS_URL + "&json="
				+ URLEncoder.encode(query.toString(), "UTF-8"), 1, null, listener, "shelf");
		AppTest.runUntil(() -> result != null || error != null);
		assertEquals("shelf", result.entityObject);
		assertTrue(((String) result.outObject).contains("内科学"));
	}

	@Test
	public void unreachableHostEndsInOnErrorWithTheErrorMessage() {
		// Task id 3 to an unreachable host. The failure must reach onError carrying an ErrorMsg.
		HttpUtil.AddTaskToQueueHead("http://unreachable.example/books", 3, null, listener);
		AppTest.runUntil(() -> result != null || error != null);
		assertEquals(3, error.taskId);
		assertTrue(error.outObject instanceof ErrorMsg);
		assertTrue(onMainThread);
	}
}
