/*
 * Adapts Android's MediaPlayer to IMediaPlayer by holding one platform player and delegating each
 * call to it. The constructor registers a platform listener for each event, which forwards to the
 * matching inherited listener field only when one is set, passing the wrapper rather than the
 * platform player. On prepare, initPlay refreshes the current audio language and the audio and
 * subtitle language lists before the client's prepared callback runs. Track calls use the
 * track-info API from Jelly Bean onward and do nothing, or return empty lists, on older releases.
 * The play-mode calls return fixed values.
 */
package com.melsadex.join.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerWrap extends AbstractMediaPlayer {
	/**
	 * Created once in the constructor; every delegated call and every registered listener goes
	 * through this instance.
	 */
	MediaPlayer mMediaPlayer;

	public MediaPlayerWrap() {
		this.mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Runs before the client callback, so the track language fields are already filled
				// when onPrepared reaches the caller.
				initPlay();
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(MediaPlayerWrap.this);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(MediaPlayerWrap.this);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false when no listener is set lets the platform player treat the error
				// as unhandled.
				return mOnErrorListener != null ? mOnErrorListener.onError(MediaPlayerWrap.this, what, extra) : false;
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayerWrap.this, percent);
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerWrap.this, width, height);
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null ? mOnInfoListener.onInfo(MediaPlayerWrap.this, what, extra) : false;
			}
		});
	}

	@SuppressLint("NewApi")
	protected void initPlay() {
		// Audio and subtitle languages and their lists are reset on each prepare; they stay empty
		// below Jelly Bean, where track info is unavailable.
		mAudioInfo = "";
		mSubtitleInfo = "";
		mAudioInfoList.clear();
		mSubtitleInfoList.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			List<Integer> tracks = getAudioTracks();
			// The first audio track's language becomes the current one. For track info [video,
			// audio eng, audio fra], tracks is [1, 2] and mAudioInfo becomes eng.
			if (tracks.size() > 0) {
				mAudioInfo = mMediaPlayer.getTrackInfo()[tracks.get(0)].getLanguage();
			}
			try {
				MediaPlayer.TrackInfo[] infos = mMediaPlayer.getTrackInfo();
				// Each language gets a trailing space, e.g. "eng " or "fra ", and the two lists
				// keep track-info order.
				for (int i = 0; i < infos.length; i++)
					if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
						mAudioInfoList.add(infos[i].getLanguage() + " ");
					else if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
						mSubtitleInfoList.add(infos[i].getLanguage() + " ");
			} catch (Throwable e) {
				// A failure part way through is only printed, so the lists keep the entries added
				// before it.
				e.printStackTrace();
			}
		}
	}

	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public void seekTo(int seek) {
		mMediaPlayer.seekTo(seek);
	}

	public void prepareAsync() throws IllegalStateException, IOException {
		mMediaPlayer.prepareAsync();
	}

	public void setDataSource(String url) throws IOException {
		mMediaPlayer.setDataSource(url);
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		mMediaPlayer.setDataSource(context, uri);
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public void start() {
		mMediaPlayer.start();
	}

	public void stop() {
		mMediaPlayer.stop();
	}

	public void release() {
		mMediaPlayer.release();
	}

	public void setDisplay(SurfaceHolder qSurfaceHolder) {
		mMediaPlayer.setDisplay(qSurfaceHolder);
	}

	public void setAudioStreamType(int type) {
		mMediaPlayer.setAudioStreamType(type);
	}

	public void reset() {
		mMediaPlayer.reset();
	}

	public boolean isLooping() {
		return mMediaPlayer.isLooping();
	}

	public void setScreenOnWhilePlaying(boolean s) {
		mMediaPlayer.setScreenOnWhilePlaying(s);
	}

	public void setLooping(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	/**
	 * No-op; the type is ignored.
	 */
	public void setPlayType(int type) {

	}

	/**
	 * Always 0, and setPlayMode always returns false without changing anything.
	 */
	public int getPlayMode() {
		return 0;
	}

	public boolean setPlayMode(int mode) {
		return false;
	}

	/**
	 * track indexes the full getTrackInfo array, so it should come from getAudioTracks. The
	 * language is read after selectTrack so mAudioInfo names the chosen track.
	 */
	@SuppressLint("NewApi")
	public void setAudioTrack(int track) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mMediaPlayer.selectTrack(track);
			mAudioInfo = mMediaPlayer.getTrackInfo()[track].getLanguage();
		}
	}

	@SuppressLint("NewApi")
	public List<Integer> getAudioTracks() {
		List<Integer> ret = new ArrayList<Integer>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				MediaPlayer.TrackInfo[] infos = mMediaPlayer.getTrackInfo();
				for (int i = 0; i < infos.length; i++)
					if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
						ret.add(i);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	};

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	};

	/**
	 * Headers are passed only from Ice Cream Sandwich on; older releases open the URI without
	 * them.
	 */
	public void setDataSource(Context ctx, Uri uri, Map<String, String> headers) throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mMediaPlayer.setDataSource(ctx, uri, headers);
		} else {
			mMediaPlayer.setDataSource(ctx, uri);
		}
	}

	@SuppressLint("NewApi")
	public List<Integer> getSubtitleTracks() {
		List<Integer> ret = new ArrayList<Integer>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				MediaPlayer.TrackInfo[] infos = mMediaPlayer.getTrackInfo();
				for (int i = 0; i < infos.length; i++)
					if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
						ret.add(i);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Records the selected track's language as the current subtitle language.
	 */
	@SuppressLint("NewApi")
	public void selectSubtitleTrack(int track) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mMediaPlayer.selectTrack(track);
			mSubtitleInfo = mMediaPlayer.getTrackInfo()[track].getLanguage();
		}
	}

	/**
	 * Clears the current subtitle language once the track is deselected; nothing happens below
	 * Jelly Bean.
	 */
	@SuppressLint("NewApi")
	public void deselectSubtitleTrack(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mMediaPlayer.deselectTrack(index);
			mSubtitleInfo = "";
		}
	}

	/**
	 * Passes left and right channel volume straight to the platform player.
	 */
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}
}
