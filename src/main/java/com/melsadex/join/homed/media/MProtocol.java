/*
 * Provides the JNI binding to the native player library, which the static initializer loads. Each
 * instance registers with native code through native_init and must receive a nonzero peer handle.
 * Native events come back through the static native_callback, which resolves the weak reference to
 * the instance and forwards the event to its Callback. A static weak reference, guarded by
 * sActiveLock, records the instance that most recently opened a stream. close and release act on
 * the native side only for that instance, or when none is recorded. Property reads come back as
 * strings and are parsed to long.
 */
package com.melsadex.join.homed.media;

import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;

class MProtocol{
	public static final int MPLAYER_PROP_STATUS = 1;
	public static final int MPLAYER_PROP_SPEED = 3;

	public static final int MPLAYER_PROP_DURATION = 7;
	public static final int MPLAYER_PROP_ELAPSED = 8;
	public static final int MPLAYER_PROP_TSTV_STARTTIME = 9;
	public static final int MPLAYER_PROP_TSTV_ENDTIME = 10;
	public static final int MPLAYER_PROP_TSTV_PRESENTTIME = 5003;
	
	public static final int MPLAYER_PLAY_SUCCESS = 0;
	public static final int MPLAYER_SET_MEDIA_INFO = 9;
	
	public static final int PROTOCOL_PREPARE = 0;
	public static final int PROTOCOL_PLAY = 1;
	public static final int PROTOCOL_PAUSE = 2;
	public static final int PROTOCOL_STOP = 3;
	public static final int PROTOCOL_CLOSE = 4;
	public static final int PROTOCOL_FASTFORWARD = 5;
	public static final int PROTOCOL_BACKFORWARD = 6;
	public static final int PROTCCOL_SEEK = 7;
	public static final int PROTOCOL_BEGIN  = 8;
	public static final int PROTOCOL_END = 9;
	/**
	 * The result flags are single bits, so they can be combined and tested with a mask.
	 */
	public static final int PROTOCOL_OPT_SUCCESS = 1 << 0;
	public static final int PROTOCOL_OPT_FAILURE = 1 << 1;
	

	protected interface Callback{
		void notifyCallback(int msg ,int otp ,int otp2 , String s);
	}
	
	static final String TAG = MProtocol.class.getSimpleName();
	int peer = 0;
	 Callback mCallback;
	/**
	 * Throws when native registration returns a zero handle, so a constructed instance always
	 * holds a nonzero peer.
	 */
	MProtocol(Callback callback){
		mCallback = callback;
		// A weak reference lets native code hold a handle without keeping this object reachable.
		// native_callback expects the same reference back as mfref.
		peer = native_init(new WeakReference<MProtocol>(this));
		if(peer == 0){
			throw new RuntimeException("impl error");
		}
	}
	
	private static WeakReference<MProtocol> activeInstance;
	private static final Object sActiveLock = new Object();
	protected void open(String url , Surface surface,int playType){
		synchronized (sActiveLock) {
			MProtocol.native_open(url, surface,playType);
			// The last open wins: after another instance opens, this instance's close and release
			// no longer reach native code.
			activeInstance = new WeakReference<MProtocol>(this);
		}
	}
	
	protected boolean isActiveInstance(){
		synchronized (sActiveLock) {
			// A null record, meaning no open yet or already closed, counts as active for every
			// instance.
			return activeInstance == null || activeInstance.get() == MProtocol.this;
		}
	}
	
	protected boolean close(){
		synchronized (sActiveLock) {
			boolean ret = false;
			// The nested synchronized call in isActiveInstance re-enters the same lock, because
			// Java monitors are reentrant.
			if (isActiveInstance()) {
				// Cleared before native_close, so until the next open any instance passes the
				// active check.
				activeInstance = null;
				ret = native_close();
			}
			return ret;
		}
	}
	
	protected void release(){
		// The check takes the lock, but the exit call runs outside it, and the active record is
		// left unchanged.
		if(isActiveInstance()){
			native_exit(peer);
		}
	}
	protected boolean play(){
		// Normal playback is speed PROTOCOL_PLAY, sent through the same native entry that setSpeed
		// uses.
		return native_play(PROTOCOL_PLAY);
	}
	
	protected boolean setSpeed(int speed){
		return native_play(speed);
	}
	protected boolean fastForward(int speed){
		return native_fastForward(speed );
	}
	protected boolean backForward(int speed){
		return native_backForward(speed);
	}
	protected boolean seek(long  seek){
		// The seconds value is sent as a decimal string; for example 90 becomes "90".
		return native_seek(Long.toString(seek));
	}
	protected boolean pause(){
		return native_pause();
	}
	
	protected boolean stop(){
		return native_stop(peer);
	}
	protected long getProperties(int prop){
		String ret =native_get(prop);
		long value = 0;
		try{
			// A null or non-numeric reply yields 0. For example, "125" gives 125 and "abc" gives
			// 0.
			value =  Long.parseLong(ret);
		}catch( Exception e){}
		return value;
	}
	protected void setProperty( int prop , int otp){
		native_set(prop, otp);
	}
	

	protected void finalize() throws Throwable {
		super.finalize();
	}
	private native boolean native_backForward(int speed );
	private native boolean native_close();
	private native void native_exit(int p);
	private native boolean native_fastForward(int speed);
	private native String native_get(int prop);
	private native int native_init(WeakReference<MProtocol> s);
	private native void native_open(String url , Surface surface);
	private native boolean native_pause();
	private native boolean native_play(int speed);
	private native boolean native_seek(String time);
	private native boolean native_set(int prop, int speed);
	private native boolean native_stop(int peer);
	
	private static final void native_callback(
            Object mfref, int msg , int otp ,int otp2 , String s){
		// Any other reference type is ignored. A collected instance or a missing callback drops
		// the event.
		if (mfref instanceof WeakReference<?>) {
            WeakReference<MProtocol> weak = (WeakReference<MProtocol>) mfref;
            MProtocol mf = weak.get();
            if(mf != null && mf.mCallback != null ){
            	Log.i(TAG , "Native_Callback msg is " + msg);
            	mf.mCallback.notifyCallback(msg, otp, otp2, s);
            }
		}
		
	}
	private static native void native_open(String url, Surface surface,int playType);
	static{
		// Runs when the class is initialized, before any native method can be called.
		System.loadLibrary("ipanel_homed_player_jni");
	}



}
