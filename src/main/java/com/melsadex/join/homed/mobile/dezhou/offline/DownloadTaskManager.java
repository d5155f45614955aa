/*
 * Keeps a persistent queue of media downloads: each task lives in taskMap by content id and is
 * saved as a row in DownloadDB, and while it is queued in ThinDownloadManager it is also in
 * runningMap by its download id. init must be called before getInstance returns anything but null;
 * the constructor reloads saved rows and then listens for connectivity changes. Requests are
 * queued only when the current network type meets the allowed type, and crossing that threshold
 * cancels or requeues them. The listener callbacks look tasks up in runningMap and write status
 * and size changes back to the database under dbMutex.
 */
package com.melsadex.join.homed.mobile.dezhou.offline;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTaskManager implements DownloadStatusListener {
	
	static final String TAG = DownloadTaskManager.class.getSimpleName();
	
	/**
	 * Set only by init; null until then.
	 */
	private static DownloadTaskManager sManager;
			
	static final String ALLOWED_NETWORK_TYPE = "allowed_network_type";
	
	/**
	 * Passed to ThinDownloadManager as its thread pool size.
	 */
	static final int MAX_RUNNING_TASK = 2;
	
	/**
	 * In-memory state of one download; downloadId is 0 whenever the task is not queued in the
	 * downloader, and progress is a percentage of fileSize.
	 */
	static public class DownloadTask{
		public long contentId;
		public String url;
		public long fileSize;
		public int progress;
		public long downloadedSize;
		public int status;
		public String file;
		public int downloadId;
		public String contentJson;
		public int type;
	}
	
	Gson gson = new Gson();
	int currentNetworkType = 0;
	
	/**
	 * Minimum network type for downloading, persisted in preferences; defaults to wifi.
	 */
	int allowedNetworkType = NETWORK_TYPE_WIFI;
	
	/**
	 * Guards both maps and the database writes; startDownload expects its caller to hold it.
	 */
	final Object dbMutex = new Object();
	DownloadDB mDb;
	/**
	 * Every known task by content id, in insertion order.
	 */
	private Map<Long, DownloadTask> taskMap = new LinkedHashMap<Long, DownloadTask>();
	
	/**
	 * Only tasks currently handed to the downloader, keyed by the id downloader.add returned;
	 * callbacks for ids not in here are ignored.
	 */
	private Map<Integer, DownloadTask> runningMap = new LinkedHashMap<Integer, DownloadTask>(); 
	SharedPreferences mSp;
	Context appCtx;
	ThinDownloadManager downloader;
	File saveFolder;
	
	static public final int STATUS_PENDING = 0;
	static public final int STATUS_DOWNLOADING = 1;
	static public final int STATUS_FINISHED = 2;
	static public final int STATUS_PAUSED = 3;
	static public final int STATUS_ERROR = -1;
	
	final static public int MediaType_Back = 4;
	final static public int MediaType_Movie = 2;
	
	/**
	 * Ordered 2G < 3G < 4G < wifi so that isNetworkOkToDownload can compare with >=.
	 */
	static final public int NETWORK_TYPE_NONE = 0;
	static final public int NETWORK_TYPE_2G = 1;
	static final public int NETWORK_TYPE_3G = 2;
	static final public int NETWORK_TYPE_4G = 3;
	static final public int NETWORK_TYPE_WIFI = 100;
	
	public static void init(Context ctx) {
		// Uses the application context because the manager is held in a static field.
		sManager = new DownloadTaskManager(ctx.getApplicationContext());
	}
	
	public static DownloadTaskManager getInstance(){
		return sManager;
	}
	
	private DownloadTaskManager(Context ctx) {
		mDb = new DownloadDB(ctx);
		mSp = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		allowedNetworkType = mSp.getInt(ALLOWED_NETWORK_TYPE, NETWORK_TYPE_WIFI); 
		appCtx = ctx.getApplicationContext();
		// Read before loadSavedTasks so that startDownload knows whether to queue reloaded tasks.
		currentNetworkType = getNetworkType(appCtx);
		downloader = new ThinDownloadManager(ctx, MAX_RUNNING_TASK);
		saveFolder = ctx.getExternalFilesDir(null);
		loadSavedTasks();
		appCtx.registerReceiver(netStateReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	BroadcastReceiver netStateReciever = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
					int newType = getNetworkType(context);
					if(newType != currentNetworkType){
						// Only crossings of the allowed threshold act: with wifi allowed, wifi
						// (100) to 4G (3) cancels everything and 4G back to wifi requeues, while
						// 3G to 4G does nothing.
						if(isNetworkOkToDownload(currentNetworkType) && !isNetworkOkToDownload(newType)){
							cancelAllRunningTasks();
						}else if(!isNetworkOkToDownload(currentNetworkType) && isNetworkOkToDownload(newType)){
							resumeDownloadTasks();
						}
						currentNetworkType = newType;
					}
				}
			}
		}
	};
	
	protected void resumeDownloadTasks() {
		synchronized (dbMutex) {
			for(DownloadTask task : taskMap.values()){
				// Paused tasks are left alone, and downloadId 0 skips anything already queued;
				// neither status nor the database row changes here.
				if((task.status == STATUS_PENDING || task.status == STATUS_ERROR) && task.downloadId == 0){
					DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
					request.setDestinationURI(Uri.fromFile(new File(task.file)));
					request.setDownloadListener(this);
					task.downloadId = downloader.add(request);
					runningMap.put(Integer.valueOf(task.downloadId), task);
				}
			}
		}
	}

	protected void cancelAllRunningTasks() {
		synchronized(dbMutex){
			for(DownloadTask task : runningMap.values()){
				Log.d(TAG, "cancel task contentId = " + task.contentId + ", downloadId = " + task.downloadId);
				downloader.cancel(task.downloadId);
				task.downloadId = 0;
				// pending again, so that resumeDownloadTasks takes it up when the network allows
				task.status = STATUS_PENDING;
			}
			// After clearing, any later callback for the cancelled ids finds no task and does
			// nothing; the database rows keep their stored status.
			runningMap.clear();
		}
		
	}

	public int getAllowedNetworkType(){
		return allowedNetworkType;
	}
	
	public void setAllowedNetworkType(int allowedNetworkType) {
		this.allowedNetworkType = allowedNetworkType;
		// commit writes synchronously, so the choice is kept across restarts.
		mSp.edit().putInt(ALLOWED_NETWORK_TYPE, allowedNetworkType).commit();
	}

	public boolean isNetworkOkToDownload(int type){
		// Example: allowed 3G (2) and current 4G (3) gives true; allowed wifi (100) and current 4G
		// gives false; NONE is always false.
		return type != NETWORK_TYPE_NONE && type >= allowedNetworkType; 
	}
	
	public static int getNetworkType(Context appCtx) {
		int type = NETWORK_TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null){
				// Ethernet counts as wifi; any other active network is graded by the telephony
				// subtype.
				if(info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET){
					type = NETWORK_TYPE_WIFI;
				}else{
					TelephonyManager tm = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
					if(tm != null){
						switch (tm.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							type = NETWORK_TYPE_2G;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							type = NETWORK_TYPE_3G;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							type = NETWORK_TYPE_4G;
							break;
						// Unlisted subtypes, including unknown, fall back to 2G.
						default:
							type = NETWORK_TYPE_2G;
							break;
						}
					}
					
				}
			}
		}
		return type;
	}

	private void loadSavedTasks() {
		synchronized (dbMutex) {
			try{
				SQLiteDatabase db = mDb.getReadableDatabase();
				// The cursor indexes below follow this column order.
				String[] cols = { DownloadDB.CONTENT_ID, DownloadDB.CONTENT_JSON, DownloadDB.FILE, DownloadDB.FILE_SIZE, DownloadDB.STATUS, DownloadDB.TYPE, DownloadDB.URL };
				Cursor cursor = db.query(DownloadDB.TABLE_NAME, cols, null, null, null, null, null);
				if(cursor.moveToFirst()){
					do{
						long contentId = cursor.getLong(0);
						String contentJson = cursor.getString(1);
						String file = cursor.getString(2);
						long fileSize = cursor.getLong(3);
						int status = cursor.getInt(4);
						int type = cursor.getInt(5);
						String url = cursor.getString(6);
						// Pending or failed rows go back through startDownload, which queues them
						// if the network allows; other rows are only restored to memory.
						if(status == STATUS_PENDING || status == STATUS_ERROR){
							startDownload(contentId, type, url, new File(file), fileSize, contentJson);
						}else{
							DownloadTask task = new DownloadTask();
							task.contentId = contentId;
							task.contentJson = contentJson;
							task.file = file;
							task.fileSize = fileSize;
							task.status = status;
							task.type = type;
							task.url = url;
							if(fileSize > 0){
								// Progress comes from the partial file on disk: 250 of 1000 bytes
								// gives 25.
								task.downloadedSize = new File(file).length();
								task.progress = (int)(task.downloadedSize * 100 / task.fileSize);
							}
							taskMap.put(task.contentId, task);
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public DownloadTask getTaskBy(long contentId){
		return taskMap.get(contentId);
	}
	
	public Collection<DownloadTask> getAllTasks(){
		// Returns the live values view of taskMap, so removing tasks changes it.
		return taskMap.values();
	}
	public void deleteTasks(Collection<DownloadTask> tasks){
		synchronized (dbMutex) {
			try{
				SQLiteDatabase db = mDb.getWritableDatabase();
				db.beginTransaction();
				try{
					// Iterates a copy because tasks may be the getAllTasks view, which the remove
					// below would otherwise modify mid-iteration.
					for(DownloadTask task : new ArrayList<DownloadTask>(tasks)){
						String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
						taskMap.remove(task.contentId);
						if(task.downloadId > 0){
							downloader.cancel(task.downloadId);
						}
						new File(task.file).delete();
						db.delete(DownloadDB.TABLE_NAME, where, null);
					}
					// Reached only if every delete succeeded; otherwise endTransaction rolls back
					// all row deletions made in this call.
					db.setTransactionSuccessful();
				}catch(SQLiteException ex){
					ex.printStackTrace();
				}finally {
					db.endTransaction();
				}
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the number of rows deleted: 1 for a stored task, 0 if none matched or SQLite failed.
	 */
	public int deleteTask(DownloadTask task){
		synchronized (dbMutex) {
			int delete = 0;
			try {
				SQLiteDatabase db = mDb.getWritableDatabase();
				String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
				taskMap.remove(task.contentId);
				if (task.downloadId > 0) {
					downloader.cancel(task.downloadId);
				}
				new File(task.file).delete();
				delete = db.delete(DownloadDB.TABLE_NAME, where, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return delete;
		}
	}
	
	public void pauseTask(DownloadTask task){
		synchronized (dbMutex) {
			// Only a task queued in the downloader can be paused; one waiting for the network
			// (downloadId 0) is left unchanged.
			if (task.downloadId > 0) {
				downloader.cancel(task.downloadId);
				runningMap.remove(Integer.valueOf(task.downloadId));
				task.downloadId = 0;
				// PAUSED is persisted, so loadSavedTasks does not requeue it after a restart and
				// resumeDownloadTasks skips it.
				task.status = STATUS_PAUSED;
				String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(DownloadDB.STATUS, Integer.valueOf(task.status));
				db.update(DownloadDB.TABLE_NAME, values, where, null);
			}
		}
	}
	
	public void resumeTask(DownloadTask task){
		synchronized (dbMutex) {
			// A finished task or one already queued is ignored.
			if (task.status == STATUS_PAUSED || task.status == STATUS_PENDING || task.status == STATUS_ERROR) {
				if (task.downloadId == 0) {
					DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
					request.setDestinationURI(Uri.fromFile(new File(task.file)));
					request.setDownloadListener(this);
					task.downloadId = downloader.add(request);
					// Stored as PENDING so that a restart requeues it if it has not finished.
					task.status = STATUS_PENDING;
					runningMap.put(Integer.valueOf(task.downloadId), task);
					String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
					SQLiteDatabase db = mDb.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(DownloadDB.STATUS, Integer.valueOf(task.status));
					db.update(DownloadDB.TABLE_NAME, values, where, null);
				}
			}
		}
	}
	
	public boolean download(long contentId, int type, String url, Object detail){
		synchronized (dbMutex) {
			try {
				// A content id already known returns false without touching the database.
				if (taskMap.containsKey(contentId)) {
					return false;
				}
				SQLiteDatabase db = mDb.getWritableDatabase();
				// The file is named contentId_type in the app's external files folder, e.g. 42_2
				// for movie 42.
				File file = new File(saveFolder, contentId + "_" + type);
				ContentValues values = new ContentValues();
				// Written as a string to match the TEXT column.
				values.put(DownloadDB.CONTENT_ID, contentId + "");
				values.put(DownloadDB.FILE, file.getAbsolutePath());
				values.put(DownloadDB.TYPE, type);
				values.put(DownloadDB.URL, url);
				values.put(DownloadDB.STATUS, STATUS_PENDING);
				String contentJson = gson.toJson(detail);
				values.put(DownloadDB.CONTENT_JSON, contentJson);
				// insertOrThrow throws on a duplicate content_id, and the catch turns that into
				// false.
				long rowId = db.insertOrThrow(DownloadDB.TABLE_NAME, null, values);
				if(rowId == -1){
					return false;
				}
				// fileSize 0 leaves progress at 0 until onProgress reports the total.
				startDownload(contentId, type, url, file, 0, contentJson);
				return true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Not synchronized itself; both callers hold dbMutex.
	 */
	private void startDownload(long contentId, int type, String url, File file, long fileSize, String contentJson) {
		DownloadTask task = new DownloadTask();
		task.contentId = contentId;
		task.contentJson = contentJson;
		task.status = STATUS_PENDING;
		task.type = type;
		task.url = url;
		task.file = file.getAbsolutePath();
		if(fileSize > 0){
			task.fileSize = fileSize;
			task.downloadedSize = file.length();
			task.progress = (int)(task.downloadedSize * 100 / task.fileSize);
		}
		taskMap.put(task.contentId, task);
		// Otherwise the task stays with downloadId 0 until resumeDownloadTasks runs on a network
		// change or resumeTask is called.
		if(isNetworkOkToDownload(currentNetworkType)){
			DownloadRequest request = new DownloadRequest(Uri.parse(url));
			request.setDestinationURI(Uri.fromFile(file));
			request.setDownloadListener(this);
			task.downloadId = downloader.add(request);
			runningMap.put(Integer.valueOf(task.downloadId), task);
		}
	}

	@Override
	public void onDownloadComplete(int id) {
		Log.d(TAG, "onDownloadComplete id = " + id);
		// Ids not in runningMap are ignored.
		DownloadTask task = runningMap.get(Integer.valueOf(id));
		if(task != null){
			synchronized (dbMutex) {
				task.status = STATUS_FINISHED;
				task.downloadId = 0;
				String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(DownloadDB.STATUS, Integer.valueOf(task.status));
				db.update(DownloadDB.TABLE_NAME, values, where, null);
				runningMap.remove(Integer.valueOf(id));
			}
		}
	}
	@Override
	public void onDownloadFailed(int id, int errorCode, String errorMessage) {
		Log.d(TAG, "onDownloadFailed downloadid = " + id + ", errorCode = " + errorCode + ", errorMessage = " + errorMessage);
		DownloadTask task = runningMap.get(Integer.valueOf(id));
		if(task != null){
			synchronized (dbMutex) {
				// Cancels are issued by the pause, delete and network code, which set the task's
				// state themselves, so only the map entry is dropped here.
				if (errorCode == ThinDownloadManager.ERROR_DOWNLOAD_CANCELLED) {
					runningMap.remove(Integer.valueOf(id));
				} else {
					// Other failures are persisted as ERROR, which loadSavedTasks and
					// resumeDownloadTasks requeue.
					task.status = STATUS_ERROR;
					task.downloadId = 0;
					String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
					SQLiteDatabase db = mDb.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(DownloadDB.STATUS, Integer.valueOf(task.status));
					db.update(DownloadDB.TABLE_NAME, values, where, null);
					runningMap.remove(Integer.valueOf(id));
				}
			}
		}
	}

	@Override
	public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
		DownloadTask task = runningMap.get(Integer.valueOf(id));
		if(task != null){
			// True only on the first report of a total for a task with no known size: fileSize 0
			// and totalBytes 5000 write 5000 once, and later calls see 5000 and skip the database.
			boolean needUpdateDB = task.fileSize == 0 && totalBytes != 0;
			// DOWNLOADING is kept only in memory; the database keeps the earlier status.
			task.status = STATUS_DOWNLOADING; 
			task.fileSize = totalBytes;
			task.progress = progress;
			task.downloadedSize = downloadedBytes;
			if(needUpdateDB){
				Log.d(TAG, "start downloading download id = " + id + ", totalBytes=" + totalBytes);
				synchronized (dbMutex) {					
					String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
					SQLiteDatabase db = mDb.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(DownloadDB.FILE_SIZE, Long.valueOf(task.fileSize));
					db.update(DownloadDB.TABLE_NAME, values, where, null);
				}
			}
		}
	}
}
