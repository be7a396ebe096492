package com.taldabex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elnelio.AppTest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.taldabex.bean.SearchGoodsListParams;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The old shop's requests: BookShopUtil.sendToServer over the xUtils 2 replacement. */
@RunWith(RobolectricTestRunner.class)
public class BookShopUtilTest {
	/**
	 * Set by the callback. Either one being non-null ends the wait.
	 */
	private String answer;
	private String failure;
	private final RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			answer = responseInfo.result;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			failure = msg;
		}
	};

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void postedSearchIsAnsweredWithTheMatchingBooks() {
		SearchGoodsListParams params = new SearchGoodsListParams();
		params.setSearchWord("外科");
		params.setPageIndex("0");
		// Index and size go as strings, as the params take them; this asks for the first page of
		// up to 5 books.
		params.setPageSize("5");
		params.setDeviceInfo(BookShopUtil.getDeviceInfo());
		// The params travel as one form field, "json", holding their JSON text.
		BookShopUtil.sendToServer("http://shop.example/books/mobile.zaction?command=searchGoodsList",
				new BasicNameValuePair("json", JSON.toJSONString(params)), callBack);
		AppTest.runUntil(() -> answer != null || failure != null);
		// The answer is the message, so a failing assert shows what came back.
		assertTrue(answer, answer.contains("外科学"));
		assertFalse(answer, answer.contains("内科学"));
	}
}
