/*
 * Creates the local SQLite schema: a user table keyed by user ID, a search-history table keyed by
 * the search text, and an image table keyed by the large-image path. Android calls onCreate on
 * first open and onUpgrade when the version grows; both paths drop and recreate all three tables,
 * so an upgrade discards stored rows.
 */
package com.melsadex.join.homed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsadex.join.homed.database.MetaData.SearchMataData;
import com.melsadex.join.homed.database.MetaData.UserMataData;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Set only inside onCreate, so it stays null when the database file already existed.
	 */
	SQLiteDatabase db;
	
	String USER_TABLE_NAME ="table_user";
	String SEARCH_TABLE_NAME ="table_search";
	String IMAGE_TABLE_NAME ="table_image";
	
	/**
	 * Built from the table-name fields above during field initialization; those must be declared
	 * first or the name would read as null.
	 */
	String CREATE_USER_TABLE = "CREATE TABLE "+USER_TABLE_NAME+" ("
            + UserMataData.USERID   +" text primary key, "
            + UserMataData.USERNAME  +" text, "
            + UserMataData.PASSWORD  +" text, "
            + UserMataData.LASTLOGIN +" text, "
            + UserMataData.HOMEID    +" text, "
            + UserMataData.LOGINTYPE+" integer, "
            + UserMataData.LOGINSTATE+" integer, "
            + UserMataData.LENGTH+" integer, "
            +UserMataData. ICONURL   +" text)";
	
	String CREATE_SEARCH_TABLE = "CREATE TABLE "+SEARCH_TABLE_NAME+" ("
			+ SearchMataData.NAME    +" text primary key)";
	
	String CREATE_IMAGE_TABLE = "CREATE TABLE "+IMAGE_TABLE_NAME+" ("
	        + UserMataData.IMAGEPATH    +" text primary key, "
			+ UserMataData.THUMBNAILPATH    +" text, "
			+UserMataData.IMAGEID    +" text)";
	

	public SQLiteHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onUpgrade reuse this method on an existing database.
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_SEARCH_TABLE);
        db.execSQL(CREATE_IMAGE_TABLE);
        
		this.db = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
		
	}

}
