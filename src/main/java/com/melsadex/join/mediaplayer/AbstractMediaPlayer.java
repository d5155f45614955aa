/*
 * Implements the parts of IMediaPlayer that subclasses share. It holds the listeners that the
 * setters store and the audio and subtitle track descriptions. It also gives fallback answers for
 * features a concrete player may not have: a time-shift window that covers the whole stream, and
 * no-op display calls.
 */
package com.melsadex.join.mediaplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IMediaPlayer adapters (MediaPlayerWrap, HomedPlayerWrap): keeps the listeners the
 * setters hand in, the audio and subtitle descriptions, and plain defaults for what a player has no
 * own notion of.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
	/**
	 * The setters only store these, and a null clears them; nothing in this class ever calls them.
	 */
	protected OnPreparedListener mOnPreparedListener;
	protected OnCompletionListener mOnCompletionListener;
	protected OnSeekCompleteListener mOnSeekCompleteListener;
	protected OnInfoListener mOnInfoListener;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	protected OnSubtitleUpdateListener mOnSubtitleUpdateListener;
	protected OnErrorListener mOnErrorListener;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;

	/**
	 * Both start empty, so the getters return "" until a subclass assigns a value.
	 */
	protected String mAudioInfo = "";
	protected String mSubtitleInfo = "";
	protected List<String> mAudioInfoList = new ArrayList<String>();
	protected List<String> mSubtitleInfoList = new ArrayList<String>();

	/**
	 * Narrows the value to int and passes it to the int overload. Subclasses therefore only need
	 * to implement that one seek.
	 */
	@Override
	public void seekTo(long msec) {
		seekTo((int) msec);
	}

	/**
	 * 时移窗口：没有自己窗口的播放器，窗口就是整条流，从0到时长，当前时间即播放位置（毫秒）
	 */
	@Override
	public long getPresentTime() {
		// For a 60000 ms stream played at 12000 ms, the window is 0 to 60000 and the present time
		// is 12000.
		return getCurrentPosition();
	}

	@Override
	public long getStartTime() {
		return 0;
	}

	@Override
	public long getEndTime() {
		return getDuration();
	}

	/**
	 * These are no-ops for players that have no display range or freeze mode of their own.
	 */
	@Override
	public void setDisplayRange(int x, int y, int w, int h) {
	}

	@Override
	public void setFreezeMode(int mode) {
	}

	/**
	 * Returns the field itself rather than a copy, so callers see every later change a subclass
	 * makes to it.
	 */
	@Override
	public List<String> getAudioTrackDescList() {
		return mAudioInfoList;
	}

	@Override
	public List<String> getSubtitleTrackDescList() {
		return mSubtitleInfoList;
	}

	@Override
	public String getAudioTrackDesc() {
		return mAudioInfo;
	}

	@Override
	public String getSubtitleTrackDesc() {
		return mSubtitleInfo;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	@Override
	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	@Override
	public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener l) {
		mOnSubtitleUpdateListener = l;
	}

	@Override
	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}
}
