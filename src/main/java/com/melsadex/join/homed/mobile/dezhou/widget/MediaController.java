/*
 * Control bar shared by all four playback types. The constructor finds the bar's views and records
 * the current volume and brightness. setMediaPlayer supplies the player, and the host screen feeds
 * touch gestures into ShowMessage, showProgress, the slide methods and DismissMessage. A
 * main-thread Handler runs three timed jobs: hiding the bar, refreshing progress each second while
 * it shows, and the preview-time notice. Lock mode blocks gestures and stops show() from revealing
 * the bar.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MoreListener;
import com.melsadex.join.mediaplayer.MediaControllerCallback;

/*
 * 播放控制条（直播、时移、点播、回看共用）。控制条是播放界面里的 video_controller（layout/media_controller），
 * 含 video_back、video_pause、video_next、video_seek、video_time；锁屏按钮、缓冲提示和手势提示在控制条外，
 * 由播放界面交进来。
 */
public class MediaController implements MediaControllerCallback {

	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	/** 类型：1 直播，4 时移，2 点播，3 回看 */
	private static final int TYPE_TV = 1;
	/** 未购买频道的试看时长（秒），到时通知 MoreListener.onAuthTimed */
	static final int PREVIEW_TIME = 5 * 60;

	/**
	 * Default time in milliseconds that the bar stays up after show().
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * The seek bar runs from 0 to 1000, so each step is one thousandth of the duration.
	 */
	private static final int PROGRESS_MAX = 1000;
	private static final int MESSAGE_FADE_OUT = 1;
	private static final int MESSAGE_SHOW_PROGRESS = 2;
	private static final int MESSAGE_AUTH_TIMED = 3;

	private MediaPlayerControl mPlayer;
	private View mControlView;
	private Button mPauseButton, mBackButton, mNextButton, mLockButton;
	private HProgressBar mProgress;
	private TextView mTimeTextView;
	private TextView messageImg, messageText;
	private View mLoadingView;
	private MoreListener mMoreListener;
	private ISeekControlListener mSeekControlListener;
	private EventListItem mEventItem;
	private int mVideoType;
	private int mOrientation = PORTRAIT;
	private long mStartTime;
	private boolean mShowing = false;
	private boolean mDragging = false;
	private boolean mLocking = false;
	private AudioManager mAudioManager;
	/**
	 * Volume and brightness at the start of the current slide. Slides add an offset to these, and
	 * DismissMessage re-reads them so the next slide continues from the new level.
	 */
	private int originalVolume;
	private int mMaxVolume;
	private float originaBrightness;

	public MediaController(View controlView, int type) {
		mControlView = controlView;
		mVideoType = type;
		Context context = controlView.getContext();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Brightness is read from the host Activity's window, so the control view must use an
		// Activity context. The value may be negative, which means the system default.
		originaBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;

		mPauseButton = (Button) controlView.findViewById(R.id.video_pause);
		mPauseButton.setText("Z");
		Icon.applyTypeface(context, mPauseButton.getPaint());
		mPauseButton.setOnClickListener(mPauseListener);
		mBackButton = (Button) controlView.findViewById(R.id.video_back);
		mBackButton.setText("\u3090");
		Icon.applyTypeface(context, mBackButton.getPaint());
		mBackButton.setOnClickListener(mBackListener);
		mNextButton = (Button) controlView.findViewById(R.id.video_next);
		mNextButton.setOnClickListener(mNextListener);
		mProgress = (HProgressBar) controlView.findViewById(R.id.video_seek);
		mProgress.setMax(PROGRESS_MAX);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		mTimeTextView = (TextView) controlView.findViewById(R.id.video_time);
		setVideoType(type);
		// The bar starts hidden; only show() reveals it and starts the progress refresh.
		mControlView.setVisibility(View.GONE);
	}

	public void setVideoType(int type) {
		mVideoType = type;
		// 直播不能拖动
		mProgress.setEnabled(type != TYPE_TV);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void setMoreListenner(MoreListener listener) {
		mMoreListener = listener;
	}

	public void setSeekControlListener(ISeekControlListener listener) {
		mSeekControlListener = listener;
	}

	/** 直播时当前节目，进度条显示节目已播的比例 */
	public void setEventItem(EventListItem item) {
		mEventItem = item;
		// While the bar is visible, live progress is refreshed at once instead of waiting for the
		// next tick.
		if (mShowing) {
			setProgress();
		}
	}

	/** 开始播放的时间（UTC 秒）：从此起算试看时长 */
	public void setStart_playtime(long seconds) {
		// Removing any pending notice first makes each call restart the countdown. The delay is
		// start + 300 - now seconds: a start 120 s ago posts after 180 s, and a start more than
		// five minutes ago posts at once.
		mHandler.removeMessages(MESSAGE_AUTH_TIMED);
		long delay = seconds + PREVIEW_TIME - TimeHelper.getUTCtime();
		mHandler.sendEmptyMessageDelayed(MESSAGE_AUTH_TIMED, Math.max(0, delay) * 1000);
	}

	/** 回看节目的开始时间（UTC 秒）：时间显示为钟点 */
	public void setStartTime(long seconds) {
		mStartTime = seconds;
	}

	/** 在进度条上标出看点；duration 秒，start 为看点时间的起点（点播 0，回看为节目开始时间） */
	public void setMarkInfo(MarkInfo info, long duration, long start) {
		// Nothing is marked without a mark list or a positive duration, which also rules out
		// dividing by zero below.
		if (info == null || info.getMark_list() == null || duration <= 0) {
			return;
		}
		float[] dots = new float[info.getMark_list().size()];
		for (int i = 0; i < dots.length; i++) {
			long t = Long.parseLong(info.getMark_list().get(i).getStart_time());
			// Each dot is a 0 to 1 fraction: a mark at 1800 with start 0 and duration 3600 sits at
			// 0.5. A non-numeric start time makes parseLong throw NumberFormatException.
			dots[i] = (float) (t - start) / duration;
		}
		mProgress.setDots(dots);
		mProgress.invalidate();
	}

	public void setMessageView(TextView messageImg, TextView messageText) {
		Icon.applyTypeface(messageImg);
		this.messageImg = messageImg;
		this.messageText = messageText;
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
	}

	public void setLockButton(Button lockButton) {
		Icon.applyTypeface(lockButton.getContext(), lockButton.getPaint());
		mLockButton = lockButton;
		mLockButton.setText("丄");
		mLockButton.setTextColor(Color.parseColor("#FFFFFF"));
		mLockButton.setOnClickListener(mLockListener);
	}

	@Override
	public void setLoadingView(View loading) {
		mLoadingView = loading;
	}

	public boolean isDraging() {
		return mDragging;
	}

	private long getDuration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	private long getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	/** 刷新进度条和时间，返回当前播放位置（毫秒） */
	protected int setProgress() {
		// Without a player, or during a drag, the bar is left alone so a refresh does not
		// overwrite the thumb the user is moving.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = (int) getCurrentPosition();
		// Live playback shows how far wall-clock time is through the current programme, not the
		// stream position: 15 minutes into a 60-minute programme gives 250.
		if (mVideoType == TYPE_TV) {
			if (mEventItem != null) {
				long start = mEventItem.getStart_time(), end = mEventItem.getEnd_time();
				if (end > start) {
					mProgress.setProgress((int) (PROGRESS_MAX * (TimeHelper.getUTCtime() - start) / (end - start)));
				}
				mTimeTextView.setText(TimeHelper.getTimeString_e(start) + "-" + TimeHelper.getTimeString_e(end));
			}
			return position;
		}
		long duration = getDuration();
		if (duration > 0) {
			// Position and duration are in milliseconds here: 90000 of 360000 gives progress 250.
			mProgress.setProgress((int) (PROGRESS_MAX * position / duration));
		}
		updateTime(position);
		return position;
	}

	private void updateTime(long position) {
		String current, duration;
		// Catch-up with a known start shows clock times, so a start at 08:00 and 30 minutes in
		// shows 08:30. Other types show elapsed hours, minutes and seconds.
		if (mVideoType == VideoView_Movie.TYPE_BACKTV && mStartTime > 0) {
			current = TimeHelper.getTimeString_e(mStartTime + position / 1000);
			duration = TimeHelper.getTimeString_e(mStartTime + getDuration() / 1000);
		} else {
			current = TimeHelper.getHourFromSecond(position / 1000);
			duration = TimeHelper.getHourFromSecond(Math.max(0, getDuration()) / 1000);
		}
		mTimeTextView.setText(Html.fromHtml("<font color='#FFFFFF'>" + current + "/</font><font color='#929292'>"
				+ duration + "</font>"));
	}

	/**
	 * Bound to the main looper, so every bar update runs on the UI thread whichever thread posts
	 * it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FADE_OUT:
				hide();
				break;
			case MESSAGE_SHOW_PROGRESS:
				setProgress();
				// The once-a-second loop stops itself while dragging, once the bar hides, or with
				// no player. show() and the end of a drag restart it.
				if (!mDragging && mShowing && mPlayer != null) {
					sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
				}
				break;
			case MESSAGE_AUTH_TIMED:
				// 试看到时：正在播放才通知，否则等到再播放时
				if (mMoreListener == null || ((Activity) mControlView.getContext()).isFinishing()) {
					break;
				}
				if (mPlayer != null && mPlayer.isPlaying()) {
					mMoreListener.onAuthTimed();
				} else {
					sendEmptyMessageDelayed(MESSAGE_AUTH_TIMED, 1000);
				}
				break;
			}
		}
	};

	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Keeps the bar up for an hour while the thumb is held; the stop handler brings this
			// back to the default.
			show(60 * 60 * 1000);
			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			mDragging = true;
			if (mSeekControlListener != null) {
				mSeekControlListener.onSeekBegin();
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
				// Only the time label follows the thumb; the player is not seeked until the drag
				// ends.
				long newposition = getDuration() * progress / PROGRESS_MAX;
				updateTime(newposition);
				if (mSeekControlListener != null) {
					int[] location = new int[2];
					bar.getLocationOnScreen(location);
					int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
					// Reports the thumb's screen x: the bar's left edge plus its left padding plus
					// the same fraction of the track width. Progress 500 on a 600-pixel track adds
					// 300.
					mSeekControlListener.onProgressUpdate(location[0] + bar.getPaddingLeft() + width * progress
							/ PROGRESS_MAX, newposition);
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			if (mPlayer != null) {
				// The single seek happens here, from the final thumb position: progress 250 of a
				// 360000 ms duration seeks to 90000 ms.
				mPlayer.seekTo((int) (getDuration() * bar.getProgress() / PROGRESS_MAX));
			}
			if (mSeekControlListener != null) {
				mSeekControlListener.onSeekEnd();
			}
			updatePausePlay();
			show(sDefaultTimeout);
			mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		}
	};

	/** 手势提示：1 拖动进度，2 亮度，3 音量，4 换台；锁屏时不响应 */
	public void ShowMessage(int operation) {
		if (mLocking) {
			return;
		}
		messageImg.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);
		if (operation == 1) {
			messageImg.setText("丂");
			messageText.setText("0%");
			// A horizontal swipe reuses the seek bar's drag start, so swipe seeking and thumb
			// dragging share one path.
			mSeekListener.onStartTrackingTouch(mProgress);
		} else if (operation == 2) {
			messageImg.setText("丐\n");
			messageText.setText("");
		} else if (operation == 3) {
			messageImg.setText("'\n");
			messageText.setText("");
		} else if (operation == 4) {
			messageImg.setText("");
			messageText.setText("左右滑动换台");
		}
	}

	public void DismissMessage(int operation) {
		if (mLocking) {
			return;
		}
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
		if (operation == 1) {
			// The matching drag end performs the seek, so a swipe takes effect only when the
			// finger lifts.
			mSeekListener.onStopTrackingTouch(mProgress);
		} else if (operation == 2) {
			originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
		} else if (operation == 3) {
			originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	/** 横向滑动：percent 为占总时长的比例，加在当前位置上 */
	public void showProgress(float percent) {
		long duration = getDuration();
		if (mLocking || duration <= 0) {
			return;
		}
		mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
		// The swipe fraction is applied to the whole duration and added to the current position: a
		// quarter-width swipe on a 40-minute video moves 10 minutes. The result is clamped to 0
		// through duration minus 1 ms.
		long position = (long) (duration * percent) + getCurrentPosition();
		position = Math.max(0, Math.min(duration - 1, position));
		int progress = (int) (PROGRESS_MAX * position / duration);
		mProgress.setProgress(progress);
		mSeekListener.onProgressChanged(mProgress, progress, true);
		messageImg.setText(percent >= 0 ? "丂" : "丮");
		messageText.setText(TimeHelper.getHourFromSecond(position / 1000) + "/"
				+ TimeHelper.getHourFromSecond(duration / 1000));
	}

	public void onVolumeSlide(float percent) {
		if (mLocking) {
			return;
		}
		// Starts from the volume saved at the last slide's end, clamped into 0 to max, then adds
		// the fraction of max truncated toward zero. With max 15, original 5 and percent 0.5, the
		// result is 12.
		int volume = Math.max(0, Math.min(mMaxVolume, originalVolume));
		volume = Math.max(0, Math.min(mMaxVolume, volume + (int) (mMaxVolume * percent)));
		// Flags 0 changes the volume without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		messageText.setText(volume + "");
	}

	public void onBrightnessSlide(float percent) {
		if (mLocking) {
			return;
		}
		Activity activity = (Activity) mControlView.getContext();
		WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
		// A default brightness below 0.01 counts as 0.01 before the offset, and the result stays
		// within 0.01 to 1 so it never reaches 0. For example, 0.5 plus 0.3 gives 0.8, shown as
		// 80.
		lpa.screenBrightness = Math.max(0.01f, Math.min(1f, Math.max(0.01f, originaBrightness) + percent));
		activity.getWindow().setAttributes(lpa);
		messageText.setText((int) (lpa.screenBrightness * 100) + "");
	}

	/** 直播左右滑动换台 */
	public void SwitchChannel(boolean isNext) {
		if (!mLocking && mMoreListener != null) {
			mMoreListener.onChannelSwitch(isNext);
		}
	}

	private void updatePausePlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseButton.setText("z");
		} else {
			mPauseButton.setText("F");
		}
	}

	private OnClickListener mPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlayer == null) {
				return;
			}
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
			updatePausePlay();
			show(sDefaultTimeout);
		}
	};

	/** 返回：全屏时回到竖屏，竖屏时退出 */
	private OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a listener the back button always leaves the activity, even in landscape.
			if (mOrientation == LANDSCAPE && mMoreListener != null) {
				mMoreListener.onScreenChanged();
			} else {
				((Activity) mControlView.getContext()).onBackPressed();
			}
		}
	};

	private OnClickListener mNextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMoreListener != null) {
				mMoreListener.onNextClick();
			}
		}
	};

	private OnClickListener mLockListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggling the lock changes only the flag and the button's glyph and colour; a bar
			// that is already visible stays until it fades out.
			mLocking = !mLocking;
			mLockButton.setText(mLocking ? "丅" : "丄");
			mLockButton.setTextColor(Color.parseColor(mLocking ? "#2AFF2A" : "#FFFFFF"));
		}
	};

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled && mVideoType != TYPE_TV);
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	@Override
	public void show(int timeout) {
		if (mLockButton != null) {
			mLockButton.setVisibility(View.VISIBLE);
		}
		// Each call replaces the pending hide, so the latest timeout wins.
		mHandler.removeMessages(MESSAGE_FADE_OUT);
		mHandler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, timeout);
		// When locked, only the lock button appears; the bar and its refresh loop stay off.
		if (!mLocking) {
			if (!mShowing) {
				mControlView.setVisibility(View.VISIBLE);
				mShowing = true;
				// Removing first prevents two refresh loops from running after a quick hide and
				// show.
				mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
				mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
			}
			updatePausePlay();
		}
	}

	@Override
	public void hide() {
		if (mLockButton != null) {
			mLockButton.setVisibility(View.GONE);
		}
		if (mShowing) {
			mControlView.setVisibility(View.GONE);
			mShowing = false;
		}
		// Hiding cancels the pending fade-out but leaves the refresh message, which stops itself
		// on its next tick.
		mHandler.removeMessages(MESSAGE_FADE_OUT);
	}

	/** 缓冲开始显示缓冲提示，结束隐藏 */
	@Override
	public void onInfo(int what, int extra) {
		if (mLoadingView == null) {
			return;
		}
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mLoadingView.setVisibility(View.VISIBLE);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBuffering(int percent) {
		// Reaching 100 percent hides the loading view even without a buffering-end event; lower
		// values never show it.
		if (mLoadingView != null && percent >= 100) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
}
