/*
 * Holds one video entry. It serves both as a download record and as a node in a catalog tree
 * through parent and childrenNodes. setUrlString builds the download URL from path, isbn,
 * serviceBookId and login data, and resets completeSize to the size of any existing temp file.
 * Each file location is formed by appending path or poster to the book directory that ReaderUtil
 * returns for serviceBookId. getKeyString gives the identity that DownloadVideoManager uses as the
 * key for its maps.
 */
package com.elnelio.downloadvideo;

import android.text.TextUtils;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 类描述：视频信息实体类
 */

public class VideoBean implements Serializable{
	/**
	 * 视频下载状态 1：暂停下载
	 * **/
	public final static int STOP_STATUS=1;
	/**
	 * 视频下载状态 2：下载中
	 * **/
	public final static int DOWNING_STATUS=2;
	/**
	 * 视频下载状态 3：等待下载
	 * **/
	public final static int WAITING_STATUS=3;
	/**
	 * 视频下载状态 4：下载成功
	 * **/
	public static final int SUCCESS_STATUS=4;
	/**
	 * 视频下载状态 5：因网络问题，使下载中断
	 * **/
	public static final int WIFI_PAUSE_STATUS=5;

	/** 视频层级类型--目录  */
	public final static int CATALOG_TYPE_CATALOG=1;
	/** 视频层级类型--视频  */
	public final static int CATALOG_TYPE_VIDEO=2;
	/**
	 * Video Type
	 *
	 * */
	/** 视频类型：插入习题*/
	public final static String VIDEO_TYPE_QUESTION="question";
	/** 视频类型：页内视频*/
	public final static String VIDEO_TYPE_INPAGE="inpage";
	/** 视频类型：生词*/
	public final static String VIDEO_TYPE_HOTIMG="hotimage";
	/** 视频类型：视频外链*/
	public final static String VIDEO_TYPE_LINK="link";


	public String _id;
	/** 用户id*/
	public String userId;
	/** ISBN（本地） */
	public String isbn;
	/** 商店书本id */
	public String serviceBookId;
	/** 父亲ID*/
	public String parentId;
	/** 视频ID*/
	public String id;
	/**
	 * URL
	 * */
	public String urlString;
	/**
	 * 视频图片
	 * */
	public String poster;
	/**
	 * 视频名字
	 * */
	public String name;
	/**
	 * 视频所在文件路径
	 * */
	public String path;
	/**
	 * 视频速度
	 * */
	public String speed;
	/**
	 * 下载的完成度
	 * */
	public long completeSize;

	/**
	 * 视频总大小
	 * */
	public long videoSize;
	/**
	 * 下载状态 1：暂停下载 状态值2：下载中状态值3：等待下载状态值4：下载成功
	 * **/
	public int downLoadStatus;

	/** 视频类型 （inpage：页内视频hotimage：生词收藏question：插入习题link：视频外链）*/
	public String videoType;

	/** 视频层级类型（1：目录目录目录 2：视频）*/
	public int catalogType;

	/** 书名*/
	public String bookName;

	/** 视频序号*/
	public String sn;

	private ReaderUtil util=new ReaderUtil("");

	public int articleType;

	/** 视频父节点*/
	public VideoBean parent;
	public boolean isClickalbe = true; //区分是否可用
	public boolean isCheck; // 是否选中
	public boolean isDelete = false;

	/***********树形结构***********/
	/** 视频多级目录树组编号 */
	public int groupPosition;
	/** 视频多级目录树子编号 */
	public int childPosition;
	/****************************/

	/******树形结构专用******/
	//子节点
	public List<VideoBean> childrenNodes = new ArrayList<VideoBean>();//子节点
	//目录名
	public String catalogName;
	/****************************/


	/**
	 * 设置目录链接
	 * @param videoPath
	 */
	public void setUrlString(String videoPath) {
		// path must be assigned first, because the JSON branch reads it.
		path = videoPath;
		StringBuffer url = new StringBuffer();
		// The JSON is encrypted and appended as the json parameter. If put fails, url stays empty.
		// If encryption fails, the exception is printed and url holds only VIDEO_URL, since that
		// append runs before the argument is evaluated.
		if(BasicConfig.IS_FINAL_HOST){
			try {
				JSONObject  jsonObj=new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				jsonObj.put("EISBN", isbn);
				jsonObj.put("videoPath", path);
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				url.append(BasicConfig.VIDEO_URL).append("&json="+AESCrypt.getInstance("YOUR_AES_KEY").encrypt(jsonObj.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The ticket parameter is added only for a logged-in user whose ticket is non-empty.
			url.append(BasicConfig.BOOKDOWN_URL)
			.append("&bookId=").append(serviceBookId);
			if(BaseApplication.getInstance().getLoginUserData()!=null){
				if(!TextUtils.isEmpty(BaseApplication.getInstance().getLoginUserData().ticket)){
					url.append("&ticket=").append(BaseApplication.getInstance().getLoginUserData().ticket);
				}
			}
		}
		urlString = url.toString();
		// getVideoLength returns -1 when no .tmp file exists, which becomes 0 here. A
		// 1,048,576-byte temp file gives completeSize 1048576.
		long length = getVideoLength();
		completeSize = length == -1 ? 0 : length;
	}

	/**
	 * 流程KEY值，暂时用bookid和path用这个，部分视频可能重复
	 *
	 * */
	public String getKeyString(){
		// Beans with the same serviceBookId and path share a key, so the manager treats them as
		// one download. A null field appears as "null" in the key.
		return serviceBookId+"_"+path;
	}

	/**
	 * 获取文件地址
	 *
	 * */
	public String getFilePath(){
		return util.getBookPathByBookId(serviceBookId)+path;
	}

	/**
	 * 获取缓文件地址
	 *
	 * */
	public String getFilePathTmp(){
		// The same as getFilePath with ".tmp" appended. startDownload passes this path to the
		// downloader, and getVideoLength measures it.
		return util.getBookPathByBookId(serviceBookId)+path+".tmp";
	}
	/**
	 * 获取视频对应的图片地址
	 *
	 * */
	public String getVideoImagePath(){
		return util.getBookPathByBookId(serviceBookId)+poster;
	}

	/* 获取文件大小
	 *
	 * */
	private long getVideoLength(){
		long length=-1;
		String videoPath = getFilePathTmp();
		File file =  new File(videoPath);
		if(file.exists()){
			length = file.length();
		}
		return length;
	}

	/** 是否为树的根（根 判断：父节点为空）*/
	public boolean isRoot(){
		return parent == null;
	}
	/** 是否是叶节点（叶节点 判断：没有子节点）*/
	public boolean isLeaf(){
		// A catalog node with no children also counts as a leaf.
		return childrenNodes.size()==0;
	}
}
