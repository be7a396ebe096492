/*
 * Shows the shop's catalog as three stacked grids of category tiers, where an entry's tier is set
 * by the length of its inner code. getSyncCatalogList with no code loads the whole tree. It fills
 * tier one and the children of tier one's first entry, and caches the full list. A tier-one click
 * rebuilds tier two from that cache without a request. A non-leaf tier-two click requests that
 * code's children for tier three, and leaf cells open the goods list. The isClearList flags and
 * isRefresh are set before each request and read when the response arrives, so they must be set
 * first.
 */
package com.taldabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.activity.BookShopCatalogGoodsListActivity;
import com.taldabex.adapter.BookShopClassifyAdapter;
import com.taldabex.bean.CatalogInfo;
import com.taldabex.bean.SyncCatalogParams;
import com.taldabex.bean.SyncCatalogResult;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.GridLinearLayout;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopClassifyFragment extends BaseFragment {

	// 栏目分类
	private BookShopClassifyAdapter adapter1;
	private BookShopClassifyAdapter adapter2;
	private BookShopClassifyAdapter adapter3;

	private GridLinearLayout classify1;
	private GridLinearLayout classify2;
	private GridLinearLayout classify3;
	private RefreshableView refreshableView;
	private GridView refreshText;
	private CustomProgressDialog progressDialog;
	/**
	 * Read in onSuccess to decide which tier lists the response clears. Pull-to-refresh sets all
	 * three true; a non-leaf tier-two click sets all three false.
	 */
	private boolean isClearList1 = true;
	private boolean isClearList2 = true;
	private boolean isClearList3 = true;
	/**
	 * When true, the response handler (success or failure) ends the pull-to-refresh animation.
	 */
	private boolean isRefresh = false;
	/**
	 * Exact inner code lengths that mark tiers one, two and three; each tier's code is six
	 * characters longer than its parent's.
	 */
	private int firstCatalogLength = 0;
	private int secondCatalogLength = 0;
	private int threeCatalogLength = 0;
	/**
	 * Full flat list from the last whole-tree sync, scanned by tier-one clicks; it stays null
	 * until a whole-tree sync succeeds.
	 */
	private List<CatalogInfo> catalogInfoList;
	private List<CatalogInfo> classifyList1 = new ArrayList<CatalogInfo>();
	private List<CatalogInfo> classifyList2 = new ArrayList<CatalogInfo>();
	private List<CatalogInfo> classifyList3 = new ArrayList<CatalogInfo>();
	/**
	 * Used by supplyList to pad each list to whole rows; the string resource must parse to a
	 * positive integer, or parseInt or the modulo in supplyList throws.
	 */
	private int gridViewNumColumns;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_classify, container, false);
		gridViewNumColumns = Integer.parseInt(getResources().getString(R.string.classifyNumColumn));
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshView);
		// Example: for site "33" a tier-one code has 12 characters, its tier-two children 18 and
		// their tier-three children 24; other sites use 6, 12 and 18.
		if("33".equals(BookShopConstants.BOOKSHOP_SITEID)){
			this.firstCatalogLength = 12;
			this.secondCatalogLength = 18;
			this.threeCatalogLength = 24;
		}else{
			this.firstCatalogLength = 6;
			this.secondCatalogLength = 12;
			this.threeCatalogLength = 18;
		}
		classify1 = (GridLinearLayout) view.findViewById(R.id.classify1);
		classify2 = (GridLinearLayout) view.findViewById(R.id.classify2);
		classify3 = (GridLinearLayout) view.findViewById(R.id.classify3);
		adapter1 = new BookShopClassifyAdapter(classifyList1, getActivity(), false,true);
		adapter2 = new BookShopClassifyAdapter(classifyList2, getActivity(), false,false);
		adapter3 = new BookShopClassifyAdapter(classifyList3, getActivity(), false,false);
		classify1.setAdapter(adapter1);
		classify2.setAdapter(adapter2);
		classify3.setAdapter(adapter3);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh resets to the first tier-one cell and clears every tier, then asks for
				// the whole tree again, as on first load.
				isClearList1 = true;
				isClearList2 = true;
				isClearList3 = true;
				adapter1.setSelection(0);
				adapter1.setSetSelectionStyle(false);
				adapter1.setSetBackgroundGreen(true);
				adapter2.setSetSelectionStyle(false);
				adapter3.setSetSelectionStyle(false);
				adapter2.setSetBackgroundGreen(false);
				adapter3.setSetBackgroundGreen(false);
				isRefresh = true;
				getSyncCatalogList(null);
			}
		});
		refreshText = (GridView) view.findViewById(R.id.refreshText);
		// Touches on this grid go to refreshableView so the pull gesture works over it.
		refreshText.setOnTouchListener(refreshableView);
		classify1.setOnCellClickListener(new GridLinearLayout.OnCellClickListener() {
			@Override
			public void onCellClick(View v,int position) {
				TextView isLeaf = (TextView) v.findViewById(R.id.isLeaf);
				TextView catalogInnercode = (TextView) v.findViewById(R.id.catalogInnercode);
				TextView catalogId = (TextView) v.findViewById(R.id.catalogId);
				TextView catalogName = (TextView) v.findViewById(R.id.catalogName);
				// Clicks on cells with no name text are ignored.
				if(BookShopUtil.isNotEmpty(catalogName.getText())){
					startProgressDialog();
					classifyList2.clear();
					classifyList3.clear();
					adapter1.setSelection(position);
					// "1" in isLeaf marks a leaf, which opens the goods list at once; otherwise
					// tier two is rebuilt locally from catalogInfoList.
					if(!"1".equals(isLeaf.getText())){
						// Assumes the list is ordered so that children follow their parent: the
						// scan starts at the selected entry and stops at the first entry whose
						// code does not contain the selected code. A catalogInfoList still null
						// from a failed first sync throws here.
						for(int j = catalogInfoList.indexOf(classifyList1.get(position)); j < catalogInfoList.size(); j++){
							CatalogInfo catalogInfoNext = catalogInfoList.get(j);
							// Example with 6/12 lengths: a 12-character entry containing the
							// selected 6-character code with a non-"0" book count is added. The
							// selected entry itself contains its own code, so it is skipped
							// without ending the scan.
							if((catalogInfoNext.getCatalogInnerCode().length() == secondCatalogLength) &&
									(catalogInfoNext.getCatalogInnerCode().contains(catalogInnercode.getText())) && !"0".equals(catalogInfoNext.getBookNum())){
								classifyList2.add(catalogInfoNext);
							}else{
								if(!catalogInfoNext.getCatalogInnerCode().contains(catalogInnercode.getText())){
									break;
								}
							}
						}
						adapter2.setSetSelectionStyle(false);
						adapter2.setSetBackgroundGreen(false);
						supplyList(classifyList2);
					}else{
						startCatalogGoodsList(catalogInnercode.getText().toString(),catalogId.getText().toString(),catalogName.getText().toString());
					}
					classify1.setAdapter(adapter1);
					classify2.setAdapter(adapter2);
					classify3.setAdapter(adapter3);
					classify1.bindLinearLayout(refreshableView);
					classify2.bindLinearLayout(refreshableView);
					classify3.bindLinearLayout(refreshableView);
					// Neither branch here sends a request, so the dialog is dismissed at once.
					stopProgressDialog();
				}
			}
		});

		classify2.setOnCellClickListener(new GridLinearLayout.OnCellClickListener() {
			@Override
			public void onCellClick(View v,int position) {
				TextView isLeaf = (TextView) v.findViewById(R.id.isLeaf);
				TextView catalogInnercode = (TextView) v.findViewById(R.id.catalogInnercode);
				TextView catalogId = (TextView) v.findViewById(R.id.catalogId);
				TextView catalogName = (TextView) v.findViewById(R.id.catalogName);
				if(BookShopUtil.isNotEmpty(catalogName.getText())){
					startProgressDialog();
					// Tier three is emptied before the request, so a failed request leaves it
					// empty.
					classifyList3.clear();
					adapter2.setSelection(position);
					adapter2.setSetSelectionStyle(true);
					adapter3.setSetSelectionStyle(false);
					// A leaf opens the goods list and only redraws tiers two and three; tier one
					// is not touched.
					if("1".equals(isLeaf.getText())){
						startCatalogGoodsList(catalogInnercode.getText().toString(),catalogId.getText().toString(),catalogName.getText().toString());
						classify2.setAdapter(adapter2);
						classify3.setAdapter(adapter3);
						classify2.bindLinearLayout(refreshableView);
						classify3.bindLinearLayout(refreshableView);
						stopProgressDialog();
					}else{
						// All flags false so the response keeps tiers one and two and only adds to
						// tier three, which was cleared above. The dialog stays up until the
						// response handler dismisses it.
						isClearList1 = false;
						isClearList2 = false;
						isClearList3 = false;
						isRefresh = false;
						getSyncCatalogList(catalogInnercode.getText().toString());
					}
				}
			}
		});

		classify3.setOnCellClickListener(new GridLinearLayout.OnCellClickListener() {
			@Override
			public void onCellClick(View v,int position) {
				TextView catalogInnercode = (TextView) v.findViewById(R.id.catalogInnercode);
				TextView catalogId = (TextView) v.findViewById(R.id.catalogId);
				TextView catalogName = (TextView) v.findViewById(R.id.catalogName);
				// Tier three is treated as the last level: no isLeaf check, and the selection
				// moves even when the cell has no name.
				adapter3.setSelection(position);
				if(BookShopUtil.isNotEmpty(catalogName.getText())){
					startCatalogGoodsList(catalogInnercode.getText().toString(),catalogId.getText().toString(),catalogName.getText().toString());
					classify3.setAdapter(adapter3);
					adapter3.setSetSelectionStyle(true);
					classify3.bindLinearLayout(refreshableView);
				}
			}
		});
		return view;
	}
	 @Override
	protected void lazyLoad() {
		// The lists are cleared here because the isClearList flags may still be false from an
		// earlier tier-two click.
		startProgressDialog();
		classifyList1.clear();
		classifyList2.clear();
		classifyList3.clear();
		getSyncCatalogList(null);
	}

	@Override
	protected void onInvisibleMethod() {

	}
	/**
	 * An empty or null code asks for the whole tree; otherwise the code is sent so the server
	 * returns that entry's children. The params go as JSON in a single "json" form field.
	 */
	private void getSyncCatalogList(final String catalogInnerCode){
		SyncCatalogParams syncCatalogParams = new SyncCatalogParams();
		if(BookShopUtil.isNotEmpty(catalogInnerCode)){
			syncCatalogParams.setCatalogInnerCode(catalogInnerCode);
		}
		syncCatalogParams.setUserName(BookShopUtil.getUserName());
		syncCatalogParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
		NameValuePair pa = new BasicNameValuePair("json", JSON.toJSONString(syncCatalogParams));
		String url = "http://shop.example/books/mobile.zaction?command=syncCatalogList";
		Log.d("syncCatalog_param", JSON.toJSONString(syncCatalogParams));
		Log.d("syncCatalog_URL", url);
		BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the lists stay as they are; a pending pull-to-refresh is finished
				// and the progress dialog is dismissed.
				Log.d("error", msg);
				if(isRefresh){
					refreshableView.finishRefreshing();
				}
				stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("syncCatalog_result", responseInfo.result);
				// Only a result of "1" changes the lists. On any other result, refresh and dialog
				// are still ended below.
				SyncCatalogResult syncCatalogResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result), SyncCatalogResult.class);
				if("1".equals(syncCatalogResult.getResult())){
					if(isClearList1){
						classifyList1.clear();
					}
					if(isClearList2){
						classifyList2.clear();
					}
					if(isClearList3){
						classifyList3.clear();
					}
					// The same empty-code test as the request picks which branch handles the
					// response.
					if(BookShopUtil.isEmpty(catalogInnerCode)){
						// catalogInfoList is replaced only on whole-tree responses; later tier-one
						// clicks scan this copy.
						catalogInfoList = syncCatalogResult.getCatalogInfoList();
						int x = 0;
						for(int i = 0; i < catalogInfoList.size(); i++){
							CatalogInfo catalogInfo = catalogInfoList.get(i);
							if(catalogInfo.getCatalogInnerCode().length() == firstCatalogLength && !"0".equals(catalogInfo.getBookNum())){
								classifyList1.add(catalogInfo);
								// x limits child collection to the first tier-one entry kept,
								// matching adapter1's selection of position 0 on load and refresh.
								if(x == 0){
									// Scans from this parent onward. The first entry that doesn't
									// contain its code stops the scan, so children must follow
									// their parent in the list.
									for(int j = i; j < catalogInfoList.size(); j++){
										CatalogInfo catalogInfoNext = catalogInfoList.get(j);
										if((catalogInfoNext.getCatalogInnerCode().length() == secondCatalogLength) &&
												(catalogInfoNext.getCatalogInnerCode().contains(catalogInfo.getCatalogInnerCode())) && !"0".equals(catalogInfoNext.getBookNum())){
											classifyList2.add(catalogInfoNext);
										}else{
											if(!catalogInfoNext.getCatalogInnerCode().contains(catalogInfo.getCatalogInnerCode())){
												break;
											}
										}
									}
									x++;
								}
							}
						}
						supplyList(classifyList2);
						classify1.setAdapter(adapter1);
						// Tiers two and three start with no selected styling after a full reload.
						adapter2.setSetSelectionStyle(false);
						adapter3.setSetSelectionStyle(false);
						classify2.setAdapter(adapter2);
						classify3.setAdapter(adapter3);
						classify1.bindLinearLayout(refreshableView);
						classify2.bindLinearLayout(refreshableView);
						classify3.bindLinearLayout(refreshableView);
					}else{
						if(syncCatalogResult.getCatalogInfoList() != null){
							for(CatalogInfo catalogInfo : syncCatalogResult.getCatalogInfoList()){
								// Only entries of tier-three length with a non-"0" book count are
								// kept; tiers one and two stay as they were because the flags were
								// false.
								if(catalogInfo.getCatalogInnerCode().length() == threeCatalogLength && !"0".equals(catalogInfo.getBookNum())){
									classifyList3.add(catalogInfo);
								}
							}
						}
						supplyList(classifyList3);
						classify2.setAdapter(adapter2);
						classify3.setAdapter(adapter3);
						classify2.bindLinearLayout(refreshableView);
						classify3.bindLinearLayout(refreshableView);
					}
				}
				if(isRefresh){
					refreshableView.finishRefreshing();
				}
				stopProgressDialog();
			}
		});
	}
	/**
	 * Adds blank CatalogInfo entries until the size is a multiple of the column count. Example: 3
	 * columns and 7 entries gives 7 % 3 = 1, so 2 blanks are added for 9. An empty list or an
	 * exact multiple gets none.
	 */
	private void supplyList(List<CatalogInfo> list){
		if(list.size()%gridViewNumColumns!=0){
			int numSize =  gridViewNumColumns - (list.size()%gridViewNumColumns);
			for(int i = 0; i < numSize; i++){
				CatalogInfo caInfo=new CatalogInfo();
				list.add(caInfo);
			}
		}
	}
	/**
	 * Opens the goods list for one category, passing its inner code, id and display name as string
	 * extras.
	 */
	private void startCatalogGoodsList(String catalogInnerCode,String catalogId, String catalogName){
		Intent intent = new Intent(getActivity(),BookShopCatalogGoodsListActivity.class);
		intent.putExtra("catalogInnerCode", catalogInnerCode);
		intent.putExtra("catalogId", catalogId);
		intent.putExtra("catalogName", catalogName);
		startActivity(intent);
	}
	private void startProgressDialog(){
		// The dialog is created on first use and reused until stopProgressDialog drops it.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();

	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Dropping the reference makes a second stop a no-op and the next start build a new
			// dialog.
			progressDialog = null;
		}
	}
}
