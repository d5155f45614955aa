/*
 * Holds one image fetch request: its URL, the key the image is stored under (the URL by default)
 * and a completion listener.
 */
package cn.melsadex.net.imgcache;

public class BaseImageFetchTask implements ImageFetchTask {

	private ImageFetchListener listener;
	private String url;
	private String key;
	private String keyPrefix;
	
	public BaseImageFetchTask(String url) {
		this.url = url;
		this.key = url;
	}
	
	public BaseImageFetchTask(String url,String key,String keyPrefix) {
		this(url);
		this.key = key;
		this.keyPrefix = keyPrefix;
	}
	
	public BaseImageFetchTask setListener(ImageFetchListener l) {
		listener = l;
		return this;
	}
	
	@Override
	public String getImageUrl() {
		return url;
	}

	@Override
	public String getStoreKey() {
		// E.g. key "a.jpg" with prefix "s_" gives "s_a.jpg"; a null prefix returns the key alone.
		return keyPrefix != null ? keyPrefix + key : key;
	}

	@Override
	public ImageFetchListener getListener() {
		return listener;
	}

}
