/*
 * Shows the detail page of one shop book and sends the buy, free-trial, favorite and comment
 * actions to the remote shop service for the eisbn and goodId taken from the launching intent.
 * Each request posts one "json" form field, serialized from a params bean, through
 * BookShopUtil.sendToServer; each callback parses the reply and treats a result of "1" as success.
 * onResume loads the book info, which fills the views and copies the server's flags into the
 * hasFavor, isTryRead, isOwner and isComment TextViews; onClick later reads those texts to decide
 * what to send. Comments load five at a time, and the scroll listener, pull-to-refresh and
 * getBookCommentList share the offset, isLoad, isClearList and isRefreshing fields to do this.
 * mHandler receives messages from order creation and the personal menu.
 */
package com.taldabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookCommentListAdapter;
import com.taldabex.bean.AddGoodsCommentParams;
import com.taldabex.bean.AddGoodsFavorParams;
import com.taldabex.bean.AddTryReadParams;
import com.taldabex.bean.BookBasicInfoParams;
import com.taldabex.bean.BookBasicInfoResult;
import com.taldabex.bean.BookCommentListParams;
import com.taldabex.bean.BookCommentListResult;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.bean.CommentsInfo;
import com.taldabex.bean.ProfileImages;
import com.taldabex.custom.PersionalMenu;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookShopDetailActivity extends Activity implements
		View.OnClickListener,AbsListView.OnScrollListener {
	/**
	 * Kept so a tap on the personal button reuses a menu that is still showing; otherwise a new
	 * one is built.
	 */
	private PersionalMenu persionalMenu = null;
	
	//书籍详细页面共用元素
	private ImageView bookImg;
	private TextView bookName;
	private TextView bookAuthor;
	private TextView bookFileSize;
	private TextView discountPrice;
	private TextView price;
	private TextView giftLb;
	private TextView gift;
	private Button clickBuy;
	private Button freeRead;
	private Button favor;
	private HorizontalScrollView horizontalScrollView;
	private View underLine;
	private ScrollView jianjieLy;
	private RefreshableView pinglunLy;
	private ListView pinglunList;
	private LinearLayout profileImagesLy;
	private RelativeLayout commentLayout;
	private TextView bookShelf;
	private TextView search;
	private TextView persional;
	private TextView jianjie;
	private TextView pinglun;
	/**
	 * These four TextViews hold the flags from the last successful book-info reply. The click
	 * handlers compare their text ("0"/"1", "Y"/"N"), so before the first load they are whatever
	 * the layout puts in them.
	 */
	private TextView hasFavor;
	private TextView isTryRead;
	private TextView isOwner;
	private TextView isComment;
	private TextView bodyText;
	private EditText pinglunContent;
	private Button sendPinglun;
	/**
	 * Both ids stay null when the intent carries no extras, and are then sent to the server as
	 * null in every request.
	 */
	private String eisbn;
	private String goodId;
	private LayoutInflater mInflater;
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Shared with bookCommentListAdapter. Opening the comment tab replaces this list and builds a
	 * new adapter around it, so the list and adapter must always be replaced together.
	 */
	private List<CommentsInfo> commentsInfoList = new ArrayList<CommentsInfo>();
	//书籍评论列表部分
	private BookCommentListAdapter bookCommentListAdapter;
	/**
	 * Computed in onScroll from positions that count list header views, so it is compared against
	 * getCount(), which counts them too.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	/**
	 * Comment page index sent as pageIndex. It is incremented before a request and decremented on
	 * failure or an empty page, and never goes below 0.
	 */
	private int offset = 0;
	/**
	 * Cleared when a page comes back empty or with a non-"1" result, which stops scroll paging;
	 * only pull-to-refresh sets it back to true.
	 */
	private boolean isLoad = true;
	/**
	 * When true, the next successful page replaces the list instead of being appended.
	 */
	private boolean isClearList = true;
	/**
	 * Tells the comment callbacks to end the pull-to-refresh animation once the reply arrives.
	 */
	private boolean isRefreshing = false;
	/**
	 * Formats the comment's addTime field. SimpleDateFormat is not thread-safe, but it is only
	 * used on the UI thread here.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * Both BookShopUtil.getOrderInfo and PersionalMenu receive this handler. what == 1 marks the
	 * book as owned, 2 and 3 only show msg.obj as text, 4 reloads the book info, and any other
	 * value only dismisses the progress dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Locks the trial and buy buttons right away, without waiting for a reload of the
				// book info.
				freeRead.setClickable(false);
				freeRead.setBackgroundResource(R.drawable.botton_gray);
				clickBuy.setClickable(false);
				clickBuy.setBackgroundResource(R.drawable.botton_gray);
				clickBuy.setText(getResources().getString(R.string.shop_is_owner));
				//将是否为购买书籍标识为是
				PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_book_new_buy", true);
				stopProgressDialog();
				BookShopUtil.messageDialog(BookShopDetailActivity.this, (String) msg.obj, false);
				break;
			case 2:
				stopProgressDialog();
				BookShopUtil.messageDialog(BookShopDetailActivity.this, (String) msg.obj, false);
				break;
			case 3:
				stopProgressDialog();
				BookShopUtil.messageDialog(BookShopDetailActivity.this, (String) msg.obj, false);
				break;
			case 4:
				//重新加载书籍信息
				startProgressDialog("正在加载中...");
				// The dialog opened just above is dismissed in getBookBasicInfo's callbacks.
				getBookBasicInfo();
				break;
			default:
				stopProgressDialog();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_book_detailed);
		Intent intent = this.getIntent();
		// getExtras() is checked first because calling getString on a null Bundle would throw.
		if(intent.getExtras() != null){
			eisbn = intent.getExtras().getString("eisbn");
			goodId = intent.getExtras().getString("goodId");
		}
		// init only wires the views; the book info itself is first requested in onResume.
		init();
	}

	/** 
	* 界面初始化方法
	*/
	private void init(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		profileImagesLy = (LinearLayout) findViewById(R.id.jianjieImgLy);
        bookImg = (ImageView)findViewById(R.id.book_Img);
        bookName = (TextView) findViewById(R.id.bookName);
        bookAuthor = (TextView)findViewById(R.id.bookAuthor);
        bookFileSize = (TextView)findViewById(R.id.bookFileSize);
        discountPrice = (TextView)findViewById(R.id.discountprice);
        price = (TextView)findViewById(R.id.price);
        giftLb = (TextView)findViewById(R.id.giftLb);
        gift = (TextView)findViewById(R.id.gift);
        clickBuy = (Button)findViewById(R.id.clickBuy);
        freeRead = (Button)findViewById(R.id.freeRead);
        favor = (Button)findViewById(R.id.favor);
        bookShelf = (TextView)findViewById(R.id.bookShelf);
        search = (TextView)findViewById(R.id.search);
        persional = (TextView)findViewById(R.id.persional);
     	jianjie = (TextView)findViewById(R.id.jianjie);
     	pinglun = (TextView)findViewById(R.id.pinglun);
     	pinglunLy = (RefreshableView)findViewById(R.id.pinglunLy);
     	jianjieLy = (ScrollView)findViewById(R.id.profileImagesLy);
     	hasFavor = (TextView)findViewById(R.id.hasfavor);
     	isTryRead = (TextView)findViewById(R.id.istryread);
     	isOwner = (TextView)findViewById(R.id.isowner);
     	isComment = (TextView)findViewById(R.id.isComment);
     	bodyText = (TextView)findViewById(R.id.bodyText);
     	horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
     	underLine = findViewById(R.id.underLine);
     	pinglunList=(ListView)findViewById(R.id.pinglunList);
     	// The refreshable container gets the list's touch events so it can detect a pull-down when
     	// the list is at its top.
     	pinglunList.setOnTouchListener(pinglunLy);
     	// The scroll callbacks below drive paging when the list reaches its end.
     	pinglunList.setOnScrollListener(this);
     	
     	BookShopUtil.setImageLayoutParams(bookImg,4,10,7,0,0);
     	bookShelf.setText(getResources().getString(R.string.shop_return));
     	search.setOnClickListener(this);
     	clickBuy.setOnClickListener(this);
     	freeRead.setOnClickListener(this);
     	favor.setOnClickListener(this);
     	bookShelf.setOnClickListener(this);
     	jianjie.setOnClickListener(this);
     	pinglun.setOnClickListener(this);
     	persional.setOnClickListener(this);
     	pinglunLy.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){
			@Override
			public void onRefresh() {
				//刷新加载要从第一页开始
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				
				getBookCommentList(offset + "", eisbn);
			}
        });
	}
	@Override
	public void onClick(View view) {
			switch (view.getId()) {
			case R.id.clickBuy:
				// 点击购买按钮事件
				if (BookShopUtil.isLoginLayout(BookShopDetailActivity.this)) {
					// Skipped while the activity is finishing, so no dialog is shown on a window
					// that is going away.
					if (isFinishing())
						return;
					startProgressDialog("创建订单中...");
					// Runs asynchronously. The outcome comes back as an mHandler message, and
					// cases 1 to 3 and the default case dismiss the dialog opened here.
					BookShopUtil.getOrderInfo(goodId, eisbn, BookShopDetailActivity.this, mHandler);
				}
				break;
			case R.id.freeRead:
				if (BookShopUtil.isLoginLayout(BookShopDetailActivity.this)) {
					if (isFinishing())
						return;
					// The request is sent only when the flag reads "Y". Any other value, including
					// an empty text before the info has loaded, makes the tap do nothing.
					String isTryReadFlg = isTryRead.getText().toString();
					//添加试读
					if("Y".equals(isTryReadFlg)){
						startProgressDialog("处理中...");
						
						AddTryReadParams addTryReadParams = new AddTryReadParams();
						addTryReadParams.setEisbn(eisbn);
						addTryReadParams.setGoodId(goodId);
						addTryReadParams.setUserName(BookShopUtil.getUserName());
						addTryReadParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
						NameValuePair pa = new BasicNameValuePair("json",
								JSON.toJSONString(addTryReadParams));
						String url = "http://shop.example/books/mobile.zaction?command=addTryRead";
						Log.d("add_tryread_param", JSON.toJSONString(addTryReadParams));
						Log.d("add_tryread_URL", url);
						BookShopUtil.sendToServer(url, pa,new RequestCallBack<String>() {
							//请求失败
							@Override
							public void onFailure(HttpException error, String msg) {
								stopProgressDialog();
								BookShopUtil.messageDialog(BookShopDetailActivity.this, "网络连接异常，请确认", false);
								Log.d("error",msg);
							}
							//请求成功
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("add_tryread_result",responseInfo.result);
								// The dialog is stopped before the isFinishing check, so it is
								// dismissed even when the activity is closing.
								BookShopBaseResult baseResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),BookShopBaseResult.class);
								stopProgressDialog();
								if (isFinishing())
									return;
								//详细接口返回结果
								if("1".equals(baseResult.getResult())){
									BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getMessage(), false);
									freeRead.setClickable(false);
									freeRead.setBackgroundResource(R.drawable.botton_gray);
								}else{
									BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getMessage(), false);
								}
							}
						});
					}
				}
				break;
			case R.id.favor:
				if (BookShopUtil.isLoginLayout(BookShopDetailActivity.this)) {
					if (isFinishing())
						return;
					// Only "0" sends a request. After a success it is set to "1", so repeated taps
					// are ignored without a reload.
					String favorFlg = hasFavor.getText().toString();
					//添加收藏
					if("0".equals(favorFlg)){
						startProgressDialog("处理中...");
						AddGoodsFavorParams addFavorParams = new AddGoodsFavorParams();
						addFavorParams.setEisbn(eisbn);
						addFavorParams.setGoodId(goodId);
						addFavorParams.setUserName(BookShopUtil.getUserName());
						addFavorParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
						
						NameValuePair pa = new BasicNameValuePair("json",
								JSON.toJSONString(addFavorParams));
						String url = "http://shop.example/books/mobile.zaction?command=addGoodsFavor";
						Log.d("add_favor_param", JSON.toJSONString(addFavorParams));
						Log.d("add_favor_URL", url);
						BookShopUtil.sendToServer(url, pa,new RequestCallBack<String>() {
							//请求失败
							@Override
							public void onFailure(HttpException error, String msg) {
								stopProgressDialog();
								if (!isFinishing())
									BookShopUtil.messageDialog(BookShopDetailActivity.this, "网络连接异常，请确认", false);
								Log.d("error",msg);
							}
							//请求成功
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("add_favor_result",responseInfo.result);
								BookShopBaseResult baseResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),BookShopBaseResult.class);
								stopProgressDialog();
								if (isFinishing())
									return;
								//详细接口返回结果
								if("1".equals(baseResult.getResult())){
									// For this command the success and failure text is read from
									// getImagesInfo rather than getMessage.
									BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getImagesInfo(), false);
									//现在当前页面已经成为已经收藏页
									hasFavor.setText("1");
									favor.setClickable(false);
									favor.setBackgroundResource(R.drawable.botton_gray);
									favor.setText(getResources().getString(R.string.shop_al_shoucang));
								}else{
									BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getImagesInfo(), false);
								}
							}
						});
					}
				}
				break;
			case R.id.jianjie:
				// Tapping the tab that is already selected does nothing, which avoids restyling
				// and, for the comment tab, refetching.
				if(jianjieLy.getVisibility() != View.VISIBLE){
					jianjie.setTextAppearance(BookShopDetailActivity.this, R.style.shopChoiseLfStyle);
					jianjie.setBackgroundResource(R.drawable.intro_choise_left);
					pinglun.setTextAppearance(BookShopDetailActivity.this, R.style.shopNotChoiseRtStyle);
					pinglun.setBackgroundResource(R.drawable.intro_not_choise_right);
					jianjieLy.setVisibility(View.VISIBLE);
					pinglunLy.setVisibility(View.GONE);
				}
				break;
			case R.id.pinglun:
				if(pinglunLy.getVisibility() != View.VISIBLE){
					jianjie.setTextAppearance(BookShopDetailActivity.this, R.style.shopNotChoiseLfStyle);
					jianjie.setBackgroundResource(R.drawable.intro_not_choise_left);
					pinglun.setTextAppearance(BookShopDetailActivity.this, R.style.shopChoiseRtStyle);
					pinglun.setBackgroundResource(R.drawable.intro_choise_right);
					
					// Every opening of the comment tab starts a new empty list and adapter and
					// requests page "0". The isComment flag decides whether the comment input
					// header is present: it is inflated once for "Y" and removed for "N".
					String isCommentStr = isComment.getText().toString();
					commentsInfoList = new ArrayList<CommentsInfo>();
					if("Y".equals(isCommentStr)&&commentLayout==null){
						commentLayout = (RelativeLayout) mInflater.inflate(R.layout.shop_send_comment, null);
						pinglunContent = (EditText)commentLayout.findViewById(R.id.pinglunContent);
						sendPinglun = (Button)commentLayout.findViewById(R.id.sendPinglun);
						sendPinglun.setOnClickListener(this);
						// The header is added before setAdapter below, which older Android
						// versions require for addHeaderView.
						pinglunList.addHeaderView(commentLayout);
					}else if("N".equals(isCommentStr)&&commentLayout!=null){
						pinglunList.removeHeaderView(commentLayout);
						commentLayout = null;
					}
					bookCommentListAdapter = new BookCommentListAdapter(commentsInfoList, BookShopDetailActivity.this);
					pinglunList.setAdapter(bookCommentListAdapter);
					getBookCommentList("0",eisbn);
					jianjieLy.setVisibility(View.GONE);
					pinglunLy.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.sendPinglun:
				// Login is checked here by an empty user name rather than by isLoginLayout, and
				// only a message is shown.
				if(BookShopUtil.isEmpty(BookShopUtil.getUserName())){
					BookShopUtil.messageDialog(BookShopDetailActivity.this, "请先登录，再进行该操作", false);
					return ;
				}
				//评论内容
				String content = pinglunContent.getText().toString();
				//验证评论内容
				if(BookShopUtil.isEmpty(content)){
					BookShopUtil.messageDialog(BookShopDetailActivity.this, "请输入评论内容", false);
					return ;
				}
				// No progress dialog is opened for posting a comment, so the callbacks below do
				// not dismiss one.
				AddGoodsCommentParams addGoodsCommentParams = new AddGoodsCommentParams();
				addGoodsCommentParams.setUserName(BookShopUtil.getUserName());
				addGoodsCommentParams.setGoodId(goodId);
				addGoodsCommentParams.setEisbn(eisbn);
				addGoodsCommentParams.setContent(content);
				addGoodsCommentParams.setAddTime(format.format(new Date()));
				addGoodsCommentParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
				
				NameValuePair pa = new BasicNameValuePair("json",
						JSON.toJSONString(addGoodsCommentParams));
				String url = "http://shop.example/books/mobile.zaction?command=addGoodsComment";
				Log.d("add_goodsComment_param", JSON.toJSONString(addGoodsCommentParams));
				Log.d("add_goodsComment_URL", url);
				BookShopUtil.sendToServer(url, pa,new RequestCallBack<String>() {
					//请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isFinishing())
							BookShopUtil.messageDialog(BookShopDetailActivity.this, "网络连接异常，请确认", false);
						Log.d("error",msg);
					}
					//请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("add_goodsCommen_result",responseInfo.result);
						BookShopBaseResult baseResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),BookShopBaseResult.class);
						if (isFinishing())
							return;
						//详细接口返回结果
						if("1".equals(baseResult.getResult())){
							// After a successful post the input header is removed so the user
							// cannot post again, and the list is not reloaded. Reopening the tab
							// while isComment still reads "Y" adds the header back.
							if(commentLayout!=null){
								pinglunList.removeHeaderView(commentLayout);
								commentLayout = null;
							}
							BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getMessage(), false);
						}else{
							BookShopUtil.messageDialog(BookShopDetailActivity.this, baseResult.getMessage(), false);
						}
					}
				});
				break;
			case R.id.bookShelf:
				//返回书架
				finish();
				break;
			case R.id.search:
				Intent searchIntent = new Intent(BookShopDetailActivity.this,BookShopSearchActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.persional:
				if (BookShopUtil.isLoginLayout(BookShopDetailActivity.this)) {
					if (isFinishing())
						return;
					// A new menu is built when none exists yet or the previous one has closed.
					if (persionalMenu == null || !persionalMenu.isShowing()) {
						persionalMenu = new PersionalMenu(this, persional, mHandler);
					}
				}
				break;
			default:
				break;
			}

	}
	
	/**
	 * Loads the book's details with the site id and user name, then refreshes every view and flag
	 * from the reply. Callers open a progress dialog first, and both callbacks dismiss it.
	 */
	private void getBookBasicInfo(){
		BookBasicInfoParams bookBasicInfo = new BookBasicInfoParams();
		bookBasicInfo.setEisbn(eisbn);
		bookBasicInfo.setSiteId(BasicConfig.SITE_ID);
		bookBasicInfo.setUserName(BookShopUtil.getUserName());
		bookBasicInfo.setDeviceInfo(BookShopUtil.getDeviceInfo());
		
		//获取书籍信息URL
        NameValuePair pa = new BasicNameValuePair("json",
				JSON.toJSONString(bookBasicInfo));
		String url = "http://shop.example/books/mobile.zaction?command=bookBasicInfo";
		Log.d("detail_params",JSON.toJSONString(bookBasicInfo));
		Log.d("detail_URL", url);
		BookShopUtil.sendToServer(url, pa,new RequestCallBack<String>() {
			//请求失败
			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				if (!isFinishing())
					BookShopUtil.messageDialog(BookShopDetailActivity.this, "网络连接异常，请确认", true);
				Log.d("error",msg);
			}
			//请求成功
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("BookDetail_result",responseInfo.result);
				BookBasicInfoResult bookBasicInfoResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),BookBasicInfoResult.class);
				
				//根据返回结果，填充显示页
				if("1".equals(bookBasicInfoResult.getResult())){
					BookShopUtil.showAsUrlToImageView(bookBasicInfoResult.getCoverPage(), bookImg);
					bookName.setText(bookBasicInfoResult.getTitle());
					bookAuthor.setText(bookBasicInfoResult.getAuthor());
					if(BookShopUtil.isNotEmpty(bookBasicInfoResult.getBookSize()))
						bookFileSize.setText(bookBasicInfoResult.getBookSize());
					String priceStr = BookShopUtil.formatMoney(bookBasicInfoResult.getPrice());
					String discountPriceStr = BookShopUtil.formatMoney(bookBasicInfoResult.getDiscountPrice());
					
					// Compares the formatted strings, so two prices that format to the same text
					// count as equal. In that case the original price is hidden and only the
					// discount price is shown.
					if(priceStr.equals(discountPriceStr)){
						price.setVisibility(View.GONE);
					}else{
						price.setText(priceStr);
						// 设置中划线
						price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
						price.setVisibility(View.VISIBLE);
					}
					discountPrice.setText(discountPriceStr);
					//获取标识
					hasFavor.setText(bookBasicInfoResult.getHasFavor());
					isTryRead.setText(bookBasicInfoResult.getIsTryread());
					isOwner.setText(bookBasicInfoResult.getIsOwner());
					isComment.setText(bookBasicInfoResult.getIsComment());
					//收藏标识
					if("1".equals(bookBasicInfoResult.getHasFavor())){
						favor.setClickable(false);
						favor.setBackgroundResource(R.drawable.botton_gray);
						favor.setText(getResources().getString(R.string.shop_al_shoucang));
					}else{
						favor.setClickable(true);
						favor.setBackgroundResource(R.drawable.blue_btn_selector);
						favor.setText(getResources().getString(R.string.shop_shoucang));
					}
					//试读标识 已购买或不可试读时设置成不可点击
					if((!(BookShopUtil.isEmpty(bookBasicInfoResult.getIsOwner())||"N".equals(bookBasicInfoResult.getIsOwner())))
							||!"Y".equals(bookBasicInfoResult.getIsTryread())){
						freeRead.setClickable(false);
						freeRead.setBackgroundResource(R.drawable.botton_gray);
					}else{
						freeRead.setClickable(true);
						freeRead.setBackgroundResource(R.drawable.blue_btn_selector);
					}
					
					//购买标识 如果已经购买设置成不可点击
					if(BookShopUtil.isNotEmpty(bookBasicInfoResult.getIsOwner())&&!"N".equals(bookBasicInfoResult.getIsOwner())){
						clickBuy.setClickable(false);
						clickBuy.setBackgroundResource(R.drawable.botton_gray);
						clickBuy.setText(getResources().getString(R.string.shop_is_owner));
					}else{
						clickBuy.setClickable(true);
						clickBuy.setBackgroundResource(R.drawable.blue_btn_selector);
						clickBuy.setText(getResources().getString(R.string.shop_click_buy));
					}
					
					//是否赠书的判断
					if("1".equals(bookBasicInfoResult.getIsGift())){
						giftLb.setVisibility(View.VISIBLE);
						gift.setVisibility(View.VISIBLE);
						gift.setText(bookBasicInfoResult.getGiftInfo());
					}else{
						giftLb.setVisibility(View.GONE);
						gift.setVisibility(View.GONE);
					}
					//详情图片显示设置begin
					List<ProfileImages> profileImagesList = bookBasicInfoResult.getProfileImages();
					if(profileImagesList==null || profileImagesList.size() == 0){
						horizontalScrollView.setVisibility(View.GONE);
						underLine.setVisibility(View.GONE);
						
					}
					else{
						horizontalScrollView.setVisibility(View.VISIBLE);
						underLine.setVisibility(View.VISIBLE);
						// Old thumbnails are cleared first, so each reload shows the image list
						// once instead of appending it again.
						profileImagesLy.removeAllViews();
						for(ProfileImages profileImage:profileImagesList){
							profileImagesLy.addView(addImg(profileImage.getPath()));
							profileImagesLy.invalidate();
							
						}
					}
					bodyText.setText(bookBasicInfoResult.getBodyText());
				}
				stopProgressDialog();
			}
		});
	}
	
	/**
	 * Builds one detail thumbnail. It is inflated with no parent, and its size and margins are set
	 * by setImageLayoutParams, with the two dimension values cut to whole pixels.
	 */
	private View addImg(String imgUrl){
		View view  = mInflater.inflate(R.layout.shop_book_detailed_img_item, null);
		ImageView image = (ImageView)view.findViewById(R.id.bookImg);
		
		float margin = this.getResources().getDimension(R.dimen.shop_index_ly_margin);
		float profileImgMargin = this.getResources().getDimension(R.dimen.shop_profile_images_margin);
		 BookShopUtil.setImageLayoutParams(image, 3, 4, 5,(int)margin,(int)profileImgMargin);
		//图片显示
		BookShopUtil.showAsUrlToImageView(imgUrl, image);
		 return view;
	}
	
	/** 
	* 书籍评论列表
	* @param pageIndex
	* @param eisbn
	*/
	private void getBookCommentList(String pageIndex,String eisbn){
		BookCommentListParams bookCommentListParams = new BookCommentListParams();
		bookCommentListParams.setPageIndex(pageIndex);
		bookCommentListParams.setPageSize("5");
		bookCommentListParams.setEsibn(eisbn);
		bookCommentListParams.setOnlyMine("N");
		bookCommentListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
		
		//获取评论列表URL
		NameValuePair pa = new BasicNameValuePair("json",
				JSON.toJSONString(bookCommentListParams));
		String url = "http://shop.example/books/mobile.zaction?command=bookCommentList";
		Log.d("bookComment_params", JSON.toJSONString(bookCommentListParams));
		Log.d("bookComment_URL", url);
		BookShopUtil.sendToServer(url, pa,new RequestCallBack<String>() {
			//请求失败
			@Override
			public void onFailure(HttpException error, String msg) {
				// Rolls offset back after a failure, so reaching the list's end again asks for the
				// same page instead of skipping it.
				if (!isFinishing())
					BookShopUtil.messageDialog(BookShopDetailActivity.this, "网络连接异常，请确认", false);
				//若请求发生异常，则刷新Adapter
				bookCommentListAdapter.notifyDataSetChanged();
				if(offset != 0)
					offset--;
				if(isRefreshing){
					pinglunLy.finishRefreshing();
					isRefreshing = false;
				}
				Log.d("error",msg);
			}
			//请求成功
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("bookComment_result",responseInfo.result);
				BookCommentListResult bookCommentListResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),BookCommentListResult.class);
				
				//根据返回结果，填充显示页
				if("1".equals(bookCommentListResult.getResult())){
					// Clears the old rows before the new page is added, as used by
					// pull-to-refresh.
					if(isClearList){
						commentsInfoList.clear();
						bookCommentListAdapter.notifyDataSetChanged();
					}
					// An empty or missing page undoes the offset step and stops further scroll
					// loading. A non-"1" result below does the same.
					if(bookCommentListResult.getCommentsInfo() != null && bookCommentListResult.getCommentsInfo().size() != 0){
						commentsInfoList.addAll(bookCommentListResult.getCommentsInfo());
						bookCommentListAdapter.notifyDataSetChanged();
					}else{
						if(offset != 0)
							offset--;
						isLoad = false;
					}
				}else{
					if(offset != 0)
						offset--;
					isLoad = false;
				}
				// The refresh animation is ended whatever the outcome, so the pull-down view does
				// not stay open.
				if(isRefreshing){
					pinglunLy.finishRefreshing();
					isRefreshing = false;
				}
			}
		});
	}
	
	/* 滑动事件内容 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 3 and 5 rows visible, the last visible index is 3 + 5
		// - 1 = 7.
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header view. With a header and five comments it is 6, so the last
		// index is 5.
		int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
		// The next page is loaded only once scrolling stops with the final row visible and isLoad
		// still true.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex && isLoad) {
			// The page number is raised before the request, and the callbacks lower it again if
			// the page fails or is empty.
			offset++;
			isClearList = false;
			isRefreshing = false;
			getBookCommentList(offset + "",eisbn);
		}
	}
	/**
	 * The message is set only when a new dialog is created. A call made while a dialog still
	 * exists shows it again with the old text.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(BookShopDetailActivity.this);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		// The reference is set to null so the next startProgressDialog creates a fresh dialog with
		// its own message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * When isLoginOpen is set, this resume skips the reload once and clears the flag. Every other
	 * resume reloads the book info, so the flags and buttons reflect the current user.
	 */
	protected void onResume() {
		//判断是否是登录后返回该页面
		if(!BaseApplication.getInstance().isLoginOpen){
			startProgressDialog("正在加载中...");
			getBookBasicInfo();
		}else
			BaseApplication.getInstance().isLoginOpen = false;
		super.onResume();
	}
}
