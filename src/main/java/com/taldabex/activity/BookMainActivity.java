/*
 * Hosts the main screen: one book-shop fragment in a container, a left drawer menu, a search
 * button and a link to the bookshelf. It finishes at once when launched with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, shows a first-run help overlay depending on a stored preference,
 * and listens on EventBus for read-all events that toggle a red badge. showFragment hides the
 * previous fragment and adds or shows the shop fragment, reusing one restored by tag after
 * recreation. A back press must be repeated within two seconds, after which the process exits.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.bean.ReadAllMessageEvent;
import com.taldabex.fragment.BookShopFragment;
import com.taldabex.leftmenu.LeftMenuFragment;
import com.elnelio.BookShelfActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.UpgradeManager;
import com.elnelio.widget.FirstView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv;
	private TextView shuchengTv;
	private TextView shujiaTv;
	private ImageView searchIv;
	/**
	 * Static, so the pending-exit state is shared by every instance until the handler clears it.
	 */
	private static boolean isExit = false;
	private ImageView redNews;
	private FirstView firstView;
	private BookShopFragment bookShopFragment;
	
	private FragmentManager fragmentManager;

	/**
	 * The only page value; showFragment shows the shop fragment whatever focus it is given.
	 */
	private final int SHOW_BOOK_SHOP = 1;// 当前页(书城)

	private final String STATE_FOCUS = "focus";

	private int currentFocus = SHOW_BOOK_SHOP;
	
	private Fragment currentFragment;

	private LeftMenuFragment leftMenuFragment;

	private DrawerLayout mDrawerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns before the layout is set and before EventBus registration.
		if((getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //认为已经启动
            finish();
            return;
        }
		
		setContentView(R.layout.layout_main_page);
		
		// The overlay shows while this preference is missing or true.
		if (PreferenceUtil.getInstance(BookMainActivity.this).getBoolean(
				"first_view_2.1", true)) {
			showHelp();
		}
		EventBus.getDefault().register(this);
		
		fragmentManager = getSupportFragmentManager();
		if(savedInstanceState != null) {
			currentFocus = savedInstanceState.getInt(STATE_FOCUS);
			
			// After recreation the manager brings back its fragments, so looking the fragment up
			// by the class-name tag showFragment uses keeps a second copy from being added.
			bookShopFragment = (BookShopFragment)fragmentManager.findFragmentByTag(BookShopFragment.class.getName());
			
			FragmentTransaction transactionTemp = fragmentManager.beginTransaction();
			// A missing saved value reads as 0, which hides the fragment here; showFragment then
			// shows it again because it is already added.
			if(bookShopFragment != null && currentFocus != SHOW_BOOK_SHOP) {
				transactionTemp.hide(bookShopFragment);
			}
			transactionTemp.commit();
		} else {
			currentFocus = SHOW_BOOK_SHOP;
		}
		
		// A fresh menu fragment replaces whatever sits in the drawer container on each create.
		leftMenuFragment = new LeftMenuFragment();
		fragmentManager.beginTransaction()
				.replace(R.id.id_left_menu, leftMenuFragment).commit();
		
		findView();
		
		// Must follow findView, because showFragment sets the tab text colours.
		showFragment(currentFocus);
		
		UpgradeManager.getInstance().checkVersion(this);

	}
	
	private void findView() {
		backIv = (ImageView) findViewById(R.id.title_back);
		shuchengTv = (TextView) findViewById(R.id.tv_shucheng);
		shujiaTv = (TextView) findViewById(R.id.tv_shujia);
		searchIv = (ImageView) findViewById(R.id.title_rightIcon);
		redNews = (ImageView) findViewById(R.id.red_news);

		shujiaTv.setVisibility(View.VISIBLE);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		mDrawerLayout.setScrimColor(getResources().getColor(R.color.black55));
		shuchengTv.setOnClickListener(this);
		shujiaTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		searchIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.title_back:
			openLeftMenu();
			break;

		case R.id.tv_shucheng:
			showFragment(SHOW_BOOK_SHOP);
			break;

		case R.id.title_rightIcon:
			Intent it = new Intent(BookMainActivity.this, BookSearchActivity.class);
			startActivity(it);
			break;

		case R.id.tv_shujia:
			Intent intent = new Intent(BookMainActivity.this,
					BookShelfActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void setRedNewsVisible(boolean isVisible) {
		if (isVisible) {
			redNews.setVisibility(View.VISIBLE);
		} else {
			redNews.setVisibility(View.GONE);
		}
	}

	/**
	 * 首次使用App关于显示帮助文档的处理
	 */
	public void showHelp() {
		final FrameLayout llFirstViewContainer = (FrameLayout) findViewById(R.id.rl_first_view);
		firstView = new FirstView(BookMainActivity.this);
		llFirstViewContainer.addView(firstView);

		firstView.setFistViewListener(new FirstView.FirstViewListener() {

			@Override
			public void onShowListener() {
			}

			@Override
			public void onDismissListener() {
				// Removing the overlay and dropping the reference let it be collected once
				// dismissed.
				llFirstViewContainer.removeAllViews();
				firstView = null;
				System.gc();
			}

		});

	}

	/**
	 * Delivered on the main thread, so the badge view can be changed directly.
	 */
	@Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReadAllMessageEvent event) {
		if (event.getIsAllRead()) {
			redNews.setVisibility(View.GONE);
		} else {
			redNews.setVisibility(View.VISIBLE);
		}
	}

	private void showFragment(int focus) {
		if (bookShopFragment == null) {
			bookShopFragment = new BookShopFragment();
		}
		Fragment fg = bookShopFragment;
		shuchengTv.setTextColor(getResources().getColor(R.color.green_light));
		shujiaTv.setTextColor(getResources().getColor(R.color.blackdd));

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// On the first call currentFragment is null; later the same fragment is hidden and shown
		// again in one transaction.
		if (currentFragment != null)
			transaction.hide(currentFragment);
		// fg is never null here because the shop fragment is created above when missing.
		if (fg != null && !fg.isAdded()) {
			transaction.add(R.id.fl_container, fg, fg.getClass().getName());
		} else {
			transaction.show(fg);
		}
		currentFragment = fg;
		currentFocus = focus;
		transaction.commit();
	}

	/**
	 * 打开左侧菜单
	 */
	@SuppressWarnings("deprecation")
	private void openLeftMenu() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
		// Opening also unlocks the drawer so it can then be swiped closed or open.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);
	}

	/**
	 * 再次点击返回键退出
	 */
	private void exit() {
		// The first press sets the flag and posts message 0 after 2000 ms to clear it; a second
		// press inside that window calls System.exit(0).
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.click_more_logout, Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			System.exit(0);
		}
	}

	// 定义一个Handler，使isExit值变为false
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears the flag so the next back press starts a new two-second window.
			isExit = false;
		}

	};

	@Override
	public void onBackPressed() {
		// 按下返回键处理事件
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

}
