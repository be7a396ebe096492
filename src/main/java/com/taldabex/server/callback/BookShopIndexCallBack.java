/*
 * Handles the response for the bookshop index image player. On success it parses the JSON body
 * with fastjson into IndexPageImagePlayerResult and installs a new ImageAdapter over its image
 * list on the gallery. On failure it only logs, so the gallery keeps whatever adapter it had.
 */
package com.taldabex.server.callback;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.ImageAdapter;
import com.taldabex.bean.IndexPageImagePlayerResult;
import com.taldabex.custom.view.GuideGallery;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class BookShopIndexCallBack extends RequestCallBack<String> {

	private IndexPageImagePlayerResult bookShopImagePlayer;
	private GuideGallery imagesGa;
	private Context context;
	private ImageAdapter imageAdapter;
	
	public BookShopIndexCallBack(GuideGallery imagesGa,Context context){
		this.imagesGa = imagesGa;
		this.context = context;
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d("error",msg);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Log.d("index_result",responseInfo.result);
		// The whole body is parsed as one JSON object before being mapped to the result type.
		bookShopImagePlayer = JSON.toJavaObject(JSON.parseObject(responseInfo.result), IndexPageImagePlayerResult.class);
		// Each success builds a fresh adapter, replacing the previous one.
		imageAdapter = new ImageAdapter(bookShopImagePlayer.getImageInfoList(), context);
		imagesGa.setAdapter(imageAdapter);
	}

}
