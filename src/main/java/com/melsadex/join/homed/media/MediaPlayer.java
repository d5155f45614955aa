/*
 * Wraps MProtocol in a Java facade that converts units and moves native callbacks onto the main
 * thread. The MProtocol.Callback gets native messages on whichever thread calls it. It repackages
 * them as Message objects and posts them to a Handler on the main looper, which forwards them to
 * the registered OnPlayerMessageListener. Control methods pass straight through. The time getters
 * read numeric properties and scale seconds to milliseconds.
 */
package com.melsadex.join.homed.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

class MediaPlayer {
	OnPlayerMessageListener mMessageListener;
	final static String TAG = "HomedMediaPlayer";

	public interface OnPlayerMessageListener {
		final static int MPLAYER_PLAY_FAILED = 5206;
		final static int MPLAYER_RELEASE_SUCCESS = 5211;
		final static int MPLAYER_RELEASE_FAIL = 5212;
		final static int MPLAYER_PLAY_SUCCESS = 5205;
		
		final static int MPLAYER_DOWNLOAD_CACHEING = 5222;
		final static int MPLAYER_PROGRAM_BEGIN = 5209;
		final static int MPLAYER_PROGRAM_END = 5210;
		final static int MPLAYER_PREPAREPLAY_SUCCESS = 5202;
		final static int MPLAYER_CONNECT_FAILED = 5203;
		final static int MPLAYER_OUT_OF_RANGE = 5224; // 点播用户时间范围越界
		final static int MPLAYER_VOD_USER_EXCEPTION = 5225; // 点播用户异常
		
		void onMessage(int message, int param0, String param1);
	}

	/**
	 * The listener is looked up when each message is delivered, so one set after posting still
	 * receives it, and with no listener the message is dropped.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mMessageListener != null) {
				mMessageListener.onMessage(msg.what, msg.arg1, (String) msg.obj);
			}
		}

	};

	MProtocol.Callback mProtocolCallback = new MProtocol.Callback() {
		@Override
		public void notifyCallback(int msg, int otp, int otp2, String s) {
			Log.d(TAG, "msg =" + msg + ",opt=" + otp + ",opt2=" + otp2 + ",s=" + s);
			// The user-exception code is delivered as itself. For every other message, otp becomes
			// the message code: msg 1 with otp 5202 is delivered as 5202.
			int what = msg == OnPlayerMessageListener.MPLAYER_VOD_USER_EXCEPTION ? msg : otp;
			Message message = uiHandler.obtainMessage(what);
			message.arg1 = otp2;
			// arg2 keeps the raw native message code, but handleMessage does not pass it to the
			// listener.
			message.arg2 = msg;
			message.obj = s;
			message.sendToTarget();
		}

	};

	MProtocol mProtocol;

	public MediaPlayer() {
		mProtocol = new MProtocol(mProtocolCallback);
	}

	public void setOnPlayerMessageListener(OnPlayerMessageListener l) {
		mMessageListener = l;
	}

	public void open(String url, Surface surface, int playType) {
		mProtocol.open(url, surface,playType);
	}

	public void play() {
		mProtocol.play();
	}

	public void stop() {
		mProtocol.stop();
	}

	public void setSpeed(int speed) {
		mProtocol.setSpeed(speed);
	}

	public void seek(long position) {
		// Converts milliseconds to whole seconds by integer division, so 90500 becomes 90.
		mProtocol.seek(position/1000);
	}

	public void pause() {
		mProtocol.pause();
	}

	public void close() {
		mProtocol.close();
	}

	public void release() {
		mProtocol.release();
	}

	public int getDuration() {
		// The cast to int applies before the multiplication, so a reported 120 seconds becomes
		// 120000 milliseconds, and an unparseable reply gives 0.
		return (int) mProtocol.getProperties(MProtocol.MPLAYER_PROP_DURATION) *1000;
	}

	public long getStartTime() {
		return mProtocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_STARTTIME)*1000l;
	}

	public long getEndTime() {
		return mProtocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_ENDTIME)*1000l;
	}
	
	public long getPresentTime(){
		return mProtocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_PRESENTTIME)*1000l;
	}
	public int getCurrentPosition() {
		return (int) mProtocol.getProperties(MProtocol.MPLAYER_PROP_ELAPSED) *1000;
	}

	public int getSpeed() {
		// Speed is returned as reported, with no unit scaling.
		return (int) mProtocol.getProperties(MProtocol.MPLAYER_PROP_SPEED);
	}

	public int getStatus() {
		return (int) mProtocol.getProperties(MProtocol.MPLAYER_PROP_STATUS);
	}

}
