/*
 * Hosts the bookshop home screen: a tab pager holding four shop fragments plus back, search and
 * personal-center buttons. onCreate finishes at once if the activity was brought to the front.
 * Otherwise it loads the stored user and checks the device binding, builds the tabs, checks for
 * upgrades, sends stored logs, prepares the storage root and registers a connectivity receiver.
 * The binding check queues an encrypted request whose reply comes back through onResult; a status
 * of "N" discards the stored user, and any other status restarts downloads. mHandler lets the
 * personal menu ask for the current tab to be refreshed.
 */
package com.taldabex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldabex.custom.PersionalMenu;
import com.taldabex.custom.TabSwipPager;
import com.taldabex.fragment.BaseFragment;
import com.taldabex.fragment.BaseIndexFragment;
import com.taldabex.fragment.ShopClassifyFragment;
import com.taldabex.fragment.ShopHomePageFragment;
import com.taldabex.fragment.ShopRankingFragment;
import com.taldabex.fragment.ShopSpecialPriceFragment;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.MainActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ConnectionChangeReceiver;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.UpgradeManager;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页activity
 * 
 */
public class BookShopMainActivity extends FragmentActivity implements
		View.OnClickListener, TaskEntity.OnResultListener
{
	private PersionalMenu persionalMenu = null;
	private LinearLayout llTabSwipPager;
	private TabSwipPager tabSwipPager;
	private ArrayList<Fragment> fragmentsList;// fragment列表
	private String[] tags;// 标签列表
	private TextView bookShelf;
	private TextView search;// 跳转搜索页
	private TextView persional;// 跳转个人中心
	private ConnectionChangeReceiver myReceiver;

	/**
	 * Passed to PersionalMenu. Message 4 refreshes the fragment at the pager's current index; that
	 * index matches fragmentsList because the pager was filled from the same list.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4:// 刷新当前选中的页面
				int selected = tabSwipPager.getViewPager().getCurrentItem();
				if (fragmentsList.get(selected) instanceof BaseIndexFragment)
				{
					((BaseIndexFragment) fragmentsList.get(selected))
							.refreshView();
				}
				else
				{
					((BaseFragment) fragmentsList.get(selected)).refreshView();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A brought-to-front launch only finishes, so no views are set up and myReceiver stays
		// null.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{// 如果Activity是被带到前台启动的，则关闭该Activity
			finish();
		}
		else
		{
			setContentView(R.layout.shop_main_page);
			// The user record is placed in the application's userBean before checkDeviceIsBind
			// runs, because that method reads userBean.name.
			if (DBAdapter.getInstance(getApplicationContext())
					.getUserInfoData() != null)
			{
				BaseApplication.getInstance().userBean = DBAdapter
						.getInstance(BookShopMainActivity.this)
						.getUserInfoData();
				checkDeviceIsBind();
			}
			// view初始化
			initView();
			// 检测应用升级
			UpgradeManager.getInstance().checkVersion(this);
			// 发送本地未发送的上报数据
			DataSendUtil.getInstance(BookShopMainActivity.this)
					.sendLocalLog();

			// 初始化存储根目录，失败时提示
			if (!ReaderUtil.initRootPath())
			{
				// Confirming resets download_select to 0, deletes every book from the database,
				// retries initRootPath and closes the screen; cancelling only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.promption);
				builder.setMessage(R.string.download_remove);
				builder.setPositiveButton(R.string.certain,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								PreferenceUtil.getInstance(getApplicationContext()).putInt("download_select", 0);
								DBAdapter.getInstance(getApplicationContext()).deleteAllBooks();
								ReaderUtil.initRootPath();
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								finish();
							}
						});
				builder.create().show();
			}
			
			// 获取网络状态变化的广播
			final IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			myReceiver = new ConnectionChangeReceiver();
			// Unregistered in onDestroy.
			registerReceiver(myReceiver, filter);			
			
			bookShelf=(TextView) findViewById(R.id.bookShelf);//返回
			bookShelf.setOnClickListener(this);
			
			persional = (TextView) findViewById(R.id.persional);// 跳转个人中心
			persional.setOnClickListener(this);
			
			search = (TextView) findViewById(R.id.search);// 跳转搜索页
			search.setOnClickListener(this);
						
		}
	}

	/**
	 * 视图初始化，添加fragment及标签
	 */
	private void initView()
	{
		initData();

		// 获取主界面滑动控件的布局
		llTabSwipPager = (LinearLayout) findViewById(R.id.llTabSwipPager);
		// 获取TableSwipPager对象
		tabSwipPager = new TabSwipPager(getApplicationContext(),
				getSupportFragmentManager(), llTabSwipPager);
		// 填充界面
		if (!tabSwipPager.setFragmentList(fragmentsList, tags))
			finish();
	}

	/**
	 * 填充内容fragment和标签
	 */
	private void initData()
	{
		fragmentsList = new ArrayList<Fragment>();
		// This order must match the order of the labels in shop_tab_item, because the pager pairs
		// them by position.
		fragmentsList.add(new ShopHomePageFragment());// 首页
		fragmentsList.add(new ShopSpecialPriceFragment());// 特价区
		fragmentsList.add(new ShopClassifyFragment());// 分类
		fragmentsList.add(new ShopRankingFragment());// 排行

		// 添加标签
		tags = getResources().getStringArray(R.array.shop_tab_item);
	}

	@Override
	public void onClick(View v)
	{
		int btnId = v.getId();
		switch (btnId)
		{
		case R.id.bookShelf:// 返回
			// Back opens MainActivity instead of finishing this activity.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.search:// 搜索
			Intent search = new Intent(BookShopMainActivity.this,
					BookShopSearchActivity.class);
			startActivity(search);
			break;
		case R.id.persional:// 个人中心
			// A new menu is built only when none is showing, so repeated taps do not stack menus.
			if (BookShopUtil.isLoginLayout(this))
			{
				if (persionalMenu == null || !persionalMenu.isShowing())
				{
					persionalMenu = new PersionalMenu(this, persional, mHandler);
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	//验证账户是否绑定该设备
		public void checkDeviceIsBind()
		{
			String url = "http://books.example/books/mobile.zaction?" + "command=checkEquipmentStatus";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// When IS_FINAL_HOST is false, no request is sent and the stored user is kept.
			if (BasicConfig.IS_FINAL_HOST)
			{
				JSONObject checkBindObj = new JSONObject();
				try
				{
					checkBindObj.put("UserName", BaseApplication.getInstance().userBean.name);
					checkBindObj.put("deviceinfo", Utils2_1.getDeviceInfo());
					Logg.d("CHECK_EQUIPMENT_STATUS", "params: json: " + checkBindObj.toString());
					// The UserName and deviceinfo JSON is encrypted with AESCrypt and sent as the
					// "json" parameter.
					NameValuePair para = new BasicNameValuePair("json", AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(checkBindObj.toString()));
					param.add(para);
					// The request goes to the head of the queue under TASK_ID2, with this activity
					// as the listener that receives onResult or onError.
					HttpUtil.AddTaskToQueueHead(url.toString(), param, BasicConfig.TASK_ID2, null, this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onDestroy()
		{
			// 被带到前台直接关闭时广播接收器未注册
			if (myReceiver != null)
			{
				unregisterReceiver(myReceiver);
			}
			super.onDestroy();
		}

		@Override
		public void onError(Object result)
		{
			Logg.d("CHECK_EQUIPMENT_STATUS", "error:"+result);
		}

		@Override
		public void onResult(Object result)
		{
			if (result != null)
			{
				TaskEntity entity = (TaskEntity) result;
				// Only replies tagged TASK_ID2 that carry output are handled; anything else is
				// ignored.
				if (entity.taskId == BasicConfig.TASK_ID2 && entity.outObject != null)
				{
					try
					{
						String json = (String) entity.outObject;
						Logg.d("check_bind_result", json);
						JSONObject jo = new JSONObject(json);
						// getInt throws JSONException when "result" is missing or not numeric; the
						// catch below absorbs it.
						if (jo.getInt("result") == 1) // 验证成功
						{
							if(jo.has("BindStatus"))
							{
								String bindStatus = jo.optString("BindStatus");
								
								// "N" means the account is not bound to this device, so the
								// in-memory and stored user are both discarded; any other
								// BindStatus value restarts all downloads.
								if("N".equals(bindStatus))
								{
									// 账号未绑定该设备，清除本地用户信息
									BaseApplication.getInstance().userBean = null;
									DBAdapter.getInstance(this).deleteUserInfoData();
								}else
								{
									BookShopUtil.openRestartAllDownload();
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
}
