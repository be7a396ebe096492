/*
 * Handles one request for either the recommended or the special-price book grid, chosen by
 * dataType. A successful reply whose result field is "1" is bound to the GridView. Either outcome
 * then dismisses the shared progress dialog, and a failure also shows a network error message.
 */
package com.taldabex.server.callback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookIndexAdapter;
import com.taldabex.adapter.BookSpecialPriceAdapter;
import com.taldabex.bean.IndexRecommendListResult;
import com.taldabex.bean.Type;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.utils.BookShopUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class RecommendAndSpecialCallBack extends RequestCallBack<String> {

	private GridView mGridView;
	private BookIndexAdapter bookIndexAdapter;
	private BookSpecialPriceAdapter bookSpecialPriceAdapter;
	private List<Type> recommentList;
	private List<Type> specialList;
	/**
	 * Only "recommend" and "special" bind data; any other value leaves the grid untouched.
	 */
	private String dataType;
	private Context mContext;
	@SuppressWarnings("unused")
	private boolean isClearList;
	@SuppressWarnings("unused")
	private boolean isRefreshing;
	
	private CustomProgressDialog progressDialog;
	
	public RecommendAndSpecialCallBack(String dataType,GridView mGridView,Context context,boolean isClearList,boolean isRefreshing,CustomProgressDialog progressDialog){
		this.dataType = dataType;
		this.mGridView = mGridView;
		this.mContext = context;
		this.isClearList = isClearList;
		this.isRefreshing = isRefreshing;
		this.progressDialog = progressDialog;
	}
	
	
	@Override
	public void onFailure(HttpException error, String msg) {
		stopProgressDialog();
		BookShopUtil.messageDialog(mContext, "网络连接异常，请确认", false);
		Log.d("recommend_special_error",msg);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Log.d("recommend_special_result",responseInfo.result);		
		IndexRecommendListResult resultBean = JSON.toJavaObject(JSON.parseObject(responseInfo.result), IndexRecommendListResult.class);
		// Replies whose result is not "1" bind nothing, but the dialog is still dismissed below.
		if("1".equals(resultBean.getResult())){
			blindData(resultBean);
		}
		// This runs after binding so the special-price adapter receives the dialog before the
		// field is nulled.
		stopProgressDialog();
	}
	
	/**
	 * The first non-empty list creates an adapter and attaches it to the grid; later successes on
	 * the same callback only notify the existing adapter. Null or empty lists leave the grid as it
	 * is.
	 */
	private void blindData(IndexRecommendListResult resultBean){
		if("recommend".equals(dataType)){
			recommentList = resultBean.getRecommentList();			
			if(recommentList != null && recommentList.size() != 0){
				if(bookIndexAdapter == null){
					bookIndexAdapter = new BookIndexAdapter(recommentList,mContext);
					mGridView.setAdapter(bookIndexAdapter);
				}else{
					bookIndexAdapter.notifyDataSetChanged();
				}
			}
		}else if("special".equals(dataType)){
			specialList = resultBean.getSpecialList();
			if(specialList != null && specialList.size() != 0 ){
				if(bookSpecialPriceAdapter == null){
					// The context must be an Activity here, or the cast throws.
					bookSpecialPriceAdapter = new BookSpecialPriceAdapter(specialList,(Activity)mContext,progressDialog);
					mGridView.setAdapter(bookSpecialPriceAdapter);
				}else{
					bookSpecialPriceAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/*
	 * 停止进度条对话框
	 */
	private void stopProgressDialog() {
		 // Nulling the field makes repeat calls from onSuccess or onFailure dismiss the dialog
		 // only once.
		 if (progressDialog != null) {
			 progressDialog.dismiss();
			 progressDialog = null;
		 }
    }

}
