/*
 * Drives a control overlay for a MediaPlayerControl. A Handler loop refreshes the seek bar and
 * time every second while the overlay shows, and a delayed fade-out message hides it. Seek-bar
 * drags and horizontal gestures share mSeekListener: it maps progress from 0 to 1000 onto the
 * duration and seeks on release. Volume and brightness gestures add a fraction to a baseline
 * captured at construction and captured again in DismissMessage. setLockButton and setMessageView
 * must run before show and the gesture methods, which use those views without null checks.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mediaplayer.MediaControllerCallback;

/*
 * Player controls bound to an existing control view: play/pause, seek bar,
 * time display, lock button, and gesture feedback for seeking, volume and
 * brightness.
 */
public class LocalMediaController implements MediaControllerCallback {

	private MediaPlayerControl mPlayer;
	private Button mPauseButton;

	private Button mLockButton;

	private HProgressBar mProgress;
	private TextView mTimeTextView;
	private boolean mLocking = false;
	private View mControlView;
	private TextView messageImg;
	private TextView messageText;
	private boolean mDragging = false;
	/**
	 * Milliseconds the overlay stays visible after the last show before the fade-out message hides
	 * it.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Seek bar resolution: progress runs from 0 to 1000 whatever the duration.
	 */
	private static final int PROGRESS_MAX = 1000;
	private static final int MESSAGE_FADE_OUT = 1;
	private static final int MESSAGE_SHOW_PROGRESS = 2;
	private boolean mShowing = false;
	private AudioManager mAudioManager = null;
	/**
	 * Baseline for volume gestures, clamped to the range 0 to max before use.
	 */
	private int originalVolume = -1;
	private int mMaxVolume;
	/**
	 * Baseline for brightness gestures. A negative screenBrightness means the window follows the
	 * system setting; onBrightnessSlide then starts from 0.01.
	 */
	private float originaBrightness = -1;
	private Button backButton;

	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			((Activity) mControlView.getContext()).onBackPressed();
		}
	};

	public LocalMediaController(View controlView) {
		mControlView = controlView;
		mLocking = false;
		initControllerView(controlView);
		// The overlay starts hidden, matching mShowing being false.
		mControlView.setVisibility(View.GONE);
	}

	private void initControllerView(View v) {
		mAudioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The control view's context must be an Activity, since the window attributes are read
		// from it.
		originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;

		mPauseButton = (Button) v.findViewById(R.id.video_pause);
		if (mPauseButton != null) {
			mPauseButton.setText("Z");
			Icon.applyTypeface(mPauseButton.getContext(), mPauseButton.getPaint());
			mPauseButton.setOnClickListener(mPauseListener);
		}

		backButton = (Button) v.findViewById(R.id.video_back);
		if (backButton != null) {
			backButton.setText("\u3090");
			Icon.applyTypeface(backButton.getContext(), backButton.getPaint());
			backButton.setOnClickListener(backListener);
		}

		mProgress = (HProgressBar) v.findViewById(R.id.video_seek);
		// Only a SeekBar gets the drag listener; the 0–1000 range is applied to any progress bar
		// found.
		if (mProgress instanceof SeekBar) {
			mProgress.setEnabled(true);
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}
		if (mProgress != null) {
			mProgress.setMax(PROGRESS_MAX);
		}
		mTimeTextView = (TextView) v.findViewById(R.id.video_time);
		mTimeTextView.setGravity(Gravity.CENTER);
	}

	public void setMessageView(TextView messageImg, TextView messageText) {
		Icon.applyTypeface(messageImg);
		this.messageImg = messageImg;
		this.messageText = messageText;
		this.messageImg.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
	}

	public void setLockButton(Button lockButton) {
		Icon.applyTypeface(lockButton.getContext(), lockButton.getPaint());
		mLockButton = lockButton;
		mLockButton.setText("丄");
		mLockButton.setTextColor(Color.parseColor("#FFFFFF"));
		mLockButton.setOnClickListener(mLockListener);
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	protected void seekTo(long newposition) {
		mPlayer.seekTo((int) newposition);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	protected void updateTime(long position) {
		// Position and duration are milliseconds formatted as whole seconds; the current time is
		// white and the total grey.
		String current = TimeHelper.getHourFromSecond(position / 1000);
		String duration = TimeHelper.getHourFromSecond(getDuration() / 1000);
		String textStr1 = "<font color='#FFFFFF'>" + current + "/</font>";
		String textStr2 = "<font  color='#929292'>" + duration + "</font>";
		mTimeTextView.setText(Html.fromHtml(textStr1 + textStr2));
	}

	protected void showCurrentTime() {
		if (mPlayer != null) {
			// Scales position to 0..1000, e.g. 30 s of 120 s gives 250; with no duration yet the
			// bar stays where it is.
			if (getDuration() > 0) {
				long pos = PROGRESS_MAX * getCurrentPosition() / getDuration();
				mProgress.setProgress((int) pos);
			}
			updateTime(getCurrentPosition());
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FADE_OUT:
				// Fade-out hides the overlay and clears any further pending fade-outs.
				hide();
				removeMessages(MESSAGE_FADE_OUT);
				break;
			case MESSAGE_SHOW_PROGRESS:
				showCurrentTime();
				// The refresh re-arms itself every 1000 ms only while visible, not dragging and
				// with a player, so a drag or hide ends the loop.
				if (!mDragging && mShowing && mPlayer != null) {
					msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000);
				}
				break;
			}
		}
	};

	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// While dragging, the overlay is held for an hour and the refresh loop is stopped, so
			// periodic updates do not move the thumb under the finger.
			LocalMediaController.this.show(60 * 60 * 1000);

			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			System.out.println("lalalalallalalal:   " + progress);
			if (fromuser) {
				// Only the time label follows the drag, e.g. progress 500 on a 600000 ms video
				// shows 300000 ms; the real seek waits for release.
				long newposition = (getDuration() * progress) / PROGRESS_MAX;
				LocalMediaController.this.updateTime(newposition);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;

			long newposition = (getDuration() * bar.getProgress() / PROGRESS_MAX);
			LocalMediaController.this.seekTo(newposition);
			LocalMediaController.this.updatePausePlay();
			LocalMediaController.this.show(sDefaultTimeout);
			// Restarts the once-per-second refresh loop that the drag stopped.
			mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		}
	};

	/**
	 * Operation 1 starts a seek gesture by simulating a seek-bar drag; operations 2 and 3 show the
	 * brightness and volume feedback. Nothing is shown while locked.
	 */
	public void ShowMessage(int operation) {
		if (!mLocking) {
			messageImg.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			if (operation == 1) {
				messageImg.setText("丂");
				messageText.setText("0%");
				mSeekListener.onStartTrackingTouch(mProgress);
			}
			if (operation == 2) {
				messageImg.setText("丐\n");
				messageText.setText("");
			}
			if (operation == 3) {
				messageImg.setText("'\n");
				messageText.setText("");
			}
		}
	}

	/**
	 * Ending operation 1 completes the simulated drag and seeks. Ending 2 or 3 recaptures the
	 * brightness or volume baseline, so the next gesture starts from the level just set.
	 */
	public void DismissMessage(int operation) {
		if (!mLocking) {
			messageImg.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			if (operation == 1) {
				mSeekListener.onStopTrackingTouch(mProgress);
			}
			if (operation == 2) {
				originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
			}
			if (operation == 3) {
				originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			}
		}
	}

	public void showProgress(float percent) {
		System.out.println("showProgress,percent=" + percent);
		if (!mLocking && getDuration() > 0) {
			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			// The offset is a fraction of the duration added to the real playback position, e.g.
			// +0.1 on a 600000 ms video at 60000 ms previews 120000 ms, which is progress 200. The
			// result is clamped to the range 0 to duration-1.
			long currentPosition = (long) (getDuration() * percent) + getCurrentPosition();
			if (currentPosition > getDuration()) {
				currentPosition = getDuration() - 1;
			}
			if (currentPosition < 0) {
				currentPosition = 0;
			}

			int currentPercent = (int) (PROGRESS_MAX * currentPosition / getDuration());
			mProgress.setProgress(currentPercent);
			// Feeds the same listener as a user drag, so the time label previews the target before
			// the release seeks.
			mSeekListener.onProgressChanged(mProgress, currentPercent, true);

			if (percent >= 0) {
				messageImg.setText("丂");
			} else {
				messageImg.setText("丮");
			}

			messageText.setText(TimeHelper.getHourFromSecond(currentPosition / 1000) + "/" + TimeHelper.getHourFromSecond(getDuration() / 1000));
		}

	}

	public void onVolumeSlide(float percent) {
		System.out.println("11111,onVolumeSlide,percent=" + percent);
		
		if (!mLocking) {
			int mVolume = originalVolume;
			if (mVolume < 0) {
				mVolume = 0;
			}
			if (mVolume > mMaxVolume) {
				mVolume = mMaxVolume;
			}

			// The fraction of the maximum level is truncated and added to the baseline, e.g. max
			// 15, baseline 5 and percent 0.4 give 5 + 6 = 11. The result is clamped to 0..max and
			// shown as the raw level.
			int delta = (int) (mMaxVolume * percent);

			mVolume += delta;

			if (mVolume > mMaxVolume) {
				mVolume = mMaxVolume;
			} else if (mVolume < 0) {
				mVolume = 0;
			}

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
			messageText.setText(mVolume + "");
		}
	}

	public void onBrightnessSlide(float percent) {
		System.out.println("11111,onBrightnessSlide,percent=" + percent);

		if (!mLocking) {
			float mBrightness = originaBrightness;

			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}

			WindowManager.LayoutParams lpa = ((Activity) mControlView.getContext()).getWindow().getAttributes();
			// Baseline plus offset, clamped to the range 0.01 to 1 and shown as a percentage, e.g.
			// 0.25 + 0.5 shows 75.
			lpa.screenBrightness = mBrightness + percent;

			if (lpa.screenBrightness > 1) {
				lpa.screenBrightness = 1;
			} else if (lpa.screenBrightness < 0.01f) {
				lpa.screenBrightness = 0.01f;
			}
			((Activity) mControlView.getContext()).getWindow().setAttributes(lpa);
			messageText.setText((int) (lpa.screenBrightness * 100) + "");
		}
	}

	private void updatePausePlay() {
		if (mControlView == null || mPauseButton == null)
			return;

		// The button glyph reflects whether the player is playing; without a player it shows the
		// paused-state glyph.
		if (mPlayer != null && mPlayer.isPlaying())
			mPauseButton.setText("z");
		else
			mPauseButton.setText("F");
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}

		// Toggles playback and then refreshes the glyph to the new state.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private OnClickListener mPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doPauseResume();
		}
	};

	private OnClickListener mLockListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Locking only changes the flag and the button look; gestures and show() check the
			// flag.
			if (mLocking) {
				System.out.println("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setText("丄");
				mLockButton.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				System.out.println("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setText("丅");
				mLockButton.setTextColor(Color.parseColor("#2AFF2A"));
			}
		}
	};

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		this.mPlayer = player;
		// Syncs the pause button glyph with the new player's state right away.
		updatePausePlay();
	}

	@Override
	public void setLoadingView(View loading) {
		System.out.println("MediaControllerCallback,setLoadingView");

	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}
	
	@Override
	public void setEnabled(boolean inPlaybackState) {
		System.out.println("MediaControllerCallback,setEnabled");

	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	@Override
	public void show(int timeout) {
		// The lock button and the fade-out timer are refreshed even while locked, so a tap can
		// still reach the unlock button until the fade-out hides it.
		mLockButton.setVisibility(View.VISIBLE);
		Message msg = mHandler.obtainMessage(MESSAGE_FADE_OUT);
		mHandler.removeMessages(MESSAGE_FADE_OUT);
		mHandler.sendMessageDelayed(msg, timeout);

		if (!mLocking) {
			// Only the transition from hidden to shown starts the refresh loop, so repeated show
			// calls do not stack loops.
			if (!mShowing) {
				showCurrentTime();
				mControlView.setVisibility(View.VISIBLE);
				mShowing = true;

				msg = mHandler.obtainMessage(MESSAGE_SHOW_PROGRESS);
				mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
				mHandler.sendMessage(msg);
			}
			updatePausePlay();
		}
	}

	@Override
	public void hide() {
		// The lock button is hidden unconditionally, since show() reveals it even while locked.
		mLockButton.setVisibility(View.GONE);
		if (mShowing) {
			mControlView.setVisibility(View.GONE);
			mShowing = false;
		}
	}
	
	@Override
	public void onInfo(int what, int extra) {
		System.out.println("MediaControllerCallback,onInfo");

	}
	
	@Override
	public void onBuffering(int percent) {
		System.out.println("MediaControllerCallback,onBuffering");

	}

}
