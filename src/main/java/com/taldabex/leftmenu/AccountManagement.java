/*
 * Lets the logged-in user view and edit contact details and replace their avatar. onCreate takes
 * the cached user bean, builds the views and a photo-choice dialog, then initData asks the server
 * for the current profile to fill the form. Saving compares the form with the bean and sends only
 * when something differs; the bean and the local database change only after a success reply. An
 * avatar goes camera or gallery, then system crop, then JPEG base64 upload, with each step chained
 * through onActivityResult request codes. The bean is shared state: every request reads its name
 * and replies rewrite its fields.
 */
package com.taldabex.leftmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BaseActivity;
import com.taldabex.login.UserBean;
import com.taldabex.request.ChangeUserInfoRequest;
import com.taldabex.request.ChangeUserLogoRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.widget.CircleImageView;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's profile and avatar; all server replies arrive in onResult, told apart
 * by the task ids CHANGE_USER_LOGO_TASK, GET_USER_INFO_TASK and CHANGE_USER_INFO_TASK.
 */
public class AccountManagement extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener{

	/**
	 * Request codes for startActivityForResult; onActivityResult tells camera, gallery and crop
	 * results apart by them, so the three must stay distinct.
	 */
	private static final int PHOTOGRAPH = 1;// 拍照
	private static final int PHOTOSELECT = 2;// 从相册选择
	private static final int PHOTOCHOP = 3;// 裁剪
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int GET_CAMERA_CODE = 1001;
	
	private EditText realNameEt;//真实姓名
	private EditText mobileEt;//手机
	private EditText emailEt;//邮箱
	private EditText addressEt;//地址
	private EditText telEt;//电话
	private TextView commitTv;//提交
	private CircleImageView userLogo;//头像
	private ImageView backIv;//返回按钮
	private RelativeLayout ToolBarRl;//标题栏
	//标题栏板块
	private RelativeLayout titleRl;//标题背景Rl
	private TextView titleText;//标题
	private ImageView rightIv;//右侧按钮
	//dialog
	private Dialog buyDialog;
	private LinearLayout linLayout;
	private TextView tvCamera;
	private TextView tvSelectPic ;
	private TextView tvCancel ;
	private TextView userName;
	
	private Bitmap currentSelectBitmap;
	/**
	 * Logged-in user cached by the application; its name identifies the user in every request, and
	 * its fields are the baseline changeUserInfo compares against.
	 */
	private UserBean bean;
	private String[] permissions = {
			"android.permission.CAMERA"  };
	
	private UserBean user;
	private String name;
	private Uri fileUri;
	private File mediaFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_management);
		// Must be set before findView, which reads bean.email.
		bean = BaseApplication.getInstance().getLoginUserData();
		findView();
		initData();
	}

	protected void findView() {
		ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
		backIv = (ImageView)findViewById(R.id.title_back);
		titleRl = (RelativeLayout)findViewById(R.id.rl_title);
		titleText = (TextView)findViewById(R.id.tv_title_text);
		rightIv = (ImageView)findViewById(R.id.title_rightIcon);
		userLogo = (CircleImageView) findViewById(R.id.img_user_head);
		realNameEt = (EditText) findViewById(R.id.user_realname);
		userName = (TextView) findViewById(R.id.tv_name);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		emailEt = (EditText) findViewById(R.id.user_email);
		commitTv = (TextView) findViewById(R.id.tv_commit);
		addressEt = (EditText) findViewById(R.id.et_address);
		telEt = (EditText) findViewById(R.id.et_tel);
		ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
		backIv.setImageResource(R.drawable.nav_back);
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.user_info));
		titleText.setTextColor(getResources().getColor(R.color.green_light));
		// This second setText wins, so the title shows account management rather than user info.
		titleText.setText(R.string.account_management);
		// Prefilled from the cache; the GET_USER_INFO_TASK reply overwrites it.
		emailEt.setText(bean.email);
		// setListener attaches to the dialog's text views, so initDialog must run first or those
		// fields would still be null.
		initDialog();
		setListener();
	}
	private void initDialog(){
		// show() creates the dialog window so setContentView can replace its content; the hide
		// below keeps it invisible and reusable until the avatar is tapped.
		buyDialog = new AlertDialog.Builder(this).show();
		View layout = getLayoutInflater().inflate(R.layout.photo_action, null);
		linLayout = (LinearLayout) layout.findViewById(R.id.layout_headlogo);
		tvCamera = (TextView) layout.findViewById(R.id.pic_photograph);
		tvSelectPic = (TextView) layout.findViewById(R.id.pic_gallery);
		tvCancel = (TextView) layout.findViewById(R.id.pic_cancel);
		buyDialog.setContentView(layout);
		buyDialog.hide();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			// Dismissed before finishing so the dialog's window is not left on a finishing
			// activity.
			buyDialog.dismiss();
			finish();
			break;
		case R.id.tv_commit:
			changeUserInfo();
			break;
		case R.id.pic_photograph://拍照
			takePhone();
			break;
		case R.id.pic_gallery://从相册选择
			// Lets the user pick any image from external media; the choice returns under
			// PHOTOSELECT.
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null);  
			intentGallery.setDataAndType(  
                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			startActivityForResult(intentGallery, PHOTOSELECT);
			break;
		case R.id.pic_cancel:
			buyDialog.hide();
			break;
		case R.id.img_user_head:
			modifyUserLogo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拍照
	 */
	public void takePhone(){
		takePhoto();
	}
	
	private void takePhoto(){
		Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri();
        // The camera writes the full photo to a fixed file in the external storage root;
        // onActivityResult rebuilds the same path to crop it.
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg")));
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg"));
        String iph = imageUri.toString();
        
		startActivityForResult(intentPhoto, PHOTOGRAPH);
	}
	/**
	 * 修改用户信息
	 */
	public void changeUserInfo(){
		String email = emailEt.getText().toString().trim();
		String mobile = mobileEt.getText().toString().trim();
		String realName = realNameEt.getText().toString().trim();
		String tel = telEt.getText().toString().trim();
		String address = addressEt.getText().toString().trim();
		// The format check runs only when an email is given, so an empty email passes.
		if(!TextUtils.isEmpty(email)){
			String check = "^([a-z0-9A-Z]+[-|\\.]?)*[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; 
			Pattern regex = Pattern.compile(check); 
			Matcher matcher = regex.matcher(email); 
			boolean isMatched = matcher.matches();
			if(!isMatched){
				Toast.makeText(this, getString(R.string.feedback_put_in_correct_email), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// If a bean field is null the equals call is false, so the request is sent.
		if(realName.equals(bean.realName) && email.equals(bean.email) && mobile.equals(bean.phone)
				&& tel.equals(bean.tel) && address.equals(bean.address)){
			Toast.makeText(this, "信息未改动", Toast.LENGTH_SHORT).show();
		}else{
			// CHANGE_USER_INFO_TASK routes the reply to the profile-save branch of onResult.
			ChangeUserInfoRequest.sendRequest(realName, mobile, tel, address, email, null, null, bean.name, 
					BookShopConstants.CHANGE_USER_INFO_TASK, this);
		}
	}
	
	/**
	 * Builds a JPEG path under the public Pictures directory in a MyCameraApp folder, creating it
	 * if needed; returns null when it cannot be created.
	 */
	private Uri getOutputMediaFileUri() {  
	    File mediaStorageDir = new File(  
	            Environment  
	                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  
	            "MyCameraApp");  
	    if (!mediaStorageDir.exists()) {  
	        if (!mediaStorageDir.mkdirs()) {  
	            return null;  
	        }  
	    }  
	    // Create a media file name  
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")  
	            .format(new Date(0));  
	    mediaFile = new File(mediaStorageDir.getPath() + File.separator  
	            + "IMG_" + timeStamp + ".jpg");  
	    return Uri.fromFile(mediaFile);  
	}  
	
	/**
	 * 修改用户头像
	 */
	private void modifyUserLogo(){
		buyDialog.show();
	}

	/**
	 * All six views share onClick, which dispatches on view id.
	 */
	protected void setListener() {
		backIv.setOnClickListener(this);
		commitTv.setOnClickListener(this);
		userLogo.setOnClickListener(this);
		tvCamera.setOnClickListener(this);  
		tvSelectPic.setOnClickListener(this); 
		tvCancel.setOnClickListener(this);
	}

	protected void initData() {
			// GET_USER_INFO_TASK with no image data fetches the current profile; the reply fills the form.
			ChangeUserLogoRequest.sendRequest(null, null, bean.name, BookShopConstants.GET_USER_INFO_TASK, this);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
  
        switch (requestCode) {  
        // A picked gallery image goes straight to cropping; a cancel or null data does nothing.
        case PHOTOSELECT:
        	   if (resultCode == RESULT_OK) {    
                   if (data != null) {    
                    // 得到图片的Uri  
                    Uri uri = data.getData();  
                    startPhotoZoom(uri);    
                   }    
               }
        	break;
        }
       
        // Reads back the fixed file the camera wrote in takePhoto.
        if (requestCode == PHOTOGRAPH && resultCode == RESULT_OK) {  
            File temp = new File(Environment.getExternalStorageDirectory()  
                    + "/xiaoma.jpg");  
            startPhotoZoom(Uri.fromFile(temp));  
        } else if (requestCode == PHOTOCHOP && resultCode == RESULT_OK && data != null) {  
            setPicToView(data);  
        }
  
    }  
	
	 private void setPicToView(Intent picdata) { 
	        Bundle extras = picdata.getExtras();  
	        if (extras != null) {  
	            // Present because startPhotoZoom asked for return-data; with no extras nothing is
	            // uploaded.
	            Bitmap photo = extras.getParcelable("data");  
	            Drawable drawable = new BitmapDrawable(photo);
	            currentSelectBitmap = ((BitmapDrawable) drawable).getBitmap();
	            String base64Result = getBase64PicString(currentSelectBitmap);
	            //上传图片服务器
	            uploadUsetlogo(base64Result);	   
	        }  
	    }  

	    public void startPhotoZoom(Uri uri) {  
	        // Requests a square crop (aspect 1:1) scaled to 200 by 200 pixels from the system crop
	        // activity; its result returns under PHOTOCHOP.
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	        intent.putExtra("crop", "true");  
	  
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);  
	  
	        // outputX,outputY 是剪裁图片的宽高  
	        intent.putExtra("outputX", 200);  
	        intent.putExtra("outputY", 200);  
	        // Makes the crop return the bitmap inline in the extras, which setPicToView reads.
	        intent.putExtra("return-data", true);  
	        startActivityForResult(intent, PHOTOCHOP);  
	    }  


	/**
	 * Sends the encoded image with the user's name; the reply is handled in onResult.
	 */
	private void uploadUsetlogo(String base64Result){
		// CHANGE_USER_LOGO_TASK routes the reply to the avatar branch of onResult.
		ChangeUserLogoRequest.sendRequest(base64Result, "png", bean.name, BookShopConstants.CHANGE_USER_LOGO_TASK, this);
	}
	
	private String getBase64PicString(Bitmap bitmap){
		String base64Str = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
		// Quality 100 keeps full JPEG detail; Base64.DEFAULT wraps output with line breaks, and
		// every 3 bytes become 4 characters, so 3000 bytes give 4000 characters plus breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray(); 
	    base64Str = Base64.encodeToString(bytes, Base64.DEFAULT); 
	    return base64Str;
	}
	
	
	@Override
	public void onResult(Object result) {
		// A null result is ignored.
		if(result != null){
			TaskEntity entity = (TaskEntity) result;
			if(entity.taskId == BookShopConstants.CHANGE_USER_LOGO_TASK && entity.outObject != null){
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					// Only a result of "1" stores the new logo path in the bean and database and
					// reloads the avatar; the dialog closes and the status text is shown either
					// way.
					if("1".equals(res)){
						bean.logoFile = obj.getString("LogoPath");
						DBAdapter.getInstance(this).saveUserBeanData(bean);
						ImageFetcher.getInstance(this).loadImage("http://pictures.example/" + obj.getString("LogoPath"), userLogo);
					}
					buyDialog.dismiss();
					Toast.makeText(this, obj.getString("status"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A missing key throws before the toast, so the user then sees no message.
					e.printStackTrace();
				}
			}else if(entity.taskId == BookShopConstants.GET_USER_INFO_TASK && entity.outObject != null){
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					if("1".equals(res)){
						userName.setText(bean.name);
						realNameEt.setText(obj.getString("RealName"));
						mobileEt.setText(obj.getString("Mobile"));
						emailEt.setText(obj.getString("Email"));
						telEt.setText(obj.getString("Tel"));
						addressEt.setText(obj.getString("Address"));
						ImageFetcher.getInstance(this).loadImage("http://pictures.example/" + obj.getString("LogoFile"), userLogo);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (entity.taskId == BookShopConstants.CHANGE_USER_INFO_TASK && entity.outObject != null) {
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					// On success the bean is copied from the form as it reads when the reply
					// arrives, then persisted so the next comparison uses the saved values.
					if ("1".equals(res)) {
						bean.realName = realNameEt.getText().toString().trim();
						bean.tel = telEt.getText().toString().trim();
						bean.email = emailEt.getText().toString().trim();
						bean.phone = mobileEt.getText().toString().trim();
						bean.address = addressEt.getText().toString().trim();
						DBAdapter.getInstance(this).saveUserBeanData(bean);
					}
					Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	}

	@Override
	public void onError(Object result) {
		// Any failed task closes the photo dialog and shows one generic network message.
		buyDialog.dismiss();
		Toast.makeText(this, "网络连接异常，请确认", Toast.LENGTH_SHORT).show();
	}
	
}
