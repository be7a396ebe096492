package com.taldabex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elnelio.AppTest;
import com.taltevel.common.http.TaskEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageRequestTest {
	private TaskEntity answer;
	private boolean onMainThread;

	@Test
	public void catalogueBlocksComeBackWithAtMostNumBooksEach() throws Exception {
		StandInServer.start();
		HomePageRequest.sendRequest("2", "zhangsan", 3, new TaskEntity.OnResultListener() {
			@Override
			public void onResult(Object result) {
				answer = (TaskEntity) result;
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			}

			@Override
			public void onError(Object result) {
			}
		});
		AppTest.runUntil(() -> answer != null);
		assertTrue(onMainThread);
		assertEquals(3, answer.taskId);
		JSONObject reply = new JSONObject((String) answer.outObject);
		assertEquals("1", reply.getString("result"));
		JSONArray blocks = reply.getJSONArray("catalogInfo");
		assertTrue(blocks.length() > 1);
		for (int i = 0; i < blocks.length(); i++) {
			int books = blocks.getJSONObject(i).getJSONArray("goodsInfo").length();
			assertTrue(books > 0 && books <= 2);
		}
	}
}
