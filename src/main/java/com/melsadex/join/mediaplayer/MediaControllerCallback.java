package com.melsadex.join.mediaplayer;

import android.view.View;

/**
 * What a player view tells its controls: the calls of cn.melsadex.widget.MediaControllerCallback,
 * plus the loading view and the buffering progress.
 */
public interface MediaControllerCallback extends cn.melsadex.widget.MediaControllerCallback {

	void setLoadingView(View loading);

	void onBuffering(int percent);
}
