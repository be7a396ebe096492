/*
 * Turns a JSON array string of category objects into a list of LeibieBean, copying bookTypeId and
 * bookTypeName when present, through one shared, lazily created instance.
 */
package com.elnelio.bookcity;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeiBieParser {

	
	
	
	public static String TAG_CID="bookTypeId";
	public static String TAG_CNAME="bookTypeName";
	
	  private static LeiBieParser instance = null;     
	    protected LeiBieParser() {             }       
	    /**
	     * Synchronized so that concurrent first calls cannot create two instances.
	     */
	    public synchronized static LeiBieParser getInstance() {           
	    	  if (instance == null) {               
	    		  instance = new LeiBieParser();           
	    	  }           
	    	  return instance;       
	    	  }

	
	/**
	 * The argument must be a String holding a JSON array. On a JSONException the items parsed so
	 * far are still returned, and an object without one of the keys leaves that field null.
	 */
	public ArrayList<LeibieBean> parseLeibieBean(Object obj) {
		ArrayList<LeibieBean> LeibieBeanList = new ArrayList<LeibieBean>();
		LeibieBean LeibieBean;
		try {
			org.json.JSONArray jsonsArray = new org.json.JSONArray((String) obj);
			for (int i = 0; i < jsonsArray.length(); i++) {
				JSONObject jsonsObject = (JSONObject) jsonsArray.opt(i);
				LeibieBean = new LeibieBean();
				if(jsonsObject.has(TAG_CID)){
					LeibieBean.cId = jsonsObject.getString(TAG_CID);
				}
				if(jsonsObject.has(TAG_CNAME)){
					LeibieBean.cName = jsonsObject.getString(TAG_CNAME);
				}
				LeibieBeanList.add(LeibieBean);
				Log.d("leibie", String.valueOf(LeibieBean.cName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return LeibieBeanList;
	}
}
