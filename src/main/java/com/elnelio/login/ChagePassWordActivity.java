/*
 * Lets the user change their password. onCreate loads the stored user info and wires the confirm
 * button. On click, the handler checks the four fields in order, encrypts the name, old and new
 * password into one string, and queues a request whose outcome arrives through onResult or
 * onError. A progress dialog appears once the request is queued, and either callback dismisses it;
 * both reuse one lazily created dialog.
 */
package com.elnelio.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.ChagePassWordParser;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.taldabex.login.ReturnBean;
import com.taldabex.login.UserBean;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.HashMap;
import java.util.Map;

public class ChagePassWordActivity extends BaseActivity implements
		TaskEntity.OnResultListener {

	// 旧密码输入框
	private EditText oldMinaTxt;
	// 新密码输入框
	private EditText newMinaTxt;
	// 确认密码输入框
	private EditText reNewMinaTxt;
	// 用户名输入框
	private EditText nametxt;
	// 确定建
	private Button okBt;
	// 用户信息类
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chagepassword_layout);
		// userBean is read only once, here, and the click handler later reads its ticket field, so
		// it has to be non-null by the time the user submits.
		userBean = DBAdapter.getInstance(getApplicationContext())
				.getUserInfoData();
		oldMinaTxt = (EditText) findViewById(R.id.oldmima_edit);
		newMinaTxt = (EditText) findViewById(R.id.newmima_edit);
		reNewMinaTxt = (EditText) findViewById(R.id.renewmima_edit);
		nametxt = (EditText) findViewById(R.id.name_edit);
		okBt = (Button) findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nametxt.getText().toString();
				String oldMina = oldMinaTxt.getText().toString();
				String newMina = newMinaTxt.getText().toString();
				String reMina = reNewMinaTxt.getText().toString();
				// Only the first failing check shows a toast. The repeated password is compared
				// with equals, so any difference, including case or spaces, rejects the input.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(ChagePassWordActivity.this,
							getString(R.string.please_enter_username),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(oldMina)) {
					Toast.makeText(ChagePassWordActivity.this,
							getString(R.string.please_enter_old_passport),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newMina)) {
					Toast.makeText(ChagePassWordActivity.this,
							getString(R.string.please_enter_new_passport),
							Toast.LENGTH_SHORT).show();
				} else if (!newMina.equals(reMina)) {
					Toast.makeText(ChagePassWordActivity.this,
							getString(R.string.please_re_enter_passport),
							Toast.LENGTH_SHORT).show();
				} else {
					String url = BasicConfig.CHAGEPASSWORD_URL;
					Map<String, String> map = new HashMap<String, String>();
					map.put("ticket", userBean.ticket);
					try {
						// The three values are joined with "&&" before encryption. For example,
						// name a, old b and new c become "a&&b&&c".
						map.put("passwordInfo", AESCrypt.getInstance(
								"YOUR_AES_KEY_16B").encrypt(
								name + "&&" + oldMina + "&&" + newMina));
						// Task id 0 is the id onResult checks for, so the two values must stay in
						// step.
						HttpUtil.AddTaskToQueueHead(BasicConfig.CHAGEPASSWORD_URL,
								map, 0, new ChagePassWordParser(),
								ChagePassWordActivity.this);
						showProgressDialog(getString(R.string.passporting));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	ProgressDialog progressDialog;

	/**
	 * The dialog is created on first use and reused afterwards. Only its message changes, and show
	 * is skipped while it is already visible, so repeated calls never stack dialogs.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResult(Object object) {
		dismissProgressDialog();
		// A null result, a task id other than 0 or a missing outObject closes the dialog without
		// any toast.
		if (null != object) {
			TaskEntity taskEntity = (TaskEntity) object;
			if (taskEntity.taskId == 0 && taskEntity.outObject != null) {
				ReturnBean returnBean = (ReturnBean) taskEntity.outObject;
				if (returnBean.result) {
					Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, returnBean.message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	@Override
	public void onError(Object object) {
		dismissProgressDialog();
		Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();

	}

}
