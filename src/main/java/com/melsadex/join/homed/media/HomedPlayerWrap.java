/*
 * Adapts the native-backed MediaPlayer to the AbstractMediaPlayer contract. The constructor
 * registers a message listener that turns player messages, already moved onto the main thread,
 * into prepared, error, completion and buffering-info callbacks. setDataSource and setDisplay only
 * store the URL and SurfaceHolder. prepareAsync opens the stream only when both are set, so they
 * must be called first. The playing flag is kept locally: start and seeks set it, while pause,
 * stop, release and reset clear it. Track, volume, looping and video-size methods do nothing or
 * return fixed values.
 */
package com.melsadex.join.homed.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melsadex.join.mediaplayer.AbstractMediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HomedPlayerWrap extends AbstractMediaPlayer {
	static final String TAG = HomedPlayerWrap.class.getSimpleName();
	/**
	 * Created once in the constructor; every playback call and property read is delegated to this
	 * instance.
	 */
	MediaPlayer mMediaPlayer;

	SurfaceHolder surfaceHolder;
	String url;
	/**
	 * Set from the calls made on this wrapper, not read back from the player, and changed whether
	 * or not the underlying operation succeeds.
	 */
	boolean isPlaying=false;
	// play type handed to the native player on open
	private int playType = 3;
	public HomedPlayerWrap() {
		mMediaPlayer = new MediaPlayer();
		// The listener's otp argument is the native otp2 value, because MediaPlayer forwards otp2
		// as the message's arg1.
		mMediaPlayer.setOnPlayerMessageListener(new MediaPlayer.OnPlayerMessageListener() {
			@Override
			public void onMessage(int what, int otp, String s) {
				Log.d(TAG, "onMessage what = " + what + ", otp=" + otp + ",s=" + s);
				switch (what) {
				case MPLAYER_PREPAREPLAY_SUCCESS:
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(HomedPlayerWrap.this);
					}
					break;
				// Both failure kinds go to onError, with the message code as the error type and
				// otp as the extra value.
				case MPLAYER_CONNECT_FAILED:
				case MPLAYER_VOD_USER_EXCEPTION:
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(HomedPlayerWrap.this, what, otp);
					}
					break;
				case MPLAYER_PROGRAM_END:
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(HomedPlayerWrap.this);
					}
					break;
				case MPLAYER_DOWNLOAD_CACHEING:
					if (mOnInfoListener != null) {
						// An otp of exactly 100 reports buffering end; any other value, for
						// example 40, reports buffering start, with extra always 0.
						int infoType = otp == 100 ? android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END : android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
						mOnInfoListener.onInfo(HomedPlayerWrap.this, infoType, 0);
					}
					break;
				}
			}
		});
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}
	@Override
	public boolean isPlaying(){
		return isPlaying;
	}
	@Override
	public long getPresentTime(){
		return mMediaPlayer.getPresentTime();
	}
	@Override
	public long getStartTime() {
		return mMediaPlayer.getStartTime();
	}
	@Override
	public long getEndTime() {
		return mMediaPlayer.getEndTime();
	}
	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}
	@Override
	public void setAudioStreamType(int streamtype) {
	}
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
	}
	@Override
	public void seekTo(long seek) {
		mMediaPlayer.seek(seek);
		isPlaying=true;
	}
	@Override
	public void seekTo(int seek) {
		mMediaPlayer.seek(seek);
		isPlaying=true;
	}
	@Override
	public void prepareAsync() throws IllegalStateException, IOException {
		// If the URL or the surface is missing, nothing is opened and no prepared message will
		// follow. playType is 3 unless setPlayType changed it.
		if(surfaceHolder !=null && url!=null){
			mMediaPlayer.open(url , surfaceHolder.getSurface(),playType);
			surfaceHolder.setKeepScreenOn(true);

		}
	}
	@Override
	public void setDataSource(String path) throws IOException {
	    url =path;
	}
	@Override
	public void setDataSource(Context ctx, Uri uri) throws IOException {
		url =uri.toString();
	}
	@Override
	public void setDataSource(Context ctx, Uri uri, Map<String, String> headers) throws IOException {
		url =uri.toString();
	}
	
	public void pause() {
		mMediaPlayer.pause();
		isPlaying=false;
	}

	public void start() {
		mMediaPlayer.play();
		isPlaying=true;
		if(surfaceHolder !=null){
			surfaceHolder.setKeepScreenOn(true);
		}
	}

	public void stop() {
		mMediaPlayer.stop();
		isPlaying=false;
		if(surfaceHolder !=null){
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	public void release() {
		mMediaPlayer.release();
		isPlaying=false;
		if(surfaceHolder !=null){
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	/**
	 * Closes the native session but keeps the URL and surface, so prepareAsync can reopen the same
	 * source.
	 */
	public void reset() {
		mMediaPlayer.close();
		isPlaying=false;

	}

	@Override
	public boolean isLooping() {
		return false;
	}

	@Override
	public int getPlayMode() {
		// The play mode is the native speed property, returned unscaled.
		return mMediaPlayer.getSpeed();
	}
	
	@Override
	public boolean setPlayMode(int playMode) {
		mMediaPlayer.setSpeed(playMode);
		// Reports success regardless of what the native call returned.
		return true;
	}
	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		surfaceHolder =sh;
	}
	@Override
	public List<Integer> getAudioTracks(){
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
	@Override
	public List<Integer> getSubtitleTracks(){
		return null;
	}
	@Override
	public void setAudioTrack(int index) {
	}
	@Override
	public void selectSubtitleTrack(int index){
		return;
	}
	@Override
	public void deselectSubtitleTrack(int index){
		return;
	}
	@Override
	public void setPlayType(int playtype) {
		// Takes effect only on the next prepareAsync, which passes it to open.
		playType = playtype;
	}

	/**
	 * Not used only implement for override
	 * @param volumeLeft
	 * @param volumeRight
	 */
	@Override
	public void setVolume(float volumeLeft, float volumeRight) {
	}


	@Override
	public int getVideoHeight() {
		// No size information is available from the native player, so both dimensions report 0.
		return 0;
	}
	@Override
	public int getVideoWidth() {
		return 0;
	}

}
