/*
 * Edits two stored settings: Wi-Fi-only downloading and the storage location for books. The switch
 * writes its preference at once and pauses or restarts the running downloads to match. Tapping the
 * storage row asks for confirmation, then shows the choices in pathArray. A new choice runs
 * switchStorage, which does the deleting on a background thread behind a modal progress dialog.
 * findView must run before setListener, because the listeners use the views and pathArray that
 * findView sets up.
 */
package com.taldabex.leftmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.activity.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadInfo;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.switchbutton.SwitchButton;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.taltevel.common.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置: the settings kept in preferences — download over Wi-Fi only ("is_wifi_download") and
 * where books are stored ("download_select": 0 this device, 1.. a storage card). Switching the
 * storage removes the downloaded books, as the older settings panel did.
 */
public class BookSettingsActivity extends BaseActivity {

	private RelativeLayout toolBarRl;//标题栏
	private ImageView backIv;//返回按钮
	private RelativeLayout titleRl;//标题背景Rl
	private TextView titleText;//标题
	private ImageView rightIv;//右侧按钮
	private SwitchButton wifiSetting;
	private RelativeLayout storageRl;
	private TextView storageTv;
	/**
	 * The labels of the storage choice list; the position of each label is the value saved as
	 * "download_select".
	 */
	private String[] pathArray;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of each storage switch.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_book_settings);
		findView();
		setListener();
	}

	private void findView() {
		toolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
		backIv = (ImageView) findViewById(R.id.title_back);
		titleRl = (RelativeLayout) findViewById(R.id.rl_title);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightIv = (ImageView) findViewById(R.id.title_rightIcon);
		wifiSetting = (SwitchButton) findViewById(R.id.ct_wifi_setting);
		storageRl = (RelativeLayout) findViewById(R.id.rl_storage);
		storageTv = (TextView) findViewById(R.id.tv_storage);

		toolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
		backIv.setImageResource(R.drawable.nav_back);
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.book_settings));
		titleText.setTextColor(getResources().getColor(R.color.green_light));

		// The switch defaults to on when the key was never stored. It is set before setListener
		// adds the listener, so this initial state does not pause or restart any downloads.
		wifiSetting.setChecked(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true));

		List<String> path = FileAcessUtil.getExtSDCardPaths();
		// Index 0 is always this device, each card path one higher: the saved "download_select"
		// index relies on this order.
		path.add(0, "本机存储");
		pathArray = path.toArray(new String[path.size()]);
		// Any non-zero index shows the generic card label rather than the card's path.
		if (PreferenceUtil.getInstance(this).getInt("download_select", 0) == 0) {
			storageTv.setText("本机存储");
		} else {
			storageTv.setText("存储卡");
		}
	}

	private void setListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wifiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", isChecked);
				// 开启仅wifi下载且不在wifi下时全部暂停
				if (isChecked && ConnectionUtil.getNetworkType() != 0) {
					DownloadManager.getInstance().allWifiPause();
					// The current video download, if there is one, is put back into the waiting
					// state by its key.
					if (DownloadVideoManager.getInstance().getDownloadingBean() != null)
						DownloadVideoManager.getInstance().setWaitingDownload(DownloadVideoManager.getInstance().getDownloadingBean().getKeyString());
				}
				// 关闭仅wifi下载且有网络时全部重新开始
				if (!isChecked && ConnectionUtil.isConnected(BookSettingsActivity.this)) {
					DownloadManager.getInstance().restartAllWifiPause();
					// Video downloads are restarted whenever Wi-Fi-only is turned off and a
					// network is connected.
					DownloadVideoManager.getInstance().restartDownloading();
				}
			}
		});

		storageRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderCertain = new AlertDialog.Builder(BookSettingsActivity.this);
				// Switching deletes the downloaded books, so a confirmation comes before the list
				// of choices.
				builderCertain.setTitle(R.string.certain_switch);
				builderCertain.setMessage(R.string.please_certain_switch_storage);
				builderCertain.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectStorage();
					}
				});
				builderCertain.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builderCertain.create().show();
			}
		});
	}

	private void selectStorage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_select);
		// The saved index is pre-checked; picking it again just closes the list and changes
		// nothing.
		final int currentSelect = PreferenceUtil.getInstance(this).getInt("download_select", 0);
		builder.setSingleChoiceItems(pathArray, currentSelect, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				if (currentSelect != which) {
					switchStorage(which);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 切换存储路径: stops and forgets the downloads, deletes the download folder and the books'
	 * rows, stores the choice and makes the new root path.
	 */
	private void switchStorage(final int which) {
		// onPreExecute and onPostExecute run on the UI thread; the file and database work in
		// doInBackground runs on a worker thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(BookSettingsActivity.this);
				progressDialog.setMessage("正在设置，请稍后...");
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				DownloadManager downloadManager = DownloadManager.getInstance();
				// All entries are collected by index first, so the removals below do not change
				// the count and indices that this loop walks.
				List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
				for (int i = 0; i < downloadManager.getDownloadListCount(); i++) {
					downloads.add(downloadManager.getDownloadInfo(i));
				}
				for (DownloadInfo downloadInfo : downloads) {
					// Each removal is caught on its own, so one failure does not stop the rest
					// from being removed.
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				downloadManager.removeAllZipThread();
				DownloadVideoManager.getInstance().clearDownloaders();

				// The files and the book rows are deleted before the new index is stored, and
				// initRootPath is called only after that write.
				FileAcessUtil.removeDownloadBookDir();
				DBAdapter.getInstance(BaseApplication.getInstance()).deleteAllBooks();
				PreferenceUtil.getInstance(BookSettingsActivity.this).putInt("download_select", which);
				ReaderUtil.initRootPath();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Uses the same labelling rule as findView: 0 shows the device label, any other
				// index shows the card label.
				storageTv.setText(which == 0 ? "本机存储" : "存储卡");
				progressDialog.dismiss();
			}
		}.execute();
	}
}
