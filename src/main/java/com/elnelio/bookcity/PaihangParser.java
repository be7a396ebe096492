/*
 * Turns the category-list response, a JSON array of objects, into PaiHangBean items, reading cId
 * and cname when present.
 */
package com.elnelio.bookcity;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaihangParser {
	private static PaihangParser instance;
	protected PaihangParser(){
		
	}
	/**
	 * Creates the shared instance on first use; synchronized so that concurrent first calls get
	 * the same object.
	 */
	public static synchronized PaihangParser getInstance(){
		if(instance == null){
			instance = new PaihangParser();
		}
		return instance;
	}
	public static String TAG_CID = "cId";
	public static String TAG_CNAME = "cname";
	/**
	 * A bean with missing keys is still added. On a JSONException the items parsed so far are
	 * returned, so a malformed body yields an empty or partial list.
	 */
	public ArrayList<PaiHangBean> parsePaohangBean(Object obj){
		ArrayList<PaiHangBean> list = new ArrayList<PaiHangBean>();
		try {
			JSONArray jsonsArray = new JSONArray((String) obj) ;
			for (int i = 0; i < jsonsArray.length(); i++) {
				JSONObject jObject = (JSONObject)jsonsArray.opt(i);
				PaiHangBean bean = new PaiHangBean();
				if(jObject.has(TAG_CID)){
					bean.cId = jObject.getString(TAG_CID);
				}
				if(jObject.has(TAG_CNAME)){
					bean.cName = jObject.getString(TAG_CNAME);
				}
				list.add(bean);
				Log.d("devtag", String.valueOf(bean.cName));
			}	
			return  list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
		
	}
}
