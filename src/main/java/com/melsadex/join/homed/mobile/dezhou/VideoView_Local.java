/*
 * Plays a downloaded file. onCreate sets the title from the stored detail JSON, wires a
 * LocalMediaController with its lock button and message views to the VideoSurface, and starts
 * playback. Playback pauses in onPause, restarts in onResume and stops in onDestroy. onTouchEvent
 * turns each touch sequence into one gesture and forwards scaled distances to the controller until
 * the finger lifts.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadTaskManager;
import com.melsadex.join.homed.mobile.dezhou.widget.LocalMediaController;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.io.File;

/**
 * 播放已下载到本机的节目（随身看里点一个已下载的节目）。
 * 参数：filePath 本地文件，content 下载时存下的节目详情 JSON（type 2 点播为 VideoDetail，4 回看为 EventDetail），
 * type，video_id。轻触画面显示或隐藏控制条；横向滑动拖动进度，左半边上下滑动调亮度，右半边调音量。
 */
public class VideoView_Local extends Activity {

	VideoSurface mVideoSurface;
	LocalMediaController mMediaController;

	private int mSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Gesture chosen for the current touch: 0 none yet, 1 seek, 2 brightness, 3 volume. It is
	 * reset on every down and every up.
	 */
	private int operation = 0;
	int windowWidth = -1;
	int windowHeight = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view__local);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		TextView title = (TextView) findViewById(R.id.video_title);
		// Only the catch-up type parses the content as EventDetail; every other type, including a
		// missing extra, parses it as VideoDetail.
		if (intent.getIntExtra("type", DownloadTaskManager.MediaType_Movie) == DownloadTaskManager.MediaType_Back) {
			EventDetail event = new Gson().fromJson(content, EventDetail.class);
			title.setText(event.getEvent_name() + " " + event.getShowEvent_idx());
		} else {
			title.setText(new Gson().fromJson(content, VideoDetail.class).getVideo_name());
		}

		mSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		windowWidth = metrics.widthPixels;
		windowHeight = metrics.heightPixels;

		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		mMediaController = new LocalMediaController(findViewById(R.id.video_controller));
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
		mMediaController.setMessageView((TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mVideoSurface.setMediaController(mMediaController);
		mVideoSurface.setVideoURI(Uri.fromFile(new File(intent.getStringExtra("filePath"))));
		mVideoSurface.start();
	}

	@Override
	protected void onPause() {
		mVideoSurface.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoSurface.start();
	}

	@Override
	protected void onDestroy() {
		mVideoSurface.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			operation = 0;
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			// Nothing happens until the finger passes the touch slop on either axis. Distances are
			// always measured from the down point, not from the previous move.
			if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
				if (operation == 0) {
					// The dominant axis decides the gesture once per touch: horizontal means seek,
					// vertical on the left half means brightness, vertical on the right half means
					// volume. On a 1080-pixel-wide screen, a vertical swipe that starts at x=400
					// adjusts brightness.
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {
						operation = 1; // 拖动
					} else if (mDownX < windowWidth / 2) {
						operation = 2; // 亮度
					} else {
						operation = 3; // 音量
					}
					mMediaController.ShowMessage(operation);
				} else if (operation == 1) {
					mMediaController.showProgress(deltaX / windowWidth);
				} else if (operation == 2) {
					// Y grows downward, so the sign is flipped to make an upward swipe raise
					// brightness; swiping up the full screen height gives +1.0.
					mMediaController.onBrightnessSlide(-deltaY / windowHeight);
				} else {
					// Volume uses 1.5 times the normalised distance, so sliding up two-thirds of
					// the screen height already gives 1.0, a full-range change.
					mMediaController.onVolumeSlide(-1.5f * deltaY / windowHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (operation != 0) {
				mMediaController.DismissMessage(operation);
			}
			operation = 0;
			break;
		}
		return true;
	}
}
