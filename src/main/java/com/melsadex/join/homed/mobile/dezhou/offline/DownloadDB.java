/*
 * SQLite helper for the download records table that DownloadTaskManager reads at startup and
 * updates as downloads change state. onCreate builds the table and a URL index. Any version change
 * drops and rebuilds both, so stored records do not survive an upgrade.
 */
package com.melsadex.join.homed.mobile.dezhou.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDB extends SQLiteOpenHelper {
	
	static final private String DATABASE_NAME = "download.db";
	static final private int DATABASE_VERSION = 1;
	
	static final public String TABLE_NAME = "records";
	static final private String _ID = "id";
	static final public String CONTENT_ID = "content_id";
	static final public String CONTENT_JSON = "content_json";
	static final public String URL = "url";
	static final public String STATUS = "status";
	static final public String FILE = "file";
	static final public String FILE_SIZE = "file_size";
	static final public String TYPE = "type";
	public DownloadDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// content_id is unique, so a second insert for the same content fails; the manager writes
		// it as text but reads it back with getLong.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
						+ CONTENT_ID + " TEXT NOT NULL unique, "
						+ TYPE + " INTEGER, "
						+ URL + " TEXT NOT NULL, "
						+ STATUS + " INTEGER, "
						+ FILE + " TEXT NOT NULL, "
						+ FILE_SIZE + " INTEGER, "
						+ CONTENT_JSON + " TEXT"
					+ ");";
		String indexSql = "CREATE INDEX " + URL + "_index ON " + TABLE_NAME + String.format("(%s)", URL);
		db.execSQL(sql);
		db.execSQL(indexSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
