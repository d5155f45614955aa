/*
 * Central names for the offline database: the file name and schema version, plus string constants
 * for column names grouped by table. UserMataData holds both the user-table columns and the
 * image-table columns that SQLiteHelper uses to build its tables; OfflineMataData prefixes every
 * column with "offline_"; SearchMataData holds the single search-history column.
 */
package com.melsadex.join.homed.database;

public class MetaData {
	public static final String  DATABASE_NAME  = "db_offline.db";
	public static final int     DATABASE_VERSION = 6;
	public static class UserMataData{
		public static String     USERNAME  = "username";//用户名				
		public static String     USERID    = "userid";//id
		public static String     PASSWORD  = "pwd";//密码
		public static String     LASTLOGIN = "lastlogin";//上次登录时间线 
		public static String     HOMEID    = "homeID";//homeID
		public static String     ICONURL   = "iconURL";//icon
		public static String     LOGINTYPE = "logintype";//登录类型
		/**
		 * Declared as an integer column in the user table.
		 */
		public static String     LOGINSTATE = "state";
		public static String     LENGTH = "length";//用户名长度
		
		/**
		 * These columns belong to table_image in SQLiteHelper, not to the user table.
		 */
		public static String     IMAGEID    = "imageid";//id
		public static String     THUMBNAILPATH   = "thumbnailPath";//缩略图的路径
		public static String     IMAGEPATH  = "imagePath";//大图的路径
		public static String     BITMAP = "bitmap";
		public static String     ISSELECTED = "isSelected";//是否选中
	
	}
	
	public static class OfflineMataData{//离线缓存列表下载
		public static String     ID   = "offline_id";
		public static String     NAME = "offline_name";
		public static String     FILENAME = "offline_filename";
		public static String     STATE = "offline_state";
		public static String     TYPE = "offline_type";
		public static String     DATE = "offline_date";
		public static String     TIME = "offline_time";
		public static String     SIZE = "offline_size";
		public static String     URL = "offline_url";
		public static String     JOSNSTRING = "offline_json";
		public static String     COMPLETE = "offline_complete";
	}
	
	public static class SearchMataData{//本地搜索记录
		public static String     NAME = "name";
	}

}
