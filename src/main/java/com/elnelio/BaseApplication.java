/*
 * Holds the app-wide state: the single instance, the version name and code read from the package,
 * the screen size handed to DeviceUtil, and the image display options. onCreate fills all of these
 * and sets up the image loader and xUtils, so the static getters are only usable once it has run.
 * The logged-in user is cached in userBean: getLoginUserData reloads it from DBAdapter, and
 * cleanUserInfo clears both the field and the stored row. startTask starts the download list
 * refresh and the sending of stored logs.
 */
package com.elnelio;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.shucheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taldabex.login.UserBean;
import com.taltevel.common.util.DeviceUtil;

import org.xutils.x;

/**
 * The application: the current user, versions, screen size, and the set-up of the image loader
 * and of xUtils.
 */
public class BaseApplication extends Application {
	/**
	 * Set only in onCreate; getInstance returns null and getAppContext throws before then.
	 */
	private static BaseApplication instance;

	public static String VERSION_NAME = "";
	public static int VERSION_CODE;

	public UserBean userBean;
	public boolean isLoginOpen;
	public boolean toClose;
	public DisplayImageOptions options;
	public DisplayImageOptions videoOptions;

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The size is copied into DeviceUtil once at start-up and is not updated on rotation,
		// while getScreenWidth reads the current value each time.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DeviceUtil.SCREEN_WIDTH = dm.widthPixels;
		DeviceUtil.SCREEN_HEIGHT = dm.heightPixels;
		// If the package lookup fails, VERSION_NAME stays "" and VERSION_CODE stays 0.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			VERSION_NAME = info.versionName;
			VERSION_CODE = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same drawable is shown while loading, for an empty URI and on failure. These options
		// also become the loader's defaults below.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.timg)
				.showImageForEmptyUri(R.drawable.timg).showImageOnFail(R.drawable.timg)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Keeps video images in memory only, with no disk cache and no placeholder.
		videoOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		x.Ext.init(this);
	}

	/** The logged-in user, or null. */
	public UserBean getLoginUserData() {
		// Reads the database on each call and overwrites the cached field, so a null result also
		// clears the cache.
		userBean = DBAdapter.getInstance(this).getUserInfoData();
		return userBean;
	}

	/** Starts the logged-in user's background work: the pending book downloads and unsent logs. */
	public void startTask() {
		DownloadManager.getInstance().refreshDownloadList();
		DataSendUtil.getInstance(this).sendLocalLog();
	}

	/** Forgets the logged-in user. */
	public void cleanUserInfo() {
		userBean = null;
		DBAdapter.getInstance(this).deleteUserInfoData();
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public boolean isPad() {
		// Masks out the size bits of screenLayout, so large and xlarge screens both count as pads.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Books per row of the shelf grid. */
	public int getShelfGridSize() {
		return isPad() ? 5 : 3;
	}
}
