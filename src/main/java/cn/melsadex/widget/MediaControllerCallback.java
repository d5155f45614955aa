package cn.melsadex.widget;

import android.widget.MediaController.MediaPlayerControl;

public interface MediaControllerCallback {

	void setMediaPlayer(MediaPlayerControl mediaPlayer);
	
	/**
	 * Show the controller on screen.
	 */
	public void show();

	/**
	 * Enable or disable the controller.
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Show the controller on screen.
	 * @param timeout The timeout in milliseconds.
	 */
	public void show(int timeout);
	
	/**
	 * Remove the controller from the screen.
	 */
	public void hide();
	
	/**
	 * Implementations report whether the controller is currently on screen.
	 */
	public boolean isShowing();
	
	/**
	 * Carries player info events as what/extra integer pairs.
	 */
	public void onInfo(int what, int extra);

}
