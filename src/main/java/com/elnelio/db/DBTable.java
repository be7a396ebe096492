/*
 * Holds the string names of every table and column used by CreateSQL, plus four int status codes.
 * Several constants in different groups share the same column name, for example "bookId",
 * "userId", "status" and "fileType"; that works because each is used in a different table. Queries
 * must use the constant of the table they target, because the same idea can have different names
 * in different tables, for example "uid" and "user_id".
 */
package com.elnelio.db;

/**
 * Constants only; the column values are the literal names in existing databases, so changing one
 * splits it from tables already created.
 */
public class DBTable {
    /*
     * 表名
     */
    public static final String TABLE_USERINFO = "t_user";

    public static final String TABLE_DELETEDOWN_BOOK = "t_delete_down_book";

    public static final String TABLE_DOWN_BOOK = "t_down_book";
    
    public static final String TABLE_USER_DOWNLOAD_INFO = "t_user_download";

    public static final String TABLE_NOTE = "t_note";

    public static final String TABLE_BOOKMARK = "t_bookmark";

    public static final String TABLE_LOG = "t_log";

    public static final String TABLE_SEARCH_HISTORY = "t_search_history";

    public static final String TABLE_VIDEO="t_jy_video_tasks";

    /*
     * 用户表信息字段
     */
    public static final String COL_ID = "uid";

    public static final String COL_NAME = "name";

    public static final String COL_AGE = "age";

    public static final String COL_SEX = "sex";

    public static final String COL_ENAIL = "email";

    public static final String COL_ADDRESS = "address";

    public static final String COL_PHONE = "phone";
    // "阅读令牌"
    public static final String COL_TICKET = "ticket";
    // 当天下载书籍数目
    public static final String COL_DOWNLOADNUM = "downLoadNum";

    public static final String COL_ROLE = "role";
    public static final String COL_REALNAME = "realname";
    public static final String COL_LOGO_FILE = "logoFile";
    public static final String COL_BRANCH_NAME = "branchName";
    public static final String COL_SHARE_STATUS = "shareStatus";

    public static final String COL_TEL = "tel";

    public static final String COL_PASSWORD = "password";

    // 当前用户的token
    public static final String COL_TOKEN = "token";
    /**
     * 以下是用户相关信息
     * **/
    //所有文件下载成功  
    public static final String  COL_FILE_DOWNLOAD_STATE = "fileDownloadState";
    //下载状态，是否单本下载完成
    public static final String  COL_DOWNLOAD_STATE = "downloadState";
     
    public static final String  COL_DOWNLOAD_URL = "downloadUrl";
    
    /**
     * Same "fileType" text as COL_BOOK_FILETYPE; one is used in the user-download table, the other
     * in the book table.
     */
    public static final String  COL_FILE_TYPE = "fileType";

    public static final String  COL_fILE_SAVEPATH = "fileSavePath";
    
    
    public static final String  COL_DOWNLOAD_ID = "downloadId";

    /*
     * 书籍表字段
     */
    public static final String COL_BOOK_AUTHOR = "author";

    public static final String COL_BOOK_COVER = "cover";

    /**
     * "Type" and "Description" are capitalised like the BookBean fields; SQLite compares column
     * names without case.
     */
    public static final String COL_BOOK_TYPE = "Type";

    public static final String COL_BOOK_DES = "Description";

    public static final String COL_BOOK_BOOKNAME = "bookName";

    /**
     * The same "bookId" text is used by the bookmark, note and search-history constants.
     */
    public static final String COL_BOOK_BOOKID = "bookId";

    public static final String COL_BOOK_SIZE = "bookSize";

    public static final String COL_BOOK_EISBN = "eisbn";

    public static final String COL_BOOK_TOTAL_SIZE = "totalsize";

    public static final String COL_BOOK_FILETYPE = "fileType";

    public static final String COL_BOOK_STATUS = "status";

    public static final String COL_BOOK_READ_HISTORY = "readHistory";

    public static final String COL_BOOK_LAST_READ_TIME = "lastReadTime";

    /**
     * The book table spells this "compelete_size", while the video table uses "complete_size"
     * through COL_COMPELETE_SIZE.
     */
    public static final String COL_BOOK_COMPELETE_SIZE = "compelete_size";

    public static final String COL_MESSAGE = "message";

    /*
     * 书签本
     */
    public static final String COL_BOOKMARK_TITLE = "title";
    /**
     * The bookmark, note, log and search tables all name their user column "userId"; the video
     * table uses "user_id".
     */
    public static final String COL_BOOKMARK_USERID = "userId";
    /**
     * Bookmarks call their article type column "type", while notes use "articleType".
     */
    public static final String COL_BOOKMARK_ARTICLE_TYPE = "type";
    public static final String COL_BOOKMARK_BOOK_ID = "bookId";
    public static final String COL_BOOKMARK_CREATE_AT = "createAt";
    public static final String COL_BOOKMARK_ARTICLE_ID = "articleId";
    public static final String COL_BOOKMARK_STATUS = "status";

    /*
     * 笔记本
     */
    public static final String COL_NOTE_BOOK_ID = "bookId";

    public static final String COL_NOTE_NOTE_ID = "noteId";

    public static final String COL_NOTE_UUID = "uuid";

    public static final String COL_NOTE_SELECTED_TEXT = "selectText";

    public static final String COL_NOTE_BELONG = "belong_title";

    public static final String COL_NOTE_ARTICLEID = "articleId";

    public static final String COL_NOTE_ARTICLE_TYPE = "articleType";

    public static final String COL_NOTE_USERID = "userId";

    public static final String COL_NOTE_CREATE_AT = "createAt";

    public static final String COL_NOTE_CONTENT = "content";

    public static final String COL_NOTE_IS_HIGHLIGHT = "isHighLight";

    public static final String COL_NOTE_STATUS = "status";

    public static final String COL_NOTE_SERIALIZESELECTION = "serializeSelection";

    
    
    public static final String COL_NOTE_IDENTIFIER = "identifier";
    public static final String COL_NOTE_COLOR = "color";
    public static final String COL_NOTE_AUDIOTIME = "audioTime";
    public static final String COL_NOTE_PICTIME = "picTime";
    public static final String COL_NOTE_CURRENT_SCREEN_Y = "currentScreenY";
    public static final String COL_NOTE_TITLE = "title";
    public static final String COL_NOTE_EISBN = "eisbn";
    /*
     * Log日志表
     */
    public static final String COL_LOG_USERNAME = "userId";

    public static final String COL_LOG_TYPE = "type";

    public static final String COL_LOG_JSON = "json";

    /*
     * 用户搜索记录
     */
    public static final String COL_SEARCH_WORD = "serchWord";

    public static final String COL_SEARCH_USERID = "userId";

    public static final String COL_SEARCH_BOOK = "bookId";

    /**
     * "id" is a separate column from the _id primary key of the video table.
     */
    public static final  String COL_VIDEO_ID="id";
    public static final  String COL_VIDEO_ISBN="isbn";
    /**
     * "server_book_id" is also the key that BookParse.parseCloudBookBean reads as a book id.
     */
    public static final  String COL_VIDEO_BOOK_ID="server_book_id";
    public static final  String COL_VIDEO_NAME="name";
    public static final  String COL_VIDEO_PATH="path";
    public static final  String COL_VIDEO_POSTER="poster";
    public static final  String COL_VIDEO_SIZE="video_size";
    public static final  String COL_COMPELETE_SIZE="complete_size";
    public static final  String COL_VIDEO_SN="sn";
    public static final  String COL_DOWNLOAD_STATUS="download_state";
    public static final  String COL_VIDEO_ARTICLE_TYPE="article_type";
    public static final  String COL_VIDEO_USER_ID="user_id";
    public static final  String COL_VIDEO_BOOK_NAME="book_name";
    public static final  String COL_VIDEO_TYPE="video_type";
    public static final  String COL_VIDEO_CATALOG_NAME="catalog_name";

    /**
     * Four distinct codes, 0 to 3; the bookmark and note tables default status to 1, so a row
     * inserted without a status carries STATUS_MODIFY.
     */
    public static final int STATUS_DELETE = 0;
    public static final int STATUS_MODIFY = 1;
    public static final int STATUS_ADD = 2;
    public static final int STATUS_HAS_SYNC = 3;

}
