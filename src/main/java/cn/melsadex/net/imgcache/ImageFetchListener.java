/*
 * Callback receiving an integer result when an image fetch finishes.
 */
package cn.melsadex.net.imgcache;

public interface ImageFetchListener {
	void OnComplete(int result);
}
