/*
 * Builds usage logs (bookmarks, reading sessions, searches, answered questions, picture and video
 * clicks, client sessions) as JSON, encrypts them and queues them for upload over HTTP. Failed
 * uploads are kept in the local database. Each create method wraps one record in a {deviceinfo,
 * infos:[record]} object and stores it in a LogBean with a type code; sendLog then picks the
 * endpoint from that code. The HTTP layer reports back through onResult or onError, and
 * sendLocalLog later resends every saved log for the current user.
 */
package com.elnelio.reader.log;

import android.content.Context;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.SendLogResultParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the result listener so the upload queue can report each LogBean's outcome back to
 * this class, which then deletes or keeps the stored copy.
 */
public class DataSendUtil implements TaskEntity.OnResultListener{
	/**
	 * Both fields are static, so the latest getInstance or constructor call replaces them for
	 * every holder of any instance.
	 */
	static DataSendUtil instance;
	static Context mContext;
	/**
	 * Builds a fresh instance on each call instead of returning the stored one, and overwrites the
	 * shared context with the given one.
	 */
	public static synchronized DataSendUtil getInstance(Context context){
		instance = new DataSendUtil(context);
		return instance;
	}
	public DataSendUtil(Context context){
		mContext = context;
	}
	/**
	 * Resends every log stored under the user name from the saved user info. With no user info or
	 * no stored logs nothing happens. Each log goes through sendLog, so a successful upload
	 * deletes it again via onResult.
	 */
	public void sendLocalLog(){
		if(DBAdapter.getInstance(mContext).getUserInfoData() != null){
			ArrayList<LogBean> logList = DBAdapter.getInstance(mContext).getLogList(DBAdapter.getInstance(mContext).getUserInfoData().name);
			if(logList != null && logList.size() > 0){
				for(LogBean item : logList){
					sendLog(item);
				}
			}
		}
	}
	/**
	 * Maps the type code to its endpoint, encrypts the JSON payload with AESCrypt and queues an
	 * HTTP task carrying a single "json" parameter.
	 */
	public void sendLog(LogBean logBean){
		try{
			String url = "";
			// A type with no case here leaves url empty.
			switch(logBean.type){
				case SEND_LOG_BOOKMARK:
					url = BasicConfig.SEND_BOOKMARK_LOG;
					break;
				case SEND_LOG_READER:
					url = BasicConfig.SEND_READER_LOG;
					break;
				case SEND_LOG_SEARCH:
					url = BasicConfig.SEND_SEARCH_LOG;
					break;
				case SEND_LOG_QUESTION:
					url = BasicConfig.SEND_QUESTION_LOG;
					break;
				case SEND_LOG_PIC_CLICK:
					url = BasicConfig.SEND_PIC_CLICK_LOG;
					break;
				case SEND_LOG_VIDEO:
					url = BasicConfig.SEND_VIDEO_CLICK_LOG;
					break;
				case SEND_LOG_CLIENT:
					url = BasicConfig.SEND_CLIENT_LOG;
					break;
			}
			// When IS_FINAL_HOST is false the log is neither queued nor written to the database,
			// so it is dropped.
			if(BasicConfig.IS_FINAL_HOST){
				List<NameValuePair> param = new ArrayList<NameValuePair>();  

				BasicNameValuePair json = new BasicNameValuePair("json",AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(logBean.json));
				param.add(json);
				// This instance is the listener. onResult and onError cast the task's entityObject
				// back to LogBean, so the last argument must stay the LogBean.
				HttpUtil.AddTaskToQueueHeadWithObject(url, param, logBean.type, new SendLogResultParse(), this, logBean);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 发送书签日志
	 * @param eisbn
	 * @param title
	 * @param belongTitle
	 * @param identifer
	 */
	public void createBookMarkLogAndSend(String eisbn,String title,String belongTitle,String identifer){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			// If getUserInfoData() gives null, reading name throws. The catch below swallows that,
			// so the log is neither sent nor saved.
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			jsonInfo.put("AddTime", Utils2_1.getSystemDate());
			jsonInfo.put("EISBN", eisbn);
			jsonInfo.put("Belong_Title", belongTitle);
			jsonInfo.put("Title", title);
			jsonInfo.put("Identifier", identifer);
			
			// Every payload wraps exactly one record: {"deviceinfo": ..., "infos": [record]}.
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_BOOKMARK;
			logBean.json = jsonObj.toString();
			// The user name is also kept on the bean, outside the JSON, because sendLocalLog
			// fetches saved logs by this name.
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * 发送阅读器日志
	 * @param eisbn
	 * @param beginTime
	 * @param endTime
	 */
	public void createReaderLogAndSend(String eisbn,String beginTime,String endTime){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			// Begin and end times are passed through as the caller's strings, while bookmark logs
			// stamp AddTime from the system date.
			jsonInfo.put("BeginTime", beginTime);
			jsonInfo.put("EISBN", eisbn);
			jsonInfo.put("EndTime", endTime);
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_READER;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 发送搜索日志
	 * @param eisbn
	 * @param keyword
	 */
	public void createSearchLogAndSend(String eisbn,String keyword){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			jsonInfo.put("EISBN", eisbn);
			// SearchTime is taken from the system date when this log is built.
			jsonInfo.put("SearchTime", Utils2_1.getSystemDate());
			jsonInfo.put("KeyWord", keyword);
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_SEARCH;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 发送图片日志
	 * @param eisbn
	 * @param title
	 * @param belongTitle
	 * @param identifer
	 * @param name
	 * @param desc
	 * @param type
	 * @param picInfo
	 */
	public void createPicClickLogAndSend(String eisbn,String title,String belongTitle,String identifer,
			String name,String desc,String type,String picInfo){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			jsonInfo.put("EISBN", eisbn);
			jsonInfo.put("Title", title);
			jsonInfo.put("Belong_Title", belongTitle);
			jsonInfo.put("Identifier", identifer);
			jsonInfo.put("PicInfo", picInfo);
			jsonInfo.put("Name", name);
			jsonInfo.put("Desc", desc);
			jsonInfo.put("Type",type);
			jsonInfo.put("AddTime", Utils2_1.getSystemDate());
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_PIC_CLICK;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 发送视频日志
	 * @param eisbn
	 * @param title
	 * @param belongTitle
	 * @param identifer
	 * @param type
	 * @param name
	 * @param desc
	 * @param videoInfo
	 * @param beginTime
	 * @param endTime
	 */
	public void createVideoClickLogAndSend(String eisbn,String title,String belongTitle,String identifer,
			String type,String name,String desc,String videoInfo,String beginTime,String endTime){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			jsonInfo.put("EISBN", eisbn);
			jsonInfo.put("Title", title);
			jsonInfo.put("Belong_Title", belongTitle);
			jsonInfo.put("Identifier", identifer);
			jsonInfo.put("Type",type);
			jsonInfo.put("VideoInfo",videoInfo);
			// Video logs carry no AddTime; their timing comes only from the given begin and end
			// times.
			jsonInfo.put("BeginTime", beginTime);
			jsonInfo.put("EndTime", endTime);
			jsonInfo.put("Name", name);
			jsonInfo.put("Desc", desc);
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_VIDEO;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送答题日志
	 * @param eisbn
	 * @param title
	 * @param belongTitle
	 * @param identifer
	 * @param name
	 * @param desc
	 * @param location
	 * @param questionLogList
	 */
	public void createQuestionLogAndSend(String eisbn,String title,String belongTitle,String identifer,
			String name,String desc,String location,List<QuestionLog> questionLogList){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			jsonInfo.put("EISBN", eisbn);
			jsonInfo.put("Title", title);
			jsonInfo.put("Belong_Title", belongTitle);
			jsonInfo.put("Identifier", identifer);
			jsonInfo.put("Location",location);
			
			JSONArray jaQuesiton = new JSONArray();
			// A null or empty list still yields an empty QuestionInfo array, so the key is present
			// in every question log.
			if(null != questionLogList && !questionLogList.isEmpty())
			{
				for(int i = 0;i<questionLogList.size();i++)
				{
					QuestionLog item = questionLogList.get(i);
					JSONObject joQuesiton = new JSONObject();
					joQuesiton.put("QuestionID", item.questionId);
					joQuesiton.put("Title", item.title);
					joQuesiton.put("IsRight", item.isRight);
					joQuesiton.put("Answer", item.answer);
					// The name and desc values are copied into every question entry rather than
					// the outer record. With three questions, the same pair appears three times.
					joQuesiton.put("Name", name);
					joQuesiton.put("Desc", desc);
					jaQuesiton.put(joQuesiton);
				}
				
			}
			jsonInfo.put("QuestionInfo", jaQuesiton);
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_QUESTION;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void createClientLogAndSend(String firstTime,String beginTime,String endTime){
		try{
			LogBean logBean = new LogBean();
			JSONArray jaInfo = new JSONArray();
			JSONObject jsonInfo = new JSONObject();
			
			jsonInfo.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
			// AppVersion comes from the application's VERSION_NAME.
			jsonInfo.put("AppVersion", BaseApplication.VERSION_NAME);
			jsonInfo.put("FirstTime", firstTime);
			jsonInfo.put("BeginTime", beginTime);
			jsonInfo.put("EndTime", endTime);
			
			jaInfo.put(jsonInfo);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			jsonObj.put("infos", jaInfo);
			
			logBean.type = SEND_LOG_CLIENT;
			logBean.json = jsonObj.toString();
			logBean.userName = DBAdapter.getInstance(mContext).getUserInfoData().name;
			
			sendLog(logBean);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Type codes 1 to 7 select the endpoint in sendLog and are also handed to the task queue. A
	 * code outside this set leaves the URL empty.
	 */
	public static final int SEND_LOG_BOOKMARK = 1;
	public static final int SEND_LOG_READER = 2;
	public static final int SEND_LOG_SEARCH = 3;
	public static final int SEND_LOG_QUESTION = 4;
	public static final int SEND_LOG_PIC_CLICK = 5;
	public static final int SEND_LOG_VIDEO = 6;
	public static final int SEND_LOG_CLIENT = 7;
	@Override
	public void onResult(Object result) {
		// A null result is ignored, leaving any stored copy as it was.
		if(result != null){
			TaskEntity entity = (TaskEntity) result;
			LogBean logBean = (LogBean) entity.entityObject;
			// Success means any Boolean output, true or false. Any other output, including null,
			// counts as failure, and the log is saved for a later sendLocalLog.
			if(entity.outObject != null && entity.outObject instanceof Boolean){
				Logg.d("sumirrowu", "上传log成功："+logBean.type);
				DBAdapter.getInstance(mContext).deleteLogBean(logBean);
			}
			else{
				DBAdapter.getInstance(mContext).saveLog(logBean);
			}
		}
	}
	@Override
	public void onError(Object result) {
		if(result != null){
			TaskEntity entity = (TaskEntity) result;
			LogBean logBean = (LogBean) entity.entityObject;
			Logg.d("sumirrowu", "上传log失败："+logBean.type);
			// A failed upload is saved so that sendLocalLog can retry it.
			DBAdapter.getInstance(mContext).saveLog(logBean);
		}
	}
}
