/*
 * Runs a registration form inside a given view: it wires the form's buttons, checks the fields on
 * submit, queues an HTTP request, and reports the server's answer. On submit, getRegisterInfo
 * reads the fields in order and stops at the first problem with a toast. Otherwise it returns a
 * parameter map with the password encrypted by AESCrypt, which registUser hands to HttpUtil with
 * this object as listener while a progress dialog shows. onResult or onError closes the dialog. On
 * success the form is hidden and a SHOW_LOGIN message carrying the entered name and plain password
 * goes to the supplied handler.
 */
package com.elnelio.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.http.TaskEntity.OnResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterBuild implements OnResultListener{
	
	 private Context mContext;
	 private View mView;
	 private TextView back;
	 private EditText nameEdit,passwoidEdit,repasswoidEdit,userEmailEdit,userPhoneEdit;
	 private CheckBox femalecb,malecb ;
	 private Button regist_bt;
	 /**
	  * Receives SHOW_LOGIN messages, with or without a LoginBean, for the screen that owns this
	  * form.
	  */
	 private Handler mHandler;
	 /**
	  * Recreated at the start of each validation and filled only when every check passes; onResult
	  * sends whatever the latest submit left here.
	  */
	 LoginBean loginBean;
	 
	 /**
	  * Created on the first showProgressDialog call and reused afterwards.
	  */
	 ProgressDialog progressDialog;
	 
	 public RegisterBuild(Context context,View view,Handler handler){
		 this.mContext = context;
		 // initView runs before mHandler is assigned; this works because the listeners read
		 // mHandler only when clicked.
		 initView(view);
		 mHandler = handler;
		 
	 }

	private void initView(View view) {
		mView = view;
		back = (TextView) view.findViewById(R.id.back);
		nameEdit = (EditText) view.findViewById(R.id.name);
		userEmailEdit = (EditText) view.findViewById(R.id.email);
		userPhoneEdit = (EditText) view.findViewById(R.id.tel);
		passwoidEdit = (EditText) view.findViewById(R.id.password);
		repasswoidEdit = (EditText) view.findViewById(R.id.repassword);
		femalecb = (CheckBox) view.findViewById(R.id.female_cbox);
		malecb = (CheckBox) view.findViewById(R.id.male_cbox);
		regist_bt = (Button) view.findViewById(R.id.regist_bt);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back sends no obj, so the login screen gets no registration data.
				mHandler.sendEmptyMessage(LoginActivity.SHOW_LOGIN);
			}
		});
		
		regist_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registUser();
			}
		});
		
		// The two boxes act as a pair: a click sets the other box to the opposite state, so after
		// any click exactly one is checked. Before the first click both may be clear, which
		// getRegisterInfo rejects.
		malecb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(malecb.isChecked())
					femalecb.setChecked(false);
				else 
					femalecb.setChecked(true);
			}
		});
		
		femalecb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(femalecb.isChecked())
					malecb.setChecked(false);
				else 
					malecb.setChecked(true);
			}
		});
		
	}
	
	private void registUser(){
		try {
			// A null map means a check failed and its toast is already shown.
			Map<String,String> rmap = getRegisterInfo();
			// validation failed, the user has already been told why
			if (rmap == null) {
				return;
			}
			// The result comes back through onResult or onError with BookCityActivity.task_id1 as
			// the task id.
			HttpUtil.AddTaskToQueueHead("http://bookstore.example/clientServer.htm?method=registUser&", rmap ,BookCityActivity.task_id1,null,this);
			showProgressDialog("正在提交数据...");
		} catch (Exception e) {
			// Any exception from validation, encryption or queuing is only printed, and the
			// progress dialog is not shown.
			e.printStackTrace();
		}
	}
	
	private String  getRegistUrl(){
		loginBean = new LoginBean();
		StringBuffer strUrl = new StringBuffer("http://bookstore.example/clientServer.htm?method=registUser&");
		String  name = nameEdit.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
			return null;
		}
		strUrl.append("&"+"name="+name);
		String password = passwoidEdit.getText().toString();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
			return null;
		}
		String repassword = repasswoidEdit.getText().toString();
		if(TextUtils.isEmpty(repassword)){
			Toast.makeText(mContext, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			return null;
		}
		if(!password.equals(repassword)){
			Toast.makeText(mContext, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			return null;
		}else{
			strUrl.append("&"+"password="+repassword);
		}
		String email = userEmailEdit.getText().toString();
		if(TextUtils.isEmpty(email)){
			Toast.makeText(mContext, "请输入邮箱名", Toast.LENGTH_LONG).show();
			return null;
		}else{
			strUrl.append("&"+"userEmail="+email);
		}
		String phone = userPhoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(mContext, "请输入电话号", Toast.LENGTH_LONG).show();
			return null;
		}else{
			strUrl.append("&"+"userPhone="+phone);
		}
		if(!femalecb.isChecked()&&!malecb.isChecked()){
			Toast.makeText(mContext, "请输选择性别", Toast.LENGTH_LONG).show();
			return null;
		}else {
			if(malecb.isChecked())
				strUrl.append("&"+"sex="+true);
			else {
				strUrl.append("&"+"sex="+false);
			}
		}
		loginBean.name = name;
		loginBean.password = password;
		return strUrl.toString();
	}
	
	/**
	 * Checks run in a fixed order: name, password, repeat, email, phone, sex. For example, name
	 * "amy" with passwords "a1" and "a2" puts "name", then returns null at the mismatch. The user
	 * sees one prompt at a time.
	 */
	private Map<String,String> getRegisterInfo() throws Exception{
		loginBean = new LoginBean();
		Map<String,String> rMap = new HashMap<String,String>();
		String  name = nameEdit.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
			return null;
		}
		rMap.put("name",name);
		String password = passwoidEdit.getText().toString();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
			return null;
		}
		String repassword = repasswoidEdit.getText().toString();
		if(TextUtils.isEmpty(repassword)){
			Toast.makeText(mContext, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			return null;
		}
		// An empty repeat and a mismatch both give the same prompt.
		if(!password.equals(repassword)){
			Toast.makeText(mContext, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			return null;
		}else{
			// The map gets the encrypted text, while loginBean keeps the plain password.
			AESCrypt aesCrypt = AESCrypt.getInstance("YOUR_16_BYTE_KEY");
			String cryptPwd = aesCrypt.encrypt(repassword);
			rMap.put("password",cryptPwd);
		}
		String email = userEmailEdit.getText().toString();
		if(TextUtils.isEmpty(email)){
			Toast.makeText(mContext, "请输入邮箱名", Toast.LENGTH_LONG).show();
			return null;
		}else{
			rMap.put("userEmail", email);
		}
		String phone = userPhoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(mContext, "请输入电话号", Toast.LENGTH_LONG).show();
			return null;
		}else{
			rMap.put("userPhone",phone);
		}
		if(!femalecb.isChecked()&&!malecb.isChecked()){
			Toast.makeText(mContext, "请输选择性别", Toast.LENGTH_LONG).show();
			return null;
		}else {
			// Sex is sent as the string "true" for male; "false" here means the female box is
			// checked, since one box must be checked to reach this point.
			if(malecb.isChecked())
				rMap.put("sex",true+"");
			else {
				rMap.put("sex",false+"");
			}
		}
		loginBean.name = name;
		loginBean.password = password;
		return rMap;
	}
	
	 
	 public void showRegister(){
		 
	 }

	/**
	 * The dialog is closed first, then results for other task ids or with no output are ignored.
	 * The output must be a JSON string with a boolean "result". A missing key or non-string output
	 * throws, and the exception is only printed, with no toast.
	 */
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if (result != null) {
			TaskEntity task = (TaskEntity) result;
			if(task.taskId == BookCityActivity.task_id1){
				if(task.outObject != null){ 
					try {
						JSONObject jo = new JSONObject(  
								(String) task.outObject);  
						boolean result_ = jo.getBoolean("result");
						if(result_){
							Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
							// Hiding the form before messaging the handler leaves the login screen
							// to show itself.
							mView.setVisibility(View.GONE);
							Message msg = Message.obtain();
							msg.obj = loginBean;
							msg.what = LoginActivity.SHOW_LOGIN;
							mHandler.sendMessage(msg);
						}else {
							// On refusal the server's own "message" text is shown.
							String message = jo.getString("message");
							Toast.makeText(mContext,message, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		// Every error gives the same generic toast; the result passed in is not inspected.
		Toast.makeText(mContext, "注册失败...", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * As an inner class, each LoginBean holds a reference to its RegisterBuild.
	 */
	public class LoginBean{
		 public String name,password;
	 }
	 
	/**
	 * Repeated calls update the text of the one dialog and show it only if it is hidden, so
	 * dialogs never stack.
	 */
	public void showProgressDialog(String dialogContent) {  
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(mContext);  
        }  
        progressDialog.setMessage(dialogContent); 
        if (!progressDialog.isShowing()) { 
        	progressDialog.show();
        }  
    }  
  
	/**
	 * Does nothing before the first showProgressDialog call.
	 */
	public void dismissProgressDialog() {  
	        if (progressDialog != null){
	        	
	        		progressDialog.dismiss(); 
	        }  
	    }  
}
