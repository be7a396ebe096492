/*
 * Registration screen with two modes, username/email and phone plus SMS code, switched by two tabs
 * whose state is kept in isPhoneRegister. Each submit path checks its fields in a fixed order and
 * shows a toast for the first failure; only when all pass does it show the progress dialog and
 * send a request. This activity is the listener for every request, and onResult and onError tell
 * the replies apart by entity.taskId. A successful registration hands name and password back to
 * the caller through setResult(RESULT_OK) and closes the screen. The get-code control stays
 * unclickable from the tap until a failure re-enables it or the countdown ends.
 */
package com.taldabex.thirdpart.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.request.PhoneRegisterRequest;
import com.taldabex.request.RegistRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseActivity;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面的activity
 */
public class RegisterActivity  extends BaseActivity implements
		TaskEntity.OnResultListener {
	private static final int REGISTER = 1;
	private static final int GET_CODE = 2;
	private static final int PHONE_REGISTER = 3;

	private ImageView  setingBack;
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText comfirmPasswordEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	private TextView register;

	private TextView tvUserRegister;
	private TextView tvPhoneRegister;

	private ImageView imUserUnderLine;
	private ImageView imPhoneUnderLine;
	private EditText phoneRegisterEdit;
	private EditText phoneCheckCodeEdit;
	private TextView tvGetcode;
	private EditText phonePasswordEdit;
	private TextView phoneRegister;

	private RelativeLayout rlUserRegister;
	private RelativeLayout rlPhoneRegister;
	private LinearLayout registerLayout;
	private LinearLayout phoneRegisterLayout;

	private Animation mHiddenAction;// 向左边消失
	private Animation mShowAction;// 向左边显示

	/**
	 * Filled by connetServer or phoneConnectServer and read in onResult to return credentials. In
	 * phone mode, name holds the phone number.
	 */
	private String name;
	private String password;
	/**
	 * Starts false, so at first only the phone tab's handler changes anything; each tab handler
	 * acts only when switching away from the other mode.
	 */
	private boolean isPhoneRegister = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_register_layout);
		// Loads both slide animations during creation so they exist before any tab click starts
		// them.
		initAnimations_One();
	}

	@Override
	protected void findView() {
        setingBack = (ImageView) findViewById(R.id.title_back);
		rlUserRegister = (RelativeLayout) findViewById(R.id.rl_user_register);
		rlPhoneRegister = (RelativeLayout) findViewById(R.id.rl_phone_register);
		tvUserRegister = (TextView) findViewById(R.id.tv_user_register);
		imUserUnderLine=(ImageView) findViewById(R.id.im_user_under_line);
		tvPhoneRegister = (TextView) findViewById(R.id.tv_phone_register);
		imPhoneUnderLine=(ImageView) findViewById(R.id.im_phone_under_line);
		registerLayout = (LinearLayout) findViewById(R.id.register_layout);
		phoneRegisterLayout = (LinearLayout) findViewById(R.id.phone_register_layout);

		nameEdit = (EditText) findViewById(R.id.name_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		comfirmPasswordEdit = (EditText) findViewById(R.id.comfirm_password_edit);
		emailEdit = (EditText) findViewById(R.id.email_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		register = (TextView) findViewById(R.id.tv_register);
		phoneRegisterEdit = (EditText) findViewById(R.id.phone_register_edit);
		phoneCheckCodeEdit = (EditText) findViewById(R.id.phone_check_code_edit);
		tvGetcode = (TextView) findViewById(R.id.tv_getcode);
		phonePasswordEdit = (EditText) findViewById(R.id.phone_password_edit);
		phoneRegister = (TextView) findViewById(R.id.phone_register);
	}

	@Override
	protected void setListener() {
		setingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		rlUserRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active does nothing. Otherwise the phone form is
				// hidden and the user form is cleared, then shown with the slide-in animation.
				if(isPhoneRegister) {
					isPhoneRegister = false;
					tvPhoneRegister.setTextColor(getResources().getColor(R.color.color_767371));
					imPhoneUnderLine.setVisibility(View.GONE);
					phoneRegisterLayout.setVisibility(View.GONE);
					phoneRegisterLayout.startAnimation(mHiddenAction);
					// Clears the user form before it is shown, so input typed before an earlier
					// switch does not come back.
					clearUserData();
					registerLayout.setVisibility(View.VISIBLE);
					registerLayout.startAnimation(mShowAction);
					tvUserRegister.setTextColor(getResources().getColor(R.color.green_light));
					imUserUnderLine.setVisibility(View.VISIBLE);
				}
			}
		});
		rlPhoneRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( !isPhoneRegister) {
					isPhoneRegister = true;
					registerLayout.setVisibility(View.GONE);
					registerLayout.startAnimation(mHiddenAction);
					tvUserRegister.setTextColor(getResources().getColor(R.color.color_767371));
					imUserUnderLine.setVisibility(View.GONE);
					// Clears the phone fields so a stale code or password is not submitted after
					// switching back to this tab.
					clearPhoneData();
					tvPhoneRegister.setTextColor(getResources().getColor(R.color.green_light));
					imPhoneUnderLine.setVisibility(View.VISIBLE);
					phoneRegisterLayout.setVisibility(View.VISIBLE);
					phoneRegisterLayout.startAnimation(mShowAction);
				}
			}
		});
		tvGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneRegisterEdit.getText().toString();
				if(TextUtils.isEmpty(phone)) {
					Toast.makeText(RegisterActivity.this, R.string.login_phone_hint,
							Toast.LENGTH_SHORT).show();
				} else {
					// Disabled before sending so repeated taps cannot request a second SMS. It is
					// re-enabled by onError, by a failed SMS reply, or by the countdown's
					// onFinish.
					tvGetcode.setClickable(false); // 不能再次获取验证码
					sendRequestSms(phone);
				}

			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connetServer();
			}
		});
		phoneRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneConnectServer();
			}
		});
	}

	private void sendRequestSms(String phone) {
		// Uses the same request class as phone registration with null code and password; only
		// SEND_SMS_TASK tells this reply apart in onResult.
		PhoneRegisterRequest.sendRequest(phone, null, null, BookShopConstants.SEND_SMS_TASK , this);
	}
	@Override
	protected void initData() {
	}

	/**
	 * 初始化动画1
	 */
	private void initAnimations_One() {

		mShowAction = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
	}

	/**
	 * 发送注册服务器请求
	 */
	private void connetServer() {
		// Name and password are stored before validation, so onResult later returns the values
		// from the last attempt. Checks stop at the first failure: a 5-character password is
		// rejected by the length check before the confirmation is compared.
		name = nameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if(TextUtils.isEmpty(name)) {
			Toast.makeText(RegisterActivity.this, R.string.not_input_name,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(password)) {
			Toast.makeText(RegisterActivity.this, R.string.input_password,
					Toast.LENGTH_SHORT).show();
		} else if(password.length() < 6) {
			Toast.makeText(RegisterActivity.this, R.string.input_password_format,
					Toast.LENGTH_SHORT).show();
		} else if(!password.equals(comfirmPasswordEdit.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.input_comfirm_password,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(emailEdit.getText())) {
			Toast.makeText(RegisterActivity.this, R.string.input_email,
					Toast.LENGTH_SHORT).show();
		} else if( !isValidEmail(emailEdit.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.input_right_email,
					Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(getResources().getString(R.string.loading));
			// The phone field is optional on this path and is sent as typed, even when empty.
			RegistRequest.sendRequest(name,phoneEdit.getText().toString(),password,emailEdit.getText().toString(),BookShopConstants.REGIST_TASK, this);
		}
	}
	
	/**
	 * Checks phone, code, password and password length in that order. Unlike connetServer, it
	 * assigns name and password only after every check passes.
	 */
	private void phoneConnectServer() {
		if(TextUtils.isEmpty(phoneRegisterEdit.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.login_phone_hint,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(phoneCheckCodeEdit.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.login_check_hint,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(phonePasswordEdit.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.empty_password,
					Toast.LENGTH_SHORT).show();
		} else if(phonePasswordEdit.getText().toString().length() < 6) {
			Toast.makeText(RegisterActivity.this, R.string.input_password_format,
					Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(getResources().getString(R.string.loading));
			name = phoneRegisterEdit.getText().toString();
			password = phonePasswordEdit.getText().toString();
			PhoneRegisterRequest.sendRequest(name, phoneCheckCodeEdit.getText().toString(),
					password,BookShopConstants.PHONE_REGISTER_TASK, this);
		}
	}

	private boolean isValidEmail(String mail) {  
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+([A-Za-z]{2,4})");
        Matcher mc = pattern.matcher(mail); 
        return mc.matches();          
    } 
	
	/**
	 * Created lazily and reused. Showing it again only updates the message, so repeated calls
	 * never stack dialogs.
	 */
	ProgressDialog progressDialog;
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 隐藏等待框
	 */
	public void dismissProgressDialog() {
		// The null check lets the callbacks call this even when no dialog was ever shown, as after
		// an SMS request.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 清除普通用户数据
	 */
	public void clearUserData(){
		nameEdit.setText("");
		passwordEdit.setText("");
		comfirmPasswordEdit.setText("");
		emailEdit.setText("");
		phoneEdit.setText("");
	}

	/**
	 * 清除手机用户数据
	 */
	public void clearPhoneData(){
		phoneRegisterEdit.setText("");
		phoneCheckCodeEdit.setText("");
		phonePasswordEdit.setText("");
	}

	@Override
	public void onError(Object result) {
		// Every failure dismisses the dialog and shows the same retry toast. The get-code control
		// is re-enabled only for the SMS task, and a null result skips that step but still shows
		// the toast.
		dismissProgressDialog();
		if(result != null) {
			TaskEntity entity = (TaskEntity) result;
			if(entity.taskId == BookShopConstants.SEND_SMS_TASK) {  //如果失败的话，可以重新获取验证码
				tvGetcode.setClickable(true);
			}
		}
		Toast.makeText(RegisterActivity.this, "请求失败， 请重试", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if(result != null) {
			TaskEntity entity = (TaskEntity) result;
			// Username registration reports success as the string "1" under key result. getString
			// throws if the key is missing; the catch only prints it, so no toast appears.
			if(entity.taskId == BookShopConstants.REGIST_TASK) {
				if(entity.outObject != null){
					String json = (String)entity.outObject;
					Logg.d("result", json);
					try {
						JSONObject object = new JSONObject(json);
	                    if("1".equals( object.getString("result"))){
	                    	Intent intent = new Intent();
	                    	intent.putExtra("name", name);
	                    	intent.putExtra("password", password);
	                    	setResult(RESULT_OK, intent);
	                    	finish();//注册成功后关闭注册界面
					    }else{
					    	// An empty server message falls back to the generic register_error
					    	// string.
					    	if(TextUtils.isEmpty(object.getString("message"))){
					    	    Toast.makeText(RegisterActivity.this, R.string.register_error, Toast.LENGTH_SHORT).show();
					    	}else{
					    	    Toast.makeText(RegisterActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					    	}
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} else if(entity.taskId == BookShopConstants.SEND_SMS_TASK) {
				if(entity.outObject != null){
					String json = (String)entity.outObject;
					Logg.d("result", json);
					try {
						JSONObject object = new JSONObject(json);
						// The SMS counts as sent only when _Status is "1" and Success is true. The
						// 60000 ms countdown then keeps the control unclickable until its
						// onFinish.
						if("1".equals(object.getString("_Status")) && object.getBoolean("Success")) {
							CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(tvGetcode,60000,1);
							countDownTimerUtils.start();
						} else {
							// A failed send re-enables the control at once and shows the server's
							// Message.
							tvGetcode.setClickable(true);
							Toast.makeText(RegisterActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
				}
			}else if(entity.taskId == BookShopConstants.PHONE_REGISTER_TASK) {
				if(entity.outObject != null){
					String json = (String)entity.outObject;
					Logg.d("result", json);
					try {
						JSONObject object = new JSONObject(json);
						// Phone registration uses the same two-field success test as the SMS
						// reply. On success it returns the phone number as name.
						if("1".equals( object.getString("_Status")) && object.getBoolean("Success")){
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("password", password);
                            setResult(RESULT_OK, intent);
                            finish();//注册成功后关闭注册界面
					    }else{
					      // Tries Message, then message, then an empty string, so a reply with
					      // neither key gets the generic register_error toast.
					      String message = object.optString("Message", object.optString("message"));
					      if(TextUtils.isEmpty(message)){
							Toast.makeText(RegisterActivity.this, R.string.register_error, Toast.LENGTH_SHORT).show();
					      }else{
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					      }
					    }
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}


}
