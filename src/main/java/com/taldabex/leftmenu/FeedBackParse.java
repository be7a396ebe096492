/*
 * Turns the feedback-list response string into a List of FeedBackBean for FeedBackActivity through
 * ParseInfo.parseInBackgroud. A result of 0 returns the server's message string instead.
 * parseJsonArray maps each entry's fields and recurses into replies, so replies become nested
 * lists. On any exception the stack trace is printed and the list built so far, or null, is
 * returned.
 */
package com.taldabex.leftmenu;

import android.text.TextUtils;

import com.taldabex.bean.FeedBackBean;
import com.elnelio.BasicConfig;
import com.taltevel.common.http.ParseInfo;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈解析
 *
 */
public class FeedBackParse implements ParseInfo
{

	@Override
	public Object parseInBackgroud(Object obj)
	{
		List<FeedBackBean> list = null;
		try
		{
			String json = (String)obj;
			Logg.d("FeedBackParse", json);

			JSONObject jobj = new JSONObject(json);
			String jsonArray = null;
			if (BasicConfig.IS_FINAL_HOST)
			{
				if (jobj.getInt("result") == 0)
				{
					return jobj.optString("message");
				}
				// The List field holds the array as text, which parseJsonArray parses.
				jsonArray = jobj.getString("List");
				list = new ArrayList<>();
			}
			list.addAll(parseJsonArray(jsonArray));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析jsonArray
	 */
	public List<FeedBackBean> parseJsonArray(String jsonArray)
			throws JSONException
	{
		List<FeedBackBean> list = new ArrayList<FeedBackBean>();

		// Null or empty text gives an empty list, which also ends the recursion for entries
		// without replies.
		if (!TextUtils.isEmpty(jsonArray))
		{
			JSONArray ja = new JSONArray(jsonArray);
			if (ja.length() > 0)
			{
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject jo = ja.getJSONObject(i);
					FeedBackBean item = new FeedBackBean();
					// Keys that are missing leave the bean's defaults unchanged.
					if (jo.has("content"))
					{
						item.content = jo.optString("content");
					}
					if (jo.has("adduser"))
					{
						item.userName = jo.optString("adduser");
					}
					if (jo.has("addtime"))
					{
						item.time = jo.optString("addtime");
					}
					if (jo.has("replycount"))
					{
						item.replyCount = jo.optInt("replycount");
					}
					if (jo.has("reply"))
					{
						// Reply text is parsed by the same method, so an entry with two replies
						// gets a replyList of size 2, each with its own nested replies.
						String reply = jo.optString("reply");
						item.replyList = new ArrayList<FeedBackBean>();
						item.replyList.addAll(parseJsonArray(reply));
					}

					list.add(item);
				}
			}
		}

		return list;
	}

}
