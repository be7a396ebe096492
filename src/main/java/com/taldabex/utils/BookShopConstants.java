/*
 * Holds the shared constants of the book shop client: integer task codes, relative server command
 * paths, page sizes, flag and status strings, payment channel names and payment result codes. The
 * command paths are relative. BookShopUtil prefixes INDEX_RECOMMENDLIST_URL, IMAGE_PLAYER_URL and
 * ORDER_GENERATE_URL with a fixed shop host, while showAsUrlToImageView prefixes image paths with
 * SERVER_BASE_PATH. Two path families appear, books/ebooks_mobile.zaction and
 * books/mobile.zaction, and some commands repeat: syncCatalogList backs SYNC_CATALOG_LIST_URL,
 * GET_CLASSIFY_URL and GET_CATALOGSALES_URL, and SPECIAL_BOOKS_URL equals GET_SPECIAL_LIST_URL.
 * Nothing here holds mutable state.
 */
package com.taldabex.utils;

import com.elnelio.BasicConfig;

/**
 * Only static final fields, so nothing here needs an instance or keeps state between calls.
 */
public class BookShopConstants {

	// 未登录
	public static final int UN_LOGIN = 4;

	/**
	 * The task codes from here to ORDER_PAY_CONTINUE_TASK take each value from 0x1 to 0x33 exactly
	 * once, though not in declaration order, so they stay distinct from one another; a new task
	 * code needs 0x34 or higher to keep that.
	 */
	public static final int RECOMMEND_ADN_SPECIAL_TASK = 0x2;// 推荐图书列表、特色功能和专题列表
	/**
	 * Has the same value, 4, as UN_LOGIN above.
	 */
	public static final int RECOMMEND_BOOK_MORE_TASK = 0x4;// 加载动态更多
	public static final int BOOK_DETAIL_TASK = 0x5;// 图书详情
	public static final int BOOK_CATALOG_TASK = 0x6;// 图书目录
	public static final int BOOK_COMMENT_TASK = 0x7;// 图书评论列表
	public static final int BOOK_COLLECTION_TASK = 0x8;// 收藏图书
	/**
	 * 0x2d sits out of sequence here; the codes declared below fill the range from 0x9 to 0x2c
	 * around it.
	 */
	public static final int BOOK_COMMENT_MORE_TASK = 0x2d;// 加载评论更多
	public static final int CANCEL_COLLECTION_TASK = 0x9;// 取消收藏
	/**
	 * Lowest task code; RECOMMEND_ADN_SPECIAL_TASK and HOME_PAGE_OTHERS_TASK take the next two
	 * values, 0x2 and 0x3.
	 */
	public static final int ADS_TASK = 0x1;
	public static final int ADD_TRY_READ_TASK = 0xa;
	public static final int MY_ORDER_TASK = 0xb;
	public static final int DELETE_ORDER_TASK = 0xc;
	public static final int ZFB_ORDER_TASK = 0xd;
	public static final int MY_TRY_READ_TASK = 0x11;
	public static final int SYSTEM_MESSAGE_TASK = 0x12;
	public static final int MESSAGE_DETAIL_TASK = 0x13;
	public static final int MY_COLLETION_TASK = 0x14;
	public static final int CHANGE_USER_LOGO_TASK = 0x15;
	public static final int GET_CLASSIFY_TASK = 0x16;
	public static final int SEND_COMMENT_TASK = 0x17;
	public static final int GET_SENCOND_CLASSIFY_TASK = 0x18;
	public static final int GET_HOT_WORDS_TASK = 0x19;
	public static final int GET_CATALOG_GOODS_TASK = 0x1a;
	public static final int GET_USER_INFO_TASK = 0x1b;
	public static final int SEARCH_BOOKS_BY_HOTWORDS_TASK = 0x1c;
	public static final int SEND_SMS_TASK = 0x1d;
	public static final int GET_OTHER_LOGIN_TASK = 0x1e;
	public static final int GET_RANKING_BOOKS_TASK = 0x1f;
	public static final int PHONE_REGISTER_TASK = 0x20;
	/**
	 * Differs from HOME_PAGE_OTHERS_MORE_TASK (0x32) by one letter in the name and by value, so
	 * check the value when choosing between them.
	 */
	public static final int HOME_PAGE_OTHER_MORE_TASK = 0x21;
	public static final int CHANGE_USER_INFO_TASK = 0x23;
	/**
	 * Declared after CHANGE_USER_INFO_TASK although its code, 0x22, is one lower.
	 */
	public static final int WX_ORDER_TASK = 0x22;
	public static final int GET_CATALOGSALES_TASK = 0x24;
	public static final int GET_SYSTEM_MESSAGE_COUNT_TASK = 0x25;
	public static final int SYSTEM_MESSAGE_READ_TASK = 0x26;
	public static final int REGIST_TASK = 0x27;
	/**
	 * RELATED_BOOKS_TASK, SPECIAL_DETAIL_TASK and SPECIAL_LIST_TASK fill 0x10, 0xf and 0xe, the
	 * gap between ZFB_ORDER_TASK (0xd) and MY_TRY_READ_TASK (0x11).
	 */
	public static final int RELATED_BOOKS_TASK = 0x10;
	public static final int SPECIAL_DETAIL_TASK = 0xf;
	public static final int SPECIAL_LIST_TASK = 0xe;
	public static final int SPECIAL_LOAD_MORE_TASK = 0x29;
	public static final int MY_ORDER_LOAD_MORE_TASK = 0x28;
	public static final int MY_TRY_READ_MORE_TASK = 0x2a;
	public static final int SYSTEM_MESSAGE_MORE_TASK = 0x2b;
	public static final int MY_COLLETION_MORE_TASK = 0x2c;
	/**
	 * Distinct from RECOMMEND_BOOK_MORE_TASK (0x4) despite the similar name.
	 */
	public static final int RECOMMEND_MORE_TASK = 0x2f;

	public static final int GET_CATALOG_GOODS_MORE_TASK = 0x2e;
	public static final int HOME_PAGE_OTHERS_MORE_TASK = 0x32;
	public static final int HOME_PAGE_OTHERS_TASK = 0x3;
	public static final int SEARCH_BY_HOTWORDS_MORE_TASK = 0x30;
	public static final int GET_RANKING_BOOKS_MORE_TASK = 0x31;
	/**
	 * Highest task code in use, 0x33.
	 */
	public static final int ORDER_PAY_CONTINUE_TASK = 0x33;
	/**
	 * Payment channel names held as exact strings; WECHAT_PAY is spelled WeChatpay, so comparisons
	 * must match that case.
	 */
	public static final String ALIPAY = "Alipay";
	public static final String WECHAT_PAY = "WeChatpay";

	/**
	 * Paging values are kept as strings to match the String pageIndex and pageSize parameters of
	 * getIndexRecommendList; the first page index is "0".
	 */
	public static final String PAGE_INDEX = "0";
	public static final String PAGE_SIZE = "10";
	/**
	 * Page sizes per list kind: 10 by default, 4 for special topics and 6 for recommendations.
	 */
	public static final String SPECIAL_PAGESIZE = "4";
	public static final String RECOMMEND_PAGESIZE = "6";
	public static final String CATALOG_NUM = "4";
	public static final String INDEX_SPECAL_PAGEINDEX = "0";
	/**
	 * SEARCH_NOT_FOUND ends with an opening quote mark and SEARCH_RESULT_STR starts with a closing
	 * one, so a keyword placed between them appears in quotes.
	 */
	public static final String SEARCH_RESULT_STR = "\"标签的书籍";
	/**
	 * The same word that SEARCH_NOT_FOUND ends with just before its quote mark.
	 */
	public static final String SEARCH_FOUND = "拥有";
	public static final String SEARCH_NOT_FOUND = "没有找到拥有\"";

	/**
	 * app的siteid
	 */
	public static final String BOOKSHOP_SITEID = BasicConfig.SITE_ID;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 请求类型
	 */
	public static final String TYPE_RECOMMEND = "recommend";
	/**
	 * Values for the dataType argument of getIndexRecommendList, as listed in that method's
	 * comment.
	 */
	public static final String TYPE_SALE = "sale";
	public static final String TYPE_SPECIAL = "special";
	public static final String TYPE_CLICK = "click";
	public static final String IS_GIFT = "1";

	/**
	 * Load-more kinds; RECOMMEND_MORE and SPECIAL_MORE hold the same strings as TYPE_RECOMMEND and
	 * TYPE_SPECIAL, so comparing a value against either constant gives the same result.
	 */
	public static final String RECOMMEND_MORE = "recommend";
	public static final String SPECIAL_MORE = "special";
	public static final String SEARCH_MORE = "search";
	public static final String CATALOG_MORE = "catalog";

	/** 返回内容播放图片拼接URL */
	public static final String IMAGE_PLAYER_URL = "books/ebooks_mobile.zaction?command=indexPageImagePlayer";

	/** 返回内容推荐图书列表、特色功能、专题列表URL */
	public static final String RECOMMEND_AND_SPECIAL_URL = "books/ebooks_mobile.zaction?command=indexRecommendList";

	/** 返回内容绑定设备信息拼接URL */
	public static final String GET_BINDE_DEVICE_URL = "books/ebooks_mobile.zaction?command=getEquipmentList";

	/** 解除设备绑定 */
	public static final String UNBIND_SERVICE_URL = "books/ebooks_mobile.zaction?command=unbindEquipment";

	/** 返回登陆URL */
	public static final String LOGIN_URL = "books/ebooks_mobile.zaction?command=login";

	/** 返回注册URL */
	public static final String REGIST_URL = "books/ebooks_mobile.zaction?command=register";

	/** 返回按颜色分类图书信息列表拼接URL */
	public static final String SYNC_CATALOG_LIST_URL = "books/mobile.zaction?command=syncCatalogList";

	/** 返回图书详情信息拼接URL */
	public static final String BOOK_DETAIL_URL = "books/ebooks_mobile.zaction?command=bookBasicInfo";

	/** 返回图书目录信息拼接URL */
	public static final String BOOK_CATALOG_URL = "books/ebooks_mobile.zaction?command=getCatalog";

	/** 返回图书评论列表拼接URL */
	public static final String BOOK_COMMENT_LIST_URL = "books/ebooks_mobile.zaction?command=bookCommentList";

	/** 收藏图书拼接URL */
	public static final String ADD_GOODS_FAVOR_URL = "books/ebooks_mobile.zaction?command=addGoodsFavor";

	/** 取消收藏图书 */
	public static final String CANCLE_GOODS_FAVOR_URL = "books/ebooks_mobile.zaction?command=cancleGoodsFavor";

	/** 查询会员我的试读信息拼接URL */
	public static final String MY_TRY_READ_URL = "books/ebooks_mobile.zaction?command=userTryBooks";

	/** 增加用户试读信息拼接URL */
	public static final String ADD_TRY_READ_URL = "books/ebooks_mobile.zaction?command=addTryRead";

	/** 增加用户评论信息拼接URL */
	public static final String ADD_GOODS_COMMENT_URL = "books/mobile.zaction?command=addGoodsComment";

	/** 获取用户订单信息URL */
	public static final String MY_ORDER_URL = "books/ebooks_mobile.zaction?command=userOrder";

	/** 删除订单信息URL */
	public static final String DELETE_ORDER_URL = "books/ebooks_mobile.zaction?command=delOrder";

	/** 生成订单信息URL */
	public static final String ORDER_GENERATE_URL = "books/ebooks_mobile.zaction?command=orderGenerate";

	/** 继续支付订单信息URL */
	public static final String ORDER_PAY_CONTINUE_URL = "books/ebooks_mobile.zaction?command=continuePayOrder";

	/** 返回用户系统消息列表 */
	public static final String SYSTEM_MESSAGE_URL = "books/ebooks_mobile.zaction?command=systemMessageList";

	/** 返回系统消息详情 */
	public static final String MESSAGE_DETAIL_URL = "books/ebooks_mobile.zaction?command=systemMessageDetail";

	/** 会员收藏纪录查询 */
	public static final String MY_COLLETION_URL = "books/ebooks_mobile.zaction?command=userFavorList";

	/** 会员收藏列表 */
	public static final String USER_FAVOR_LIST_URL = "books/mobile.zaction?command=userFavorList";

	/** 修改会员头像 */
	public static final String CHANGE_USER_LOGO_URL = "books/ebooks_mobile.zaction?command=editMemberLogo";

	/** 获取二级分类 */
	public static final String GET_CLASSIFY_URL = "books/ebooks_mobile.zaction?command=syncCatalogList";

	/** 获取首页图书目录URL */
	public static final String HOME_PAGE_FIRST_CATELOG_URL = "books/ebooks_mobile.zaction?command=stairCatalogList";

	/** 发送评论 */
	public static final String SEND_COMMENT_URL = "books/ebooks_mobile.zaction?command=addGoodsComment";

	/** 获得分类下面的图书 */
	public static final String GET_CATALOG_GOODS_URL = "books/ebooks_mobile.zaction?command=catalogGoodsList";

	/** 获得会员信息 */
	public static final String GET_USER_INFO_URL = "books/ebooks_mobile.zaction?command=loadMemberInfo";

	/** 获得热词 */
	public static final String GET_HOT_WORDS_URL = "books/ebooks_mobile.zaction?command=retrievalHotWord";

	/** 根据热词搜索图书 */
	public static final String SEARCH_BY_HOT_WORDS_URL = "books/ebooks_mobile.zaction?command=searchGoodsList";

	/** 搜索图书 */
	public static final String SEARCH_GOODS_LIST_URL = "books/mobile.zaction?command=searchGoodsList";

	/** 关联推荐 */
	public static final String RELATED_BOOKS_URL = "books/ebooks_mobile.zaction?command=RelatedBooks";

	/** 查询卡券信息 */
	public static final String QUERY_CARD_NO_URL = "books/mobile.zaction?command=queryCardsInfo";

	/** 兑换卡券 */
	public static final String EXCHANGE_CARDS_GOODS_URL = "books/mobile.zaction?command=exchangeCardsGoods";

	/** 获得绑定图书 */
	public static final String CATALOG_GOODS_LIST_URL = "books/mobile.zaction?command=catalogGoodsList";

	/** 使用订单号进行鉴权 */
	public static final String AUTH_BY_ORDERNO = "books/mobile.zaction?command=authByOrderNo";

	/** 图书基本信息 */
	public static final String BOOK_BASIC_INFO_URL = "books/mobile.zaction?command=bookBasicInfo";

	/** 首页推荐列表 */
	public static final String INDEX_RECOMMENDLIST_URL = "books/mobile.zaction?command=indexRecommendList";

	/** 特色功能等 */
	public static final String SPECIAL_BOOKS_URL = "books/ebooks_mobile.zaction?command=specialTopicTables";

	/** 专题列表 */
	public static final String GET_SPECIAL_LIST_URL = "books/ebooks_mobile.zaction?command=specialTopicTables";

	/** 专题详情 */
	public static final String SPECIAL_DETAIL_URL = "books/ebooks_mobile.zaction?command=specialTopicDetail";

	/** 返回第三方登陆帐号 */
	public static final String GET_OTHER_LOGIN_URL = "books/ebooks_mobile.zaction?command=socialLogin";

	/** 发送短信 */
	public static final String SEND_SMS_URL = "books/ebooks_mobile.zaction?command=sMSSend";

	/** 改密码地址 */
	public static final String FORGET_PASSWORD_URL = "https://login.store.example/tofindbyemailpage";

	/** 获得畅销排行图书列表 */
	public static final String GET_RANKING_BOOKS_URL = "books/ebooks_mobile.zaction?command=catalogsales";

	/** 注册地址 */
	public static final String PHONE_REGISTER_URL = "books/ebooks_mobile.zaction?command=mobileRegist";

	/** 编辑会员信息地址 */
	public static final String CHANGE_USER_INFO_URL = "books/ebooks_mobile.zaction?command=editMemberInfo";

	/** 生成微信订单 */
	public static final String WX_ORDER_URL = "books/ebooks_mobile.zaction?command=weChatOrderGenerate";

	/** 获得首页二级目录 */
	public static final String GET_CATALOGSALES_URL = "books/ebooks_mobile.zaction?command=syncCatalogList";

	/* 获得消息个数 */
	public static final String GET_SYSTEM_MESSAGE_COUNT_URL = "books/ebooks_mobile.zaction?command=systemMessageCount";

	/* 修改消息状态 */
	public static final String SYSTEM_MESSAGE_READ_URL = "books/ebooks_mobile.zaction?command=updateMsgStatus";

	/**
	 * Same string that getIndexImagePlayer passes as a literal to setImageCode.
	 */
	public static final String IMAGE_CODE = "BooksIndexImage";

	/**
	 * Exchange status labels in Chinese: exchanged, not exchanged and expired.
	 */
	public static final String ALREADY_CHANGE = "已兑换";
	public static final String NOT_CHANGE = "未兑换";

	public static final String CHANGE_DATE_OUT = "已过期";

	/** 服务器访问根地址 */
	public static final String SERVER_BASE_PATH = "https://store.example/";

	/**
	 * Two-valued flags held as text, "1"/"0" and "Y"/"N", so they are compared with equals rather
	 * than as numbers.
	 */
	public static final String FAVOR_FLG_ONE = "1";
	public static final String FAVOR_FLG_ZERO = "0";
	public static final String FLG_YES = "Y";
	public static final String FLG_NO = "N";
	public static final String IS_LEAF_ONE = "1";
	public static final String IS_LEAF_ZERO = "0";
	/**
	 * getOrderInfo tests the order reply's result against the literal "1", the same value as
	 * RESULT_SUCCESS_ONE; any other value, "0" included, takes the failure path.
	 */
	public static final String RESULT_SUCCESS_ONE = "1";
	public static final String RESULT_FAILURE_ZERO = "0";

	/**
	 * A string result code, kept apart from the int RQF_PAY_* codes below, which serve as Handler
	 * message codes: getOrderInfo sends RQF_PAY_FAILURE with the server's message and RQF_PAY_ERR
	 * with a local error text.
	 */
	public static final String PAY_SUCCESS_CODE = "9000";

	/** 支付宝支付业务：操作成功 */
	public static final int RQF_PAY_SUCCESS = 1;
	/** 支付宝支付业务：操作失败 */
	public static final int RQF_PAY_FAILURE = 2;
	/** 支付宝支付业务：操作错误 */
	public static final int RQF_PAY_ERR = 3;
}
