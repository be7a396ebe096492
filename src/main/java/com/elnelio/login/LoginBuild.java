/*
 * Drives a combined sign-in and settings panel: it wires every control inside a given view, sends
 * the user's encrypted credentials through HttpUtil's task queue, and receives the reply through
 * onResult or onError as the task listener. The Handler passed in carries FINISH and SHOW_REGIST
 * messages back to LoginActivity. The application-wide userBean is loaded from the database at
 * setup and replaced after a login reply, and showLogin picks between the form and the settings
 * layout from it. Wi-Fi-only downloading and the storage location are kept in PreferenceUtil under
 * "is_wifi_download" and "download_select".
 */
package com.elnelio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.login.LoginParse;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadbook.DownloadBooksManager;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.StatementActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.FirstView;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.ConnectionUtil;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginBuild implements TaskEntity.OnResultListener {

	private View rlUnbindDevice;
	private View rlSyncNote;
	private Button changePassword;
	private RelativeLayout rlFirstView;
	private FirstView firstView;
	private RelativeLayout rlStorage;
	private TextView tvStorage;
	private View mView;
	private View rlVideoManage;
	private TextView registBt;
	private Button loginBt;
	private TextView loginBack;
	private TextView setingBack;
	private EditText nameEdit,passwordEdit;
	private LinearLayout loginuserLayout,settingLayout;
	private TextView welcomeTxt;
	private Context mContext;
	private Handler mHandler;
	private TextView tvVersion;
	private View rlAbout ;
	private TextView tvAbout;
    private View rlUnlogin;
	private CheckedTextView ctWifiSetting;
	private View rlShengming;


	/**
	 * initView runs before mHandler is assigned, but it only stores listeners that read the
	 * handler later on click, so the handler is set before any message is sent.
	 */
	public LoginBuild (Context context,View view,Handler handler) {
		mView = view;
		mContext = context;
		initView(view);
		mHandler = handler;
	}


	private void initView(View view) {
		loginBack= (TextView) view.findViewById(R.id.login_back);
		setingBack= (TextView) view.findViewById(R.id.seting_back);
		nameEdit= (EditText) view.findViewById(R.id.name_edit);
		passwordEdit= (EditText) view.findViewById(R.id.mima_edit);
		registBt= (TextView) view.findViewById(R.id.regist_bt);
		loginBt= (Button) view.findViewById(R.id.login_bt);
		loginuserLayout= (LinearLayout) view.findViewById(R.id.loginuser_layout);
		settingLayout= (LinearLayout) view.findViewById(R.id.setting_layout);
		welcomeTxt= (TextView) view.findViewById(R.id.welcome_txt);
		tvVersion= (TextView) view.findViewById(R.id.tv_version);
		rlSyncNote= view.findViewById(R.id.rl_sync_note);
		rlUnbindDevice= view.findViewById(R.id.rl_unbind_device);
		rlVideoManage= view.findViewById(R.id.rl_video_manage);
		rlUnlogin= view.findViewById(R.id.rl_unlogin);
		changePassword = (Button) view.findViewById(R.id.change_password);
		rlAbout = view.findViewById(R.id.rl_about);
		rlShengming = view.findViewById(R.id.rl_shengming);
		 tvAbout= (TextView) view.findViewById(R.id.tv_about1);
		ctWifiSetting = (CheckedTextView) view.findViewById(R.id.ct_wifi_setting);
		rlFirstView = (RelativeLayout) view.findViewById(R.id.rl_firstview);
		firstView = (FirstView) view.findViewById(R.id.rl_first_view);

		// The version label is filled from the package's versionName and the date string, then
		// hidden; a missing package only prints the stack trace.
		try {
			PackageInfo pi=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			tvVersion.setText("v" + pi.versionName + "  " + mContext.getString(R.string.date));
			tvVersion.setVisibility(View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setingBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(LoginActivity.FINISH);
			}
		});
		loginBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(LoginActivity.FINISH);
			}
		});
		
		// Logs out, shows a short toast and closes the screen through the handler.
		rlUnlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                BookShopUtil.Logout(mContext);
                Toast.makeText(mContext, mContext.getString(R.string.success_exit), 0).show();
				mHandler.sendEmptyMessage(LoginActivity.FINISH);
			}
		});
		
		
		loginBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					loginUser();
			}
		});
		
		registBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registration hides this view before asking the handler to show the other screen
				// with message SHOW_REGIST.
				mView.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(LoginActivity.SHOW_REGIST);
			}
		});

        rlSyncNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SyncDataUtil.getInstance(mContext).uploadNoteList(true, null);
            }
        });

        rlUnbindDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncDataUtil.getInstance(mContext).unBindDevices();

            }
        });

		rlVideoManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,DownLoadVideoActivity.class);
				mContext.startActivity(intent);
			}
		});

		changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ChagePassWordActivity.class);
				mContext.startActivity(intent);
			}
		});

		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutActivity.class);
				mContext.startActivity(intent);
			}
		});

		rlShengming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StatementActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		tvAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutActivity.class);
				mContext.startActivity(intent);
			}
		});

		// The checkbox starts from the stored flag, defaulting to checked when nothing is stored.
		ctWifiSetting.setChecked(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true));
		ctWifiSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is saved first and read back below, so both branches act on it:
				// switching on with a non-zero network type pauses the current book download and
				// marks the current video as waiting, while switching off while connected restarts
				// all book and video downloads.
				ctWifiSetting.toggle();
				PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", ctWifiSetting.isChecked());

				if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)
						&& ConnectionUtil.getNetworkType() != 0) {
					if (DownloadBooksManager.getInstance().getDownloadingBean() != null) {
						DownloadBooksManager.getInstance().setDownloadingWifiPause(DownloadBooksManager.getInstance().getDownloadingBean().bookId);
					}

					if (DownloadVideoManager.getInstance().getDownloadingBean() != null) {
						DownloadVideoManager.getInstance().setWaitingDownload(DownloadVideoManager.getInstance().getDownloadingBean().getKeyString());
					}
				}
				if (!PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)
					&& ConnectionUtil.isConnected(mContext)) {
					DownloadBooksManager.getInstance().restartAllDownload();
					DownloadVideoManager.getInstance().restartDownloading();
				}
			}
		});

		rlFirstView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstView.setVisibility(View.VISIBLE);
			}
		});

		// Replaces the application-wide user with the one stored in the database, which showLogin
		// then reads to choose between the form and the settings layout.
		BaseApplication.getInstance().userBean = DBAdapter.getInstance(mContext).getUserInfoData();

		initDownLoadPath(view);
	}

	/**
	 * Choices for the storage dialog: index 0 is the local-storage label and the rest come from
	 * FileAcessUtil.getExtSDCardPaths, so the index stored under "download_select" maps directly
	 * into pathArray.
	 */
	String[] pathArray;
	List<String> path;

	/**
	 * Example: with one external path returned, path becomes [local label, that path] and
	 * pathArray has two entries, so "download_select" can be 0 or 1.
	 */
	private void initDownLoadPath(View view) {
		rlStorage = (RelativeLayout) view.findViewById(R.id.rl_storage);
		tvStorage = (TextView) view.findViewById(R.id.tv_storage);
		path = FileAcessUtil.getExtSDCardPaths();
		path.add(0, "本机存储");

		pathArray = new String[path.size()];
		for (int i = 0; i < path.size(); i++) {
			String s = path.get(i);
			pathArray[i] = s;
			Logg.d("loguser", "TF卡：" + s);
		}


		rlStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching takes two dialogs: a confirmation, then a single-choice list
				// preselected at the stored index.
				AlertDialog.Builder builderCertain = new AlertDialog.Builder(mContext);
				builderCertain.setTitle(R.string.certain_switch);
				builderCertain.setMessage(R.string.please_certain_switch_storage);
				builderCertain.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.please_select);
						builder.setSingleChoiceItems(pathArray, PreferenceUtil.getInstance(mContext).getInt("download_select", 0), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								final int currentSelect = PreferenceUtil.getInstance(mContext).getInt("download_select", 0);

								// Picking the entry that is already selected does nothing and
								// leaves the list open; only a different choice starts the switch
								// and closes the list.
								if (currentSelect != which) {
									//切换存储路径：
									// 1.将正在下载的停止，并删除
									// 2.删除下载目录
									// 3.删除数据库
									// 4.写入是否下载标记位
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected void onPreExecute() {
											showProgressDialog("正在设置，请稍后...");
											// The progress dialog cannot be cancelled, so the user
											// waits until the background work ends.
											progressDialog.setCancelable(false);
										}
										@Override
										protected Void doInBackground(Void... params) {
											// Downloads are cleared and the book directory and
											// book records deleted before the new index is stored
											// and ReaderUtil.initRootPath is called.
											DownloadBooksManager.getInstance().clearDownloaders();
											DownloadVideoManager.getInstance().clearDownloaders();

											FileAcessUtil.removeDownloadBookDir();
											DBAdapter.getInstance(BaseApplication.getInstance()).deleteAllBooks();
											PreferenceUtil.getInstance(mContext).putInt("download_select", which);
											ReaderUtil.initRootPath();
											return null;
										}

										@Override
										protected void onPostExecute(Void aVoid) {
											super.onPostExecute(aVoid);
											// The label takes the full entry at the chosen index,
											// for example the external path for index 1.
											tvStorage.setText(pathArray[which]);

											dismissProgressDialog();
										}
									}.execute();

									dialog.dismiss();
								}
							}
						});
						builder.create().show();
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

		// On setup index 0 shows the local label and any other index a generic card label rather
		// than the path itself.
		if (PreferenceUtil.getInstance(mContext).getInt("download_select", 0) == 0) {
			tvStorage.setText("本机存储");
		} else {
			tvStorage.setText("存储卡");

		}
	}

	//修改密码
	private void chagePassword() {
		// Sends the same encrypted credentials as loginUser: with IS_FINAL_HOST as a "json" pair
		// to LOGINUSER_URL, otherwise under "loginInfo" to CHAGEPASSWORD_URL; the reply arrives in
		// onResult under task_id1.
		try {
			if(BasicConfig.IS_FINAL_HOST){
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				BasicNameValuePair postPara = new BasicNameValuePair("json", getLoginInfo());
				param.add(postPara);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, param, BookCityActivity.task_id1, null, this);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("loginInfo", getLoginInfo());
				HttpUtil.AddTaskToQueueHead(BasicConfig.CHAGEPASSWORD_URL, params, BookCityActivity.task_id1, null, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues the login at the head of HttpUtil's queue under task_id1 with this object as
	 * listener; IS_FINAL_HOST sends the encrypted text as a "json" form pair, otherwise as a
	 * "loginInfo" map entry. The progress dialog appears only if queuing throws nothing, and
	 * onResult or onError dismisses it.
	 */
	private void loginUser() {
		try {
			// null: a field is empty and the user has been told so
			String info = getLoginInfo();
			if (info == null) {
				return;
			}
			if(BasicConfig.IS_FINAL_HOST){
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				BasicNameValuePair postPara = new BasicNameValuePair("json", info);
				param.add(postPara);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, param, BookCityActivity.task_id1, null, this);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("loginInfo", info);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, params, BookCityActivity.task_id1, null, this);
			}
			showProgressDialog(mContext.getString(R.string.logining));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends the raw field text to LOGINUSER_URL, e.g. name a and password b add
	 * "&name=a&password=b"; an empty field shows a toast and returns null.
	 */
	private String getloginUrl() {
		StringBuffer loginUrl = new StringBuffer();
		loginUrl.append(BasicConfig.LOGINUSER_URL);
		String name=nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_username),Toast.LENGTH_LONG).show();
			return null;
		} else {
			loginUrl.append("&name=").append(name);
		}

		String password=passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_passport),Toast.LENGTH_LONG).show();
			return null;
		} else {
			loginUrl.append("&password=").append(password);
		}

		return loginUrl.toString();
	}

	/**
	 * Fields are checked in order, so an empty name toasts and returns null without checking the
	 * password. The plain form for name a and password b is "a&&b&&Android_Phone&&" plus the IMEI;
	 * with IS_FINAL_HOST it is replaced by a JSON object with UserName, Password and deviceinfo.
	 * Either text is encrypted with AESCrypt before return.
	 */
	private String getLoginInfo() throws Exception{
		//  手机号或用户名&&密码&&设备名称&&设备IMEI
		StringBuffer infouUrl = new StringBuffer();
		String name=nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_username),Toast.LENGTH_LONG).show();
			return null;
		} else {
			infouUrl.append(name).append("&&");
		}

		String password=passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_passport),Toast.LENGTH_LONG).show();
			return null;
		} else {
			infouUrl.append(password).append("&&");
		}
		infouUrl.append("Android_Phone").append("&&");
		infouUrl.append(Utils2_1.getImei(mContext));

		String info = infouUrl.toString();
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject object = new JSONObject();
			object.put("UserName",name);
			object.put("Password",password);
			object.put("deviceinfo",Utils2_1.getDeviceInfo());
			info = object.toString();
		}
		return AESCrypt.getInstance("AES_KEY_PLACEHLD").encrypt(info);
	}
	
	/**
	 * The dialog is dismissed for every reply, but only a non-null result for task_id1 is parsed,
	 * with the parser chosen by IS_FINAL_HOST to match the request format. Any exception in
	 * parsing or handling is printed and the screen stays open.
	 */
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if (result != null) {
			TaskEntity taskEntity = (TaskEntity) result;
			if (taskEntity.taskId == BookCityActivity.task_id1 && taskEntity.outObject != null) {
				try {
					LoginParse bean=new LoginParse();
					if(BasicConfig.IS_FINAL_HOST){
						BaseApplication.getInstance().userBean =	bean.parseData1((String)taskEntity.outObject);
					}else{
						BaseApplication.getInstance().userBean =	bean.parseData((String)taskEntity.outObject);
					}

					// On success the user is saved to the database before the screen is closed;
					// otherwise the server's message is shown.
					if (BaseApplication.getInstance().userBean.result == 1) {
						Toast.makeText(mContext, mContext.getString(R.string.login_success),Toast.LENGTH_LONG).show();
						DBAdapter.getInstance(mContext).saveUserBeanData(BaseApplication.getInstance().userBean);
						// Message FINISH is sent before the root path is rebuilt and downloads
						// restarted for the signed-in user.
						mHandler.sendEmptyMessage(LoginActivity.FINISH);
						//登录成功后，重新生成文件路径
						ReaderUtil.initRootPath();
                        BookShopUtil.openRestartAllDownload();
					}else {
						Toast.makeText(mContext, BaseApplication.getInstance().userBean.message, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		Toast.makeText(mContext, mContext.getString(R.string.login_failed),Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 显示登录界面
	 * **/
	public void showLogin() {
		// A missing user or an empty ticket counts as signed out and shows the form; otherwise the
		// settings layout greets the user by name. The back control is visible in both cases.
		if((BaseApplication.getInstance().userBean == null || TextUtils.isEmpty(BaseApplication.getInstance().userBean.ticket)) ) {
			settingLayout.setVisibility(View.GONE);
			loginuserLayout.setVisibility(View.VISIBLE);
			loginBack.setVisibility(View.VISIBLE);
		} else {
			loginBack.setVisibility(View.VISIBLE);
			settingLayout.setVisibility(View.VISIBLE);
			loginuserLayout.setVisibility(View.GONE);
			welcomeTxt.setText(mContext.getString(R.string.wlecome)+BaseApplication.getInstance().userBean.name);
		}
		mView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 自动登录
	 * **/
	public void audioLogin(RegisterBuild.LoginBean loginBean) {
		// Fills both fields and runs the normal login path, so empty values end in the same toast;
		// any exception is swallowed.
		try{
			nameEdit.setText(loginBean.name);
			passwordEdit.setText(loginBean.password);
			loginUser();
		} catch(Exception e){
		}
	}
	
	 /**
	  * One dialog is created lazily and reused for every message; calling again while it shows
	  * only updates the text.
	  */
	 ProgressDialog progressDialog;
     public void showProgressDialog(String msg) {
		   if(progressDialog == null) {
			   progressDialog = new ProgressDialog(mContext);
		   }
		   progressDialog.setMessage(msg);
		   if(!progressDialog.isShowing()) {
			   progressDialog.show();
		   }
     }
     
     public void dismissProgressDialog() {
		   // Before the first show there is no dialog, and dismissing does nothing.
		   if(progressDialog != null) {
			   progressDialog.dismiss();
		   }
     }
}
