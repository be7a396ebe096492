/*
 * Builds the "CREATE TABLE IF NOT EXISTS" statements for the app's SQLite tables: deleted books,
 * users, downloaded books, bookmarks, notes, logs, search history, video tasks and per-user
 * downloads. All table and column names come from DBTable, and each table starts with an
 * autoincrement integer _id primary key. Because of IF NOT EXISTS, running a statement again does
 * nothing to a table that exists; it also never adds new columns to one. Every method except
 * getUserDownloadInfoSQL is package-private, so only com.elnelio.db code can call those;
 * getUserDownloadInfoSQL is protected, so subclasses elsewhere can also reach it.
 */
package com.elnelio.db;

/**
 * Only static builders and no state; each call returns a fresh SQL string.
 */
public class CreateSQL {
/*
     * 以下是创建表信息的SQL
     */
    static String getDeleteBookInfoSQL() {
        StringBuffer sql = new StringBuffer();
        // One row per pair of ticket and bookId.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_DELETEDOWN_BOOK);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // The ticket column also appears in the user, book and user-download tables.
        sql.append(DBTable.COL_TICKET).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_BOOKID).append(" TEXT )");

        return sql.toString();
    }
    /*
     * 以下是创建表信息的SQL
     */
    static String getUserInfoSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_USERINFO);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_NAME).append(" TEXT , ");
        sql.append(DBTable.COL_AGE).append(" TEXT , ");
        sql.append(DBTable.COL_SEX).append(" TEXT , ");
        sql.append(DBTable.COL_ENAIL).append(" TEXT , ");
        sql.append(DBTable.COL_TICKET).append(" TEXT , ");
        sql.append(DBTable.COL_PHONE).append(" TEXT , ");
        // downLoadNum starts at 0 when an insert leaves it out.
        sql.append(DBTable.COL_DOWNLOADNUM).append(" INTEGER default 0 , ");
        sql.append(DBTable.COL_ID).append(" TEXT , ");
        sql.append(DBTable.COL_ADDRESS).append(" TEXT , ");
        sql.append(DBTable.COL_ROLE).append(" TEXT , ");
        sql.append(DBTable.COL_REALNAME).append(" TEXT , ");
        sql.append(DBTable.COL_LOGO_FILE).append(" TEXT , ");
        sql.append(DBTable.COL_BRANCH_NAME).append(" TEXT , ");
        sql.append(DBTable.COL_SHARE_STATUS).append(" TEXT , ");
        sql.append(DBTable.COL_TEL).append(" TEXT , ");
        sql.append(DBTable.COL_PASSWORD).append(" TEXT ,");
        // The last column has no trailing comma; a new column added after it needs a comma here
        // before the closing ")".
        sql.append(DBTable.COL_TOKEN).append(" TEXT");
        sql.append(")");

        return sql.toString();
    }

    /*
     * 以下是创建表信息的SQL
     */
    static String getBookInfoSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_DOWN_BOOK);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_BOOK_AUTHOR).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_COVER).append(" TEXT , ");
        // bookId has no UNIQUE constraint, so the same book can appear in several rows.
        sql.append(DBTable.COL_BOOK_BOOKID).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_TYPE).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_DES).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_BOOKNAME).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_SIZE).append(" TEXT , ");
        sql.append(DBTable.COL_TICKET).append(" TEXT , ");
        sql.append(DBTable.COL_BOOK_EISBN).append(" TEXT , ");
        // Numeric columns default to 0, so a row inserted with only a bookId reads status 0 and
        // compelete_size 0.
        sql.append(DBTable.COL_BOOK_TOTAL_SIZE).append(" INTEGER default 0 ,");
        sql.append(DBTable.COL_BOOK_FILETYPE).append(" INTEGER default 0 ,");
        sql.append(DBTable.COL_BOOK_STATUS).append(" INTEGER default 0 ,");
        sql.append(DBTable.COL_BOOK_READ_HISTORY).append(" INTEGER default 0 ,");
        sql.append(DBTable.COL_BOOK_LAST_READ_TIME).append(" INTEGER default 0 ,");
        sql.append(DBTable.COL_BOOK_COMPELETE_SIZE).append(" INTEGER default 0");
        sql.append(")");
        return sql.toString();
    }
    /**
     * 书签本
     */
    static String getBookmarkSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_BOOKMARK);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Bookmark articleId and type are TEXT, while the note table declares its article columns
        // INTEGER, so the same value can be stored with different affinity in each table.
        sql.append(DBTable.COL_BOOKMARK_ARTICLE_ID).append(" TEXT ,");
        sql.append(DBTable.COL_BOOKMARK_ARTICLE_TYPE).append(" TEXT ,");
        sql.append(DBTable.COL_BOOKMARK_BOOK_ID).append(" TEXT , ");
        sql.append(DBTable.COL_BOOKMARK_TITLE).append(" TEXT , ");
        sql.append(DBTable.COL_BOOKMARK_USERID).append(" TEXT , ");
        // A bookmark inserted without status gets 1, the value DBTable names STATUS_MODIFY.
        sql.append(DBTable.COL_BOOKMARK_STATUS).append(" INTEGER DEFAULT 1 , ");
        sql.append(DBTable.COL_BOOKMARK_CREATE_AT).append(" TEXT");
        sql.append(")");
        return sql.toString();
    }

    /**
     * 笔记本
     */
    static String getNoteSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_NOTE);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_NOTE_BOOK_ID).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_NOTE_ID).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_UUID).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_SELECTED_TEXT).append(" TEXT , ");
        sql.append(DBTable.COL_NOTE_ARTICLEID).append(" INTEGER , ");
        sql.append(DBTable.COL_NOTE_ARTICLE_TYPE).append(" INTEGER , ");
        sql.append(DBTable.COL_NOTE_USERID).append(" TEXT , ");
        sql.append(DBTable.COL_NOTE_CREATE_AT).append(" TEXT , ");
        sql.append(DBTable.COL_NOTE_CONTENT).append(" TEXT , ");
        // Notes default to isHighLight 0 and status 1 unless the insert sets them.
        sql.append(DBTable.COL_NOTE_IS_HIGHLIGHT).append(" INTEGER DEFAULT 0 , ");
        sql.append(DBTable.COL_NOTE_STATUS).append(" INTEGER DEFAULT 1 , ");
        sql.append(DBTable.COL_NOTE_SERIALIZESELECTION).append(" TEXT , ");
        sql.append(DBTable.COL_NOTE_TITLE).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_BELONG).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_IDENTIFIER).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_EISBN).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_COLOR).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_AUDIOTIME).append(" TEXT ,");
        sql.append(DBTable.COL_NOTE_PICTIME).append(" TEXT ,");
        // currentScreenY is kept as TEXT, so numeric use needs a cast or a conversion in code.
        sql.append(DBTable.COL_NOTE_CURRENT_SCREEN_Y).append(" TEXT");
        sql.append(")");
        return sql.toString();
    }

    static String getLogSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_LOG);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_LOG_USERNAME).append(" TEXT , ");
        // Log rows default to type 1.
        sql.append(DBTable.COL_LOG_TYPE).append(" INTEGER DEFAULT 1 , ");
        sql.append(DBTable.COL_LOG_JSON).append(" TEXT");
        sql.append(")");
        return sql.toString();
    }

    static String getSearchHistorySQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_SEARCH_HISTORY);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_SEARCH_WORD).append(" TEXT , ");
        sql.append(DBTable.COL_SEARCH_USERID).append(" TEXT , ");
        sql.append(DBTable.COL_SEARCH_BOOK).append(" TEXT");
        sql.append(")");
        return sql.toString();
    }

    static String getVideoInfoSQL () {
        StringBuffer sql = new StringBuffer("");
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_VIDEO);
        // No space before "(" here; SQLite accepts "t_jy_video_tasks(_id ...", and the double
        // space is ignored.
        sql.append("(_id  INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_VIDEO_ID).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_ISBN).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_BOOK_ID).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_NAME).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_PATH).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_POSTER).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_SIZE).append(" TEXT , ");
        // Sizes and download state are TEXT in this table, so a numeric value is stored as text
        // and sorts as text: "9" orders after "10" unless cast.
        sql.append(DBTable.COL_COMPELETE_SIZE).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_SN).append(" TEXT , ");
        sql.append(DBTable.COL_DOWNLOAD_STATUS).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_ARTICLE_TYPE).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_USER_ID).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_BOOK_NAME).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_TYPE).append(" TEXT , ");
        sql.append(DBTable.COL_VIDEO_CATALOG_NAME).append(" TEXT ");
        sql.append(")");
        return sql.toString();
    }

    /*
     * 以下是创建表信息的SQL
     */
    protected static String getUserDownloadInfoSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_USER_DOWNLOAD_INFO);
        sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DBTable.COL_DOWNLOAD_ID).append(" TEXT , ");
        sql.append(DBTable.COL_DOWNLOAD_STATE).append(" TEXT , ");
        sql.append(DBTable.COL_FILE_DOWNLOAD_STATE).append(" TEXT , ");
        sql.append(DBTable.COL_DOWNLOAD_URL).append(" TEXT , ");
        sql.append(DBTable.COL_FILE_TYPE).append(" TEXT , ");
        sql.append(DBTable.COL_TICKET).append(" TEXT , ");
        // The last column closes without a comma, the same rule as in the other builders.
        sql.append(DBTable.COL_fILE_SAVEPATH).append(" TEXT ");
        sql.append(")");
        return sql.toString();
    }
}
