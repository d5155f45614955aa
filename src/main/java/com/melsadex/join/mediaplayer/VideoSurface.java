/*
 * Tracks two states, the state the player is in now and the state the caller wants. Calls that
 * arrive too early can then be carried out later. setVideoURI creates and prepares the player at
 * once, and the surface is attached whenever it exists. When preparation ends, onPrepared applies
 * any pending seek and start. Player events pass through private listeners. These update the
 * state, feed the attached controller and then reach the listeners set from outside.
 */
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController.MediaPlayerControl;

import java.io.IOException;

/**
 * The video view of both players: a SurfaceView that plays a URI through an IMediaPlayer (the
 * platform player, MediaPlayerWrap), hands the player's events to the listeners set here and
 * drives the controls, in the manner of android.widget.VideoView. Times are in milliseconds.
 */
public class VideoSurface extends SurfaceView implements MediaPlayerControl {
	/**
	 * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states, and only
	 * those let calls through to the player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri mUri;
	private IMediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private MediaControllerCallback mMediaController;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	/**
	 * mCurrentState is what the player has reached; mTargetState is what the caller asked for. For
	 * example, start() while preparing sets only the target, and onPrepared acts on it.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/**
	 * Holds a seek requested before preparation ends. Zero means none, so a request to seek to 0
	 * at that time is simply dropped.
	 */
	private long mSeekWhenPrepared;
	private int mCurrentBufferPercentage;

	public VideoSurface(Context context) {
		super(context);
		init();
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Registers the surface callbacks before any surface exists, so creating and destroying the
	 * surface reaches the player.
	 */
	private void init() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/** 不等界面就开始准备；界面建好后再交给播放器 */
	private void openVideo() {
		// Without a URI nothing happens, and any existing player is kept.
		if (mUri == null) {
			return;
		}
		// Passes false so the target state survives. A start() called before the URI was set still
		// plays once the new player is prepared.
		release(false);
		mMediaPlayer = new MediaPlayerWrap();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mCurrentBufferPercentage = 0;
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			// The surface may not exist yet. In that case surfaceCreated hands it to the player
			// later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// The state is set only after prepareAsync returns. If an earlier step throws, the
			// catch sets ERROR instead.
			mCurrentState = STATE_PREPARING;
			attachMediaController();
			if (mMediaController != null) {
				// Tells the controller that loading has begun; onPrepared sends the matching
				// BUFFERING_END.
				mMediaController.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			}
		} catch (IOException | RuntimeException ex) {
			// The player object still exists here but is in ERROR, so isInPlaybackState keeps
			// every control call away from it.
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Hides the old controller before replacing it, so it does not stay on screen unattached.
	 */
	public void setMediaController(MediaControllerCallback controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			// The controls stay disabled until preparation ends, and onPrepared enables them.
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	/**
	 * Runs in this order: state, controller, outside listener, pending seek, then start. Example:
	 * seekTo(5000) during preparation stores 5000. Here seekTo reaches the player and resets the
	 * pending value to 0, and then start() runs if the target was PLAYING.
	 */
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
				mMediaController.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mp) {
			// Completed is still a playback state, so later start and seek calls still reach the
			// player.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			// With no outside listener, the error counts as handled.
			return true;
		}
	};

	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mMediaController != null) {
				mMediaController.onInfo(what, extra);
			}
			// Forwards every info code unchanged, including buffering start and end.
			return true;
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			// Kept so that getBufferPercentage can answer between updates.
			mCurrentBufferPercentage = percent;
			if (mMediaController != null) {
				mMediaController.onBuffering(percent);
			}
		}
	};

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		// Detaches the display so the player is not left holding a surface that no longer exists.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	/**
	 * Clears both states, so a later start() waits for a new setVideoURI.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}

	/**
	 * The flag decides whether the caller's wish is forgotten too. With false, only the current
	 * state returns to IDLE.
	 */
	private void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	/** 轻触画面：显示或隐藏控制条；不消费事件，手势仍交给界面 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Toggles on ACTION_DOWN only, and only once the player is ready.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		// Because false is returned on ACTION_DOWN, the rest of the gesture is not delivered to
		// this view.
		return false;
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is set even when the player is not ready, which is how an early start takes
		// effect after preparation.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Pauses only a player that is actually playing, but records PAUSED as the target either
		// way.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		// Returns -1 until prepared, so callers can tell an unknown length from a zero one.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		seekTo((long) msec);
	}

	/**
	 * This is the real implementation; the int overload only widens its argument and calls here.
	 */
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/** 时移窗口的当前时间、起止时间（毫秒），由播放器给出 */
	public long getPresentTime() {
		// Each of these returns 0 until the player is in a playback state.
		return isInPlaybackState() ? mMediaPlayer.getPresentTime() : 0;
	}

	public long getStartTime() {
		return isInPlaybackState() ? mMediaPlayer.getStartTime() : 0;
	}

	public long getEndTime() {
		return isInPlaybackState() ? mMediaPlayer.getEndTime() : 0;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// The last percentage reported by the player, or 0 once the player is released.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
