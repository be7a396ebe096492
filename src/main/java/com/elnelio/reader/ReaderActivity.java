/*
 * Hosts the book reader: the reading fragment fills the content frame and a catalog fragment sits
 * in a sliding side menu. The activity relays callbacks between the two, from the video download
 * manager, and from keys and touches. onCreate records the start time, builds both fragments and
 * the menu, and uploads notes. onDestroy records the end time, sends a reading log, uploads notes
 * again and clears media state. Most callbacks use mContent or mMenu directly, so they rely on
 * onCreate having set both.
 */
package com.elnelio.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.catalog.CatalogFragment;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.shucheng.R;
import com.elnelio.slidingmenu.SlidingFragmentActivity;
import com.elnelio.slidingmenu.SlidingMenu;
import com.elnelio.unity.Utils2_1;
import com.umeng.analytics.MobclickAgent;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.Logg;

public class ReaderActivity extends SlidingFragmentActivity implements
		MainReaderFragment.ReaderFragmentInterface, CatalogFragment.CatalogFragmentInterface,
		DownloadVideoManager.UpdateViewInterface {

	public MainReaderFragment mContent;
	private CatalogFragment mMenu;
	public String bookId=null;
	public String mEisbn = null;
	private SlidingMenu sm;
	public String beginTime;
	public String endTime;
	private int fileType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginTime = ReaderUtil.getDateFromat(System.currentTimeMillis());

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(R.style.ActivityAnimation);
		setContentView(R.layout.responsive_content_frame);
		this.bookId = getIntent().getStringExtra("bookId");
		this.fileType = getIntent().getIntExtra("fileType", 0);
		mEisbn = getIntent().getStringExtra("eisbn");
		// After this step mEisbn is never null or empty; it is passed to the reading fragment and
		// to the reading log in onDestroy.
		if(mEisbn == null || mEisbn.isEmpty()) {
			mEisbn = "1122_3344_5566";
		}
		Logg.d("sumirrowu", "mBookId="+bookId);
		// check if the content frame contains the menu frame
		if (findViewById(R.id.menu_frame) == null) {
			// When the content layout has no menu_frame, the catalog lives in a separate behind
			// view that can be slid open from the screen edge margin.
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			// add a dummy view
			View v = new View(this);
			// Here menu_frame is already part of the content layout, so the catalog is shown
			// inline; the behind view is an empty placeholder and sliding is turned off.
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_NONE);
		}

		// set the Behind View Fragment
		mMenu = new CatalogFragment(this.bookId, fileType);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mMenu).commit();

		// customize the SlidingMenu
		sm = getSlidingMenu();
		if (Utils2_1.isPad()) {
			// When isPad is true the open menu leaves half the screen width of content visible;
			// otherwise the offset comes from a dimension resource.
			sm.setBehindOffset(DeviceUtil.SCREEN_WIDTH / 2);
		} else {
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
	    ReaderUtil util=new ReaderUtil("");
	    util.resetCommonCSS(bookId);

		// After recreation, the reading fragment stored under mContent in onSaveInstanceState is
		// reused instead of building a new one.
		if (savedInstanceState != null) {
			mContent = (MainReaderFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new MainReaderFragment(this.bookId, mEisbn, fileType);
		}

		// set the Above View
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// Registers this activity for the notify* callbacks below, which forward video download
		// changes to the catalog or the reader.
		DownloadVideoManager.getInstance().setUpdateViewInterface(this);

		SyncDataUtil.getInstance(this).uploadNoteList(false, null);

		// Keeps the reader's menu icon in step with the menu's open or closed state.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                mContent.refreshOpenSlidingMenuIcon(true);
            }
        });
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                mContent.refreshOpenSlidingMenuIcon(false);
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// get system time
		long systemTime = System.currentTimeMillis();
		// format the date
		endTime = ReaderUtil.getDateFromat(systemTime);
		// create the reading log and send it
		if (beginTime != null && endTime != null && !beginTime.isEmpty() && !endTime.isEmpty()) {
			DataSendUtil.getInstance(this).createReaderLogAndSend(mEisbn, beginTime, endTime);
		}
		SyncDataUtil.getInstance(this).uploadNoteList(false, null);
		// ingoreEncryptMediaMap is static, so it would outlive this activity unless cleared here.
		ReaderUtil.ingoreEncryptMediaMap.clear();
		ReaderUtil.mediaFlush(bookId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	public void loadArticle(String articleId, int type) {
		CatalogBean bean = new CatalogBean();
		bean.id = articleId;
		bean.type = type;
		mMenu.setCatalogBean(bean);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

    @Override
	public void notifyBookMark() {
		mMenu.refreshBookMarkList();
	}

    @Override
    public void notifyNoteList() {
        mMenu.refreshNoteList();
    }

    @Override
    public void clickCatalog(CatalogBean catalog) {
        mContent.loadArticle(catalog);
        // The menu is closed 50 ms after the article load is started, so the close runs after this
        // click handler returns.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }
    @Override
    public void clickNote(NoteBean note) {
        CatalogBean catalog = new CatalogBean();
        catalog.id = note.pageIndex;
        catalog.type = note.articleType;
        // A note opens its page by pageIndex and articleType, then scrolls to the note's uuid; the
        // menu closes after the same 50 ms delay.
        mContent.loadArticleAndScrollToUUID(catalog, note.uuid);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch records its coordinates in the reader fragment before normal dispatch,
		// whichever child then consumes it. It is also fed to the fragment's gesture detector when
		// one exists.
		int mPopPositionY = (int)ev.getY();
		int mPopPositionX = (int)ev.getX();
		mContent.setPopPosXAndY(mPopPositionX, mPopPositionY);

		if(mContent.mGestureDetector != null) {
			mContent.mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
     * 点击返回按钮关闭搜索
     */
    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Back first closes an open search view and consumes the key; otherwise the key goes to
        // the normal handling, which finishes the activity on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mContent.mSearchView != null && mContent.mSearchView.isShown()) {
         	   mContent.mSearchView.setVisibility(View.GONE);
                isConsume = true;
            }
        }
        if(!isConsume) {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mContent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notifyVideoCatalog(VideoBean bean) {
		mMenu.notifyUpdateVideoCatalog(bean);
	}

	@Override
	public void notifyUpdateAllCheck(boolean isAllCheck) {
		mMenu.notifyUpdateVideoAllCheck(isAllCheck);
	}

	@Override
	public void notifyReloadVideo(String videoId, String path, String state) {
		mContent.reloadVideo(videoId, path, state);
	}

	@Override
	public void notifyVideoCatalogDelete(VideoBean bean) {
		mMenu.notifyVideoDelete(bean);
	}

	@Override
	public void notifyOpenCatalog(boolean isOpen) {
		if(isOpen){
			sm.showMenu();
		}else{
			sm.showContent();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
    public void onActionModeStarted(ActionMode mode) {
        // Lets the reader fragment adjust the text-selection action menu before the normal
        // handling runs.
        if(mContent!=null)
            mContent.createActionMenu(mode);
        super.onActionModeStarted(mode);
    }
}
