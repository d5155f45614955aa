/*
 * Player abstraction covering data source, asynchronous prepare, playback control, display,
 * volume, track selection and event callbacks. Each listener interface receives the IMediaPlayer
 * itself as the event source. In MediaPlayerWrap, track methods take and return indices into the
 * platform track-info array.
 */
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IMediaPlayer {

	int getCurrentPosition();

	int getDuration();

	void setDataSource(String url) throws IOException;

	void prepareAsync() throws IllegalStateException, IOException;

	void start();

	void stop();

	boolean isPlaying();

	void pause();

	void release();

	void seekTo(int seek);
	
	/**
	 * Seek overloads take an int or a long position.
	 */
	void setDisplay(SurfaceHolder holder);

	void setAudioStreamType(int streamType);

	void reset();

	boolean isLooping();

	void setLooping(boolean looping);

	/**
	 * 设置播放类型
	 */
	void setPlayType(int playType);

	/**
	 * MediaPlayerWrap returns 0 here and false from setPlayMode.
	 */
	int getPlayMode();

	boolean setPlayMode(int playMode);

	long getPresentTime();

	long getStartTime();

	long getEndTime();

	void setVolume(float leftVolume, float rightVolume);

	void setScreenOnWhilePlaying(boolean screenOn);

	int getVideoWidth();

	int getVideoHeight();

	void setDataSource(Context context, Uri uri) throws IOException;

	void seekTo(long msec);

	void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

	void setDisplayRange(int x, int y, int w, int h);

	void setOnPreparedListener(OnPreparedListener l);

	void setOnCompletionListener(OnCompletionListener l);

	void setOnSeekCompleteListener(OnSeekCompleteListener l);

	void setOnInfoListener(OnInfoListener l);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

	void setOnSubtitleUpdateListener(OnSubtitleUpdateListener l);

	void setOnErrorListener(OnErrorListener l);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnInfoListener {
		/**
		 * In MediaPlayerWrap this result is returned to the platform player, and false is returned
		 * when no listener is set.
		 */
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}

	interface OnSubtitleUpdateListener {
		void onSubtitleUpdate(IMediaPlayer mp, String subtitle);
	}

	interface OnBufferingUpdateListener {
		/**
		 * Carries the buffered percentage reported by the platform player.
		 */
		void onBufferingUpdate(IMediaPlayer mp, int percentage);
	}

	interface OnErrorListener {
		/**
		 * In MediaPlayerWrap, false (including when no listener is set) leaves the error
		 * unhandled, and the platform player then calls the completion listener.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * 音轨
	 */

	List<Integer> getAudioTracks();

	/**
	 * Takes a track index as returned by getAudioTracks, not a position within that list.
	 */
	void setAudioTrack(int track);

	/**
	 * 字幕
	 */

	void selectSubtitleTrack(int track);

	void deselectSubtitleTrack(int track);

	/**
	 * Returns indices of timed-text tracks, usable with selectSubtitleTrack and
	 * deselectSubtitleTrack.
	 */
	List<Integer> getSubtitleTracks();

	/**
	 * 音轨 字幕描述
	 */
	List<String> getSubtitleTrackDescList();

	/**
	 * Language descriptions per track, filled when the player is prepared.
	 */
	List<String> getAudioTrackDescList();

	String getSubtitleTrackDesc();

	String getAudioTrackDesc();

	void setFreezeMode(int mode);

}
