/*
 * Static helpers for an Android book-reading app. They build the book-download URL, collect a
 * device profile, report network type and writable storage mounts, size and style views, and show
 * toasts from any thread. They also convert dates and start other activities with search or book
 * data. getDownUrl calls getDeviceInfo, which calls getImei and getNetType, so one download URL
 * touches login data, telephony, the file system and connectivity. Most methods read shared state
 * from the application singleton, the login store and the screen size held in DeviceUtil; the
 * class keeps no fields of its own.
 */
package com.elnelio.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.taldabex.activity.BookDetailActivity;
import com.taldabex.login.UserBean;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.WebActivity;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.ConnectionUtil;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.DirectoryUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils2_1 {

    /**
     *
     * @param bookId 图书bookId
     * @param eisbn    用于电子版的eisbn
     */
    public static String getDownUrl(String bookId, String eisbn) {
        StringBuffer url = new StringBuffer();
        // The production branch sends only the EISBN inside an encrypted JSON payload, and the
        // test branch sends only the plain bookId, so each argument matters in just one branch.
        if (BasicConfig.IS_FINAL_HOST) {// 正式地址
            try {
                JSONObject loginObj = new JSONObject();
                loginObj.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
                loginObj.put("EISBN", eisbn);
                loginObj.put("deviceinfo", getDeviceInfo());
                // The first append runs before the encrypt argument is evaluated. If encryption
                // throws, the caller gets the bare base URL; if anything earlier throws, the
                // caller gets an empty string.
                url.append(BasicConfig.BOOKDOWN_URL).append("&json="+AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(loginObj.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 测试地址
            url.append(BasicConfig.BOOKDOWN_URL).append("&bookId=").append(bookId);

            // A ticket is added only when a user is logged in and the ticket is non-empty;
            // otherwise the URL carries just the bookId.
            if (BaseApplication.getInstance().getLoginUserData() != null) {
                if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginUserData().ticket)) {
                    url.append("&ticket=").append(BaseApplication.getInstance().getLoginUserData().ticket);
                }
            }
        }
        return url.toString();
    }
    
    /**
     * 获取图书的id
     * 
     * @param downUrl
     * @return
     */
    public static String getbookId(String downUrl) {
        // Expects the test-branch layout, where bookId is the second &-separated piece. Example:
        // "x?a=1&bookId=42&ticket=t" splits into three pieces; piece 1 is "bookId=42", and the
        // text after its first "=" gives "42".
        String bookId = "-1";
        String[] split = downUrl.split("&");
        if (split.length > 0) {
            bookId = split[1].split("=")[1];

        }
        return bookId;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            // Prefers the telephony device id. When it is null, a random UUID is stored in a file
            // under the TEMP directory and read back on later calls, so the value stays the same
            // between calls. Any exception yields "".
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
                File file = new File(DirectoryUtil.getInstance().getCustomDirectory("TEMP").getAbsolutePath() + "/" + "a1b2c3");
                if (file != null && file.exists()) {
                    imei = getFileContent(file);
                } else {
                    // On the first call no file exists yet, so a new UUID is generated and
                    // written; later calls take the file branch above.
                    imei = UUID.randomUUID().toString();
                    FileWriter fw = new FileWriter(DirectoryUtil.getInstance().getCustomDirectory("TEMP") + "/" + "a1b2c3");
                    fw.write(imei, 0, imei.length());
                    fw.flush();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * Reads the whole file in one read call into a buffer sized by the file's byte length, which
     * matches the character count for single-byte text such as the stored UUID.
     */
    public static String getFileContent(File file) throws Exception {
        FileReader fr = new FileReader(file);
        int fileLen = (int) file.length();
        char[] chars = new char[fileLen];
        fr.read(chars);
        return String.valueOf(chars);
    }

    /**
     * 得到文件的字节
     * 
     */
    public static byte[] getFileBytes(File file) {
        // Copies the file in 1000-byte chunks into memory. Returns null when the file is missing
        // or reading fails, so callers must check for null.
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Encodes with the platform default charset, then decodes those same bytes as newCharset. When
     * both charsets are the same the string comes back unchanged. A null input returns null.
     */
    public static String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
        if (str != null) {
            // 用默认字符编码解码字符串。
            byte[] bs = str.getBytes();
            // 用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

    /**
     * 获取APP的基本信息
     * 
     * @return
     */
    public static JSONArray getDeviceInfo() {
        // Wraps a single profile object in a one-element array. If a put throws JSONException, the
        // object is not added and the array comes back empty.
        JSONObject contentJo = new JSONObject();
        final JSONArray ja = new JSONArray();
        try {
            contentJo.put("AppVersion", BaseApplication.VERSION_NAME);
            contentJo.put("TerminalType", "Android");
            if(isPad()){
            	contentJo.put("AppId", BasicConfig.APPID_PAD);
            }else{
            	contentJo.put("AppId", BasicConfig.APPID_PHONE);
            }
            contentJo.put("SysVersion", Build.VERSION.SDK);
            // The "Mac" key carries the value from getImei, that is, the device id or the stored
            // UUID, not a hardware address.
            contentJo.put("Mac", Utils2_1.getImei(BaseApplication.getInstance()));
            contentJo.put("NetType", Utils2_1.getNetType(BaseApplication.getInstance()));
            contentJo.put("TerminalModel", android.os.Build.PRODUCT);
            contentJo.put("SiteID", BasicConfig.SITE_ID);
            // The empty string turns the expression into string concatenation, so a 1080 by 1920
            // screen gives "1080*1920" rather than an added number.
            contentJo.put("Resolution", DeviceUtil.SCREEN_WIDTH + "" + "*" + DeviceUtil.SCREEN_HEIGHT);
            ja.put(contentJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * Returns "outofnetwork" when there is no connectivity service or no active network. Otherwise
     * it returns "wifi" or a label for the mobile subtype, and "exception" when the type or
     * subtype is not in the lists below.
     */
    public static String getNetType(Context mContext) {
        String type = null;
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan == null) {
            type = "outofnetwork";
        } else {
            NetworkInfo info = conMan.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        type = "UNKOWN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                        type = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                        type = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = "EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = "EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = "1xRTT";
                        break;
                    // These three raw subtype codes are grouped together and reported under one
                    // label.
                    case 3: // UMTS(3G)
                    case 15: // 3G
                    case 10: // HSPA(3G)
                        type = "WCDMA";
                        break;
                    }
                    break;
                }
            } else {
                type = "outofnetwork";
            }
            // Any network type other than wifi or mobile, and any unlisted mobile subtype, leaves
            // type null at this point and is reported as "exception".
            if (type == null) {
                type = "exception";
            }
        }

        return type;
    }

    /**
     * Combines the primary external storage directory, when it passes the state and writability
     * check, with writable mount points parsed from the output of the mount command.
     */
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        String extFileStatus = Environment.getExternalStorageState();
        File extFile = Environment.getExternalStorageDirectory();
        if (extFileStatus.endsWith(Environment.MEDIA_UNMOUNTED) && extFile.exists() && extFile.isDirectory() && extFile.canWrite()) {
            paths.add(extFile.getAbsolutePath());
        }
        try {
            Process mountProcess = Runtime.getRuntime().exec("mount");
            InputStream is = mountProcess.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String mountPoint = null;
            while ((mountPoint = br.readLine()) != null) {
                // Keeps only lines mentioning fat, fuse or storage, and drops any line that
                // contains one of the excluded words, such as secure, asec, obb or data.
                if ((mountPoint.contains("fat") || mountPoint.contains("fuse") || mountPoint.contains("storage")) && !mountPoint.contains("secure") && !mountPoint.contains("asec") && !mountPoint.contains("firmware") && !mountPoint.contains("shell") && !mountPoint.contains("obb") && !mountPoint.contains("legacy") && !mountPoint.contains("data")) {
                    String mountPath = null;
                    String[] mountPointSplit = mountPoint.split(" ");
                    if (1 < mountPointSplit.length) {
                        // The second space-separated field of a mount line is the mount path.
                        // Example: "/dev/fuse /storage/sdcard1 fuse rw" gives "/storage/sdcard1".
                        mountPath = mountPointSplit[1];
                        if (mountPath.contains("/") && !mountPath.contains("data") && !mountPath.contains("Data")) {
                            File mount = new File(mountPath);
                            if (mount.exists() && mount.isDirectory() && mount.canWrite()) {
                                boolean equalsToPrimarySD = mountPath.equals(extFile.getAbsolutePath());
                                // Skips the primary storage path so it cannot appear twice in the
                                // list.
                                if (!equalsToPrimarySD) {
                                    paths.add(mountPath);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 获取的屏幕大小是否为pad版本
     */
    public static boolean isPad() {
        return BaseApplication.getInstance().isPad();
    }

    /**
     * 获取系统时间
     * 
     * @return
     */
    public static String getSystemDate() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The result uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 书架书的宽高约束
     * 
     */
    public static void setImageViewScale(View imgView) {
        // The view's layout params must be RelativeLayout params, or the cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();

        // Cover width is 16% of the screen width, and the height keeps a 7:10 ratio using integer
        // division. Example: a width of 1080 gives 172, so the height is 1720 / 7 = 245.
        layoutParams.width = DeviceUtil.SCREEN_WIDTH * 16 / 100;
        layoutParams.height = layoutParams.width * 10 / 7;
        imgView.setLayoutParams(layoutParams);
    }

    /**
     * 下载页面的图书在手机上的比例
     */
    public static void setImageViewScalePhone(View imgView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();

        // Cover width is two ninths of the screen width. Example: a width of 1080 gives 240, so
        // the height is 2400 / 7 = 342.
        layoutParams.width = DeviceUtil.SCREEN_WIDTH * 2 / 9;
        layoutParams.height = layoutParams.width * 10 / 7;
        imgView.setLayoutParams(layoutParams);
    }
    
    /**
     * 主线程中显示Toast
     * 
     * @param activity
     * @param msg
     */
    public static void showToastInMainThread(final Activity activity, final String msg) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so this is callable from worker threads.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 主线程中显示Toast
     * 
     * @param activity
     * @param msg
     */
    public static void showToastInMainThreadInLongTime(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取版本号
     * 
     * @param context
     * @return
     */
    public static String getVersionInfo(Context context) {
        String versionStr = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The appversion string resource is used as a format string filled with versionName.
            // If the package lookup fails, the method returns "".
            versionStr = String.format(context.getString(R.string.appversion), pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    /**
     * 获取shape drawable
     * 
     * @param borderColor 边框颜色
     * @return
     */
    public static Drawable getShape(int borderColor) {
        // The stroke width is in pixels, and the transparent fill means only the coloured border
        // is drawn.
        int borderwidth = 3;
        // 填充颜色
        int fillColor = BaseApplication.getInstance().getResources().getColor(R.color.transparent);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(fillColor);
        gd.setStroke(borderwidth, borderColor);
        return gd;
    }
    
    /**
     * A logged-in user whose password decrypts is handed to an external app through a
     * custom-scheme VIEW intent. Anyone else gets the web search page inside WebActivity.
     */
    public static void startMedbooksIpmph(String mQuery, Context mContext) {
        String userName = "";
        String password = "";
        String token = "";
        UserBean userBean =BaseApplication.getInstance().getLoginUserData();
        if (userBean != null) {
            userName = userBean.name;
            try {
                password = AESCrypt.getInstance("AES_KEY_PLACEHOLDER").decrypt(userBean.password, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            token = userBean.token;
        }

        // The password is empty when no user is logged in, when decryption failed, or when the
        // stored value is empty. All three cases open the web search.
        if (TextUtils.isEmpty(password)) {
            Intent intent = new Intent(mContext,WebActivity.class);
        	// The query is URL-encoded twice. Example: a space becomes "+" and then "%2B".
        	intent.putExtra("url","http://books.publisher.example/medical/medbooks/resource/search.zhtml?AccureType=&SearchType=1&SType=WestMedBook&querys=" + URLEncoder.encode(URLEncoder.encode(mQuery)));
        	mContext.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("MedbooksIpmph://"));
                // The user name, search word and password are passed Base64-encoded using the
                // platform default byte encoding.
                intent.putExtra("userName", Base64.encodeToString(userName.getBytes(), Base64.DEFAULT));
                intent.putExtra("SearchWord", Base64.encodeToString(mQuery.getBytes(), Base64.DEFAULT));
                intent.putExtra("ChinaOrMedical", "WestMedBook");
                intent.putExtra("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // If no installed app handles the custom scheme, startActivity throws, and control
                // moves to the fallback below.
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // In the fallback, an offline device only gets a toast. Online, a web login URL is
                // opened whose referer points back to the search page.
                if (!ConnectionUtil.isConnected(mContext))
                    Toast.makeText(mContext, R.string.internet_not_connect,
                            Toast.LENGTH_SHORT).show();
                else{
                	String url = "http://sso.publisher.example/doLogin?";
                    try {
                        // The query is encoded a third time because the referer is itself a
                        // parameter value of the login URL, and the referer's own separators are
                        // already written as %26. Example: a space becomes "+", then "%2B", then
                        // "%252B".
                        url += "UserName=" + URLEncoder.encode(userName) + "&Password="
                                + URLEncoder.encode(password)
                                + "&Referer="
                                + "http://books.publisher.example/medical/medbooks/resource/search.zhtml?AccureType=%26SearchType=1%26SType=WestMedBook%26querys="
                                + URLEncoder.encode(URLEncoder.encode(URLEncoder.encode(mQuery)));
                        Intent intent = new Intent(mContext,WebActivity.class);
                    	intent.putExtra("url",url);
                    	mContext.startActivity(intent);
                	} catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 获取是否是夜间模式的状态
     * 
     * @param mContext
     */
    public static boolean isNightMode(Context mContext){
    	// Reads the stored flag and defaults to day mode (false) when it was never saved.
    	return PreferenceUtil.getInstance(mContext).getBoolean("is_night_mode", false);
	}
    
    /**
     * 设置屏幕亮度
     * 
     * @param num
     * @param activity
     */
    public static void setScreenBrightness(float num, Activity activity, SeekBar seekBar) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // screenBrightness is a per-window override from 0 to 1. The seek bar maps it as num * 255
        // - 10, so 0.5 gives 127.5 - 10 = 117.5, cast down to 117.
        lp.screenBrightness = num;
        activity.getWindow().setAttributes(lp);
        if(seekBar!=null){
        	seekBar.setProgress((int) (num * 255 - 10));
        }
    }
    
    /**
	 * 验证邮箱
	 *
	 */
	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[A-Za-z0-9][\\w\\._]*[a-zA-Z0-9]+@[A-Za-z0-9-_]+\\.([A-Za-z]{2,4})");
		Matcher mc = pattern.matcher(email);
		return mc.matches();
	}
	
	/**
	 * Re-formats a date string from one pattern into another, for example "yyyy-MM-dd" into
	 * "dd/MM/yyyy". Any null argument returns "".
	 */
	public final static String StringPattern(String date, String oldPattern, String newPattern) {  
		     if (date == null || oldPattern == null || newPattern == null)  
		         return ""; 
		     SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern);        // 实例化模板对象    
		     SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern);        // 实例化模板对象    
		     Date d = null;  
		     try{  
		         d = sdf1.parse(date);   // 将给定的字符串中的日期提取出来  
		     }catch(Exception e){            // 如果提供的字符串格式有错误，则进行异常处理  
		         e.printStackTrace();        // 打印异常信息  
		     }  
		     return sdf2.format(d);  
} 

	/**
	 * 打开图书详情
	 */
	public static void jumpToBookDetail(Context context, BookBean bean) {
		// The detail screen reads the book through the "bookId" and "EISBN" extras, so these keys
		// must match what BookDetailActivity expects.
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra("bookId", bean.bookId);
		intent.putExtra("EISBN", bean.eisbn);
		context.startActivity(intent);
	}
}
