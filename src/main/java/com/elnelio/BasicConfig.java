package com.elnelio;

/**
 * 基本配置信息类
 */
public class BasicConfig {

	/** 是否打印的日志的开关 */
	public static final boolean IS_LOG_ON = false;
	/** 是否开启调试模式 */
	public static final boolean IS_DEBUG = false;
	/** 是否加密的开关 */
	public static final boolean IS_ENCRYPTION = true;
	/** 是否是生成数据库模型类模式 */
	public static final boolean IS_MAKE_BOOK_MODEL = false;

	/** 正式环境 */
	public static final String FORMAL_HOST = "http://formal.example/";
	/** 测试环境 */
	public static final String TEST_HOST = "http://test.example/";
	/** 最终服务器地址 */
	public static final String FINAL_HOST = "http://portal.example/";

	/**
	 * Holds the same text as the second literal tested by IS_FINAL_HOST, but that test compares
	 * against the literal rather than this field. Editing this value alone does not change which
	 * URL forms are chosen.
	 */
	public static final String FINAL_TEST_HOST = "http://staging.example/";

	/** 接口校验值 注：不可修改 */
	public static String SITE_ID = "34";

	/** 平板appId */
	public static String APPID_PAD = "YOUR_APP_ID_PAD";

	/** 手机appId */
	public static String APPID_PHONE = "YOUR_APP_ID_PHONE";

	/** 接口校验值 注：不可修改 */
	public static String APP_TYPE = "YOUR_APP_TYPE";

	/** 参数常量校验是否正式环境 */
	public static final boolean IS_FINAL_HOST = FINAL_HOST
			.equals("http://portal.example/")
			|| FINAL_HOST.equals("http://staging.example/");

	/** 访问服务器地址 **/
	public static final String SERVER = "http://portal.example/";

	/** 用户登录地址 */
	public static final String LOGINUSER_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=login" : SERVER
			+ "clientServer.htm?method=loginUser&";

	/** 修改密码 */
	public static final String CHAGEPASSWORD_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=changePassword" : SERVER
			+ "clientServer.htm?method=changePassword&";

	/** 用户图书接口 */
	public static final String SIMULTUSERRBOOKS_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=userBooks"
			: SERVER + "clientServer.htm?method=userBooks";

	/** 解除绑定 */
	public static final String UNBINDDEVICES_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=unbindDevice" : SERVER
			+ "clientServer.htm?method=unbindDevice";

	/** 上传笔记 */
	public static final String SYNC_NOTE_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadNotes" : SERVER
			+ "clientServer.htm?method=uploadNotes";

	/** 下载笔记 */
	public static final String DOWNLOAD_NOTE_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=downloadNotes" : SERVER
			+ "clientServer.htm?method=downloadNotes";

	/** 下载书 */
	public static final String BOOKDOWN_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_BookDownload.zaction?" : SERVER
			+ "clientServer.htm?method=downloadBook";

	/** 获取最新版本 */
	public static final String UPGRADE_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=appVersion" : SERVER
			+ "clientServer.htm?method=appVersion";

	/** 笔记分享用户列表 */
	public static final String SHARE_USER_LIST = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=notesShareUsers" : SERVER
			+ "clientServer.htm?method=notesShareUsers";

	/** 有分享笔记的章节 */
	public static final String SHARE_PAGE_LIST = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=notesSharePages" : SERVER
			+ "clientServer.htm?method=notesSharePages";

	/** 分享笔记详情 */
	public static final String SHARE_DETAIL_LIST = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=notesShareDetail" : SERVER
			+ "clientServer.htm?method=notesShareDetail";

	/** 上传书签日志 */
	public static final String SEND_BOOKMARK_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadBookMark" : SERVER
			+ "clientServer.htm?method=uploadBookMark";

	/** 发送阅读日志 */
	public static final String SEND_READER_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadBrosweInfo" : SERVER
			+ "clientServer.htm?method=uploadBrosweInfo";

	/** 搜索日志 */
	public static final String SEND_SEARCH_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadBookSearchInfo"
			: SERVER + "clientServer.htm?method=uploadBookSearchInfo";

	/** 习题答题记录日志 */
	public static final String SEND_QUESTION_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadAnswerInfo" : SERVER
			+ "clientServer.htm?method=uploadAnswerInfo";

	/** 图片点击 */
	public static final String SEND_PIC_CLICK_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadClickPicInfo" : SERVER
			+ "clientServer.htm?method=uploadClickPicInfo";

	/** 视频点击 */
	public static final String SEND_VIDEO_CLICK_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadClickVideoInfo"
			: SERVER + "clientServer.htm?method=uploadClickVideoInfo";

	/** 客户端使用情况 */
	public static final String SEND_CLIENT_LOG = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_mobile.zaction?command=uploadClientUseInfo"
			: SERVER + "clientServer.htm?method=uploadClientUseInfo";

	/** 下载文件后缀 */
	public static final String DOWNLOAD_FILE_SUFFIX = ".zip";

	/** 视频下载地址 */
	public static final String VIDEO_URL = IS_FINAL_HOST ? FINAL_HOST
			+ "books/ebooks_VideoDownload2.zaction?" : SERVER
			+ "clientServer.htm?method=downloadBook";

	/** 布局显示方式：网格、列表 */
	public static final int SHOW_LAYOUT_GRID = 1;
	/**
	 * Paired with SHOW_LAYOUT_GRID as an int code for list display; the two values must stay
	 * distinct so a layout choice can be told apart.
	 */
	public static final int SHOW_LAYOUT_LIST = 2;

	public static final String GETBANNER_URL = SERVER
			+ "clientServer.htm?method=getBanner&";

	/** 排行榜的接口 */
	public static final String GETPAIHANG_URL = SERVER
			+ "clientServer.htm?method=getPaiHang&";

	/**
	 * Unlike the constants around them, these three ints are not final. Any code may reassign them
	 * at runtime, and every later reader in the process sees the new value.
	 */
	public static int TASK_ID1 = 1;
	public static int TASK_ID2 = 2;
	public static int TASK_ID3 = 3;

	/** 排行榜书籍的接口 */
	public static final String GETPAIHANGBOOKS_URL = SERVER
			+ "clientServer.htm?method=getPaiHangBooks&";

	/** 精品书的接口 */
	public static final String GETJINGPIN_URL = SERVER
			+ "clientServer.htm?method=getJinPin&";

	/** 新书的接口 */
	public static final String GETXINSHU_URL = SERVER
			+ "clientServer.htm?method=getXinShu&";

	/** 获取科目分类的接口 */
	public static final String GETBOOKTYPE_URL = SERVER
			+ "clientServer.htm?method=getBookTypes&";

	/** 按筛选条件获取书籍的接口 */
	public static final String GETBOOKSBUCONDITION_URL = SERVER
			+ "clientServer.htm?method=getBooksByCondition&";

	/** 根据分类获取书籍的接口 */
	public static final String GETBOOKSTYPEID_URL = SERVER
			+ "clientServer.htm?method=getBooksByTypeId&";

	/** 添加评论 */
	public static final String ADD_CONSULT = SERVER
			+ "books/textbooks_mobile.zaction?command=addConsult";

	/** 注册用户 */
	public static final String REGIST_URL = SERVER
			+ "clientServer.htm?method=registUser&";

	/** 获取评论列表的接口 */
	public static final String CONSULT_LIST = SERVER
			+ "books/textbooks_mobile.zaction?command=consultList";

	/** 搜索地址 */
	public static final String SEACHER_URL_THIRD_PART = "http://search.example/medical/medbooks/resource/search.zhtml?AccureType=&SearchType=1&SType=WestMedBook&querys=";
	/**
	 * Same text as SEACHER_URL_THIRD_PART, except that each "&" separator is written as %26, its
	 * percent-encoded form. After one round of URL decoding, the parameters following AccureType=
	 * therefore stay inside a single value instead of becoming separate query parameters.
	 */
	public static final String SEACHER_URL = "http://search.example/medical/medbooks/resource/search.zhtml?AccureType=%26SearchType=1%26SType=WestMedBook%26querys=";

	/** 检测设备状态 */
	public static final String CHECK_EQUIPMENT_STATUS = SERVER
			+ "books/ebooks_mobile.zaction?command=checkEquipmentStatus";

	/** 免登录 */
	public static final String APP_FREE_LOGIN = "http://login.example/doLogin?";


}
