/*
 * Describes one image download: source URL, storage key, and completion listener.
 */
package cn.melsadex.net.imgcache;

public interface ImageFetchTask {
	public String getImageUrl();
	public String getStoreKey(); //可以使用不同的key来保存相同的url图片
	public ImageFetchListener getListener();
}
