/*
 * Opens the app's SQLite database as soon as it is constructed, and on every open runs the
 * CreateSQL statements that create the tables. onCreate and onUpgrade do nothing, so tables are
 * set up in onOpen alone, and nothing is migrated when DB_VERSION changes.
 */
package com.elnelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables (CreateSQL) on every open: each statement is
 * CREATE TABLE IF NOT EXISTS.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "elnelio.db";
	/**
	 * onUpgrade is empty, so raising this number migrates nothing.
	 */
	private static final int DB_VERSION = 1;

	protected Context mContext;
	protected SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		// Opening here runs onOpen straight away, so the tables exist before any caller uses db.
		db = getWritableDatabase();
	}

	/**
	 * Left empty because onOpen, which also runs after a first create, issues the create
	 * statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs on every open, which only works because each statement leaves existing tables
		// alone.
		db.execSQL(CreateSQL.getDeleteBookInfoSQL());
		db.execSQL(CreateSQL.getUserInfoSQL());
		db.execSQL(CreateSQL.getBookInfoSQL());
		db.execSQL(CreateSQL.getBookmarkSQL());
		db.execSQL(CreateSQL.getNoteSQL());
		db.execSQL(CreateSQL.getLogSQL());
		db.execSQL(CreateSQL.getSearchHistorySQL());
		db.execSQL(CreateSQL.getVideoInfoSQL());
		db.execSQL(CreateSQL.getUserDownloadInfoSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
