/*
 * Plays the URI of a PlayEntry in a VideoView and keeps a seek bar and time labels in whole
 * seconds. onPrepared hides the buffering indicator, sets the bar's maximum and starts mProgress.
 * mProgress repeats every second until it is removed on pause, completion or destroy. Seeks go
 * back into the VideoView in milliseconds.
 */
package cn.melsadex.dlna;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays a video or music item of a media server (a PlayEntry of the Intent) on this phone, with
 * pause, a step back and forward, and a seek bar in seconds.
 */
public class VideoViewer extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	/** Seconds that rewind and fast forward step. */
	static final int STEP = 10;

	VideoView mVideo;
	ImageView mPause;
	SeekBar mSeek;
	TextView mTime;
	TextView mDuration;
	Handler mHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so it keeps running until removeCallbacks. The position is
	 * read in milliseconds and divided down to seconds.
	 */
	Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			int pos = mVideo.getCurrentPosition() / 1000;
			mSeek.setProgress(pos);
			mTime.setText(Util.formatMediaTime(pos));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_video_viewer);
		PlayEntry entry = PlayEntry.fromIntent(getIntent());
		((TextView) findViewById(R.id.video_title)).setText(entry.title);
		mVideo = (VideoView) findViewById(R.id.video_view_video);
		mPause = (ImageView) findViewById(R.id.control_pause);
		mSeek = (SeekBar) findViewById(R.id.control_seek);
		mTime = (TextView) findViewById(R.id.control_time);
		mDuration = (TextView) findViewById(R.id.control_duration);
		findViewById(R.id.control_buffering).setVisibility(View.VISIBLE);
		mPause.setOnClickListener(this);
		findViewById(R.id.control_rew).setOnClickListener(this);
		findViewById(R.id.control_ffwd).setOnClickListener(this);
		mSeek.setOnSeekBarChangeListener(this);
		mVideo.setOnPreparedListener(this);
		mVideo.setOnCompletionListener(this);
		mVideo.setVideoURI(Uri.parse(entry.uri));
		mVideo.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		findViewById(R.id.control_buffering).setVisibility(View.GONE);
		// Converts milliseconds to seconds to match the seek bar's unit: 3725000 ms gives a
		// maximum of 3725, shown as "1:02:05".
		int duration = mVideo.getDuration() / 1000;
		mSeek.setMax(duration);
		mDuration.setText(Util.formatMediaTime(duration));
		mHandler.post(mProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.removeCallbacks(mProgress);
		mPause.setImageResource(R.drawable.dlna_sl_play);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_pause:
			if (mVideo.isPlaying()) {
				mVideo.pause();
				mHandler.removeCallbacks(mProgress);
			} else {
				mVideo.start();
				// Removed before posting, so a repeated start does not run two tick chains.
				mHandler.removeCallbacks(mProgress);
				mHandler.post(mProgress);
			}
			// Read back after the toggle, so the icon shows the player's actual state.
			mPause.setImageResource(mVideo.isPlaying() ? R.drawable.dlna_sl_pause
					: R.drawable.dlna_sl_play);
			break;
		case R.id.control_rew:
			// Clamped at 0: at 7 s, a step of 10 s seeks to 0 rather than to -3000 ms.
			mVideo.seekTo(Math.max(0, mVideo.getCurrentPosition() - STEP * 1000));
			break;
		case R.id.control_ffwd:
			mVideo.seekTo(mVideo.getCurrentPosition() + STEP * 1000);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// mProgress's setProgress also calls this, with fromUser false. Seeking only on user moves
		// keeps playback from seeking to where it already is.
		if (fromUser)
			mVideo.seekTo(progress * 1000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		// Removed first, so no tick touches the VideoView after playback stops.
		mHandler.removeCallbacks(mProgress);
		mVideo.stopPlayback();
		super.onDestroy();
	}
}
