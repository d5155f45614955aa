/*
 * Adds a cache policy, MEM_AND_DISK by default, and an optional placeholder bitmap to the base
 * fetch task; ImageFetcher reads both when it loads the task.
 */
package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;

public class BaseImageFetchTask extends cn.melsadex.net.imgcache.BaseImageFetchTask implements ImageFetchTask {
	/** 图片载入后淡入显示 */
	public static boolean enableTransition = false;

	private CachePolicy cachePolicy = CachePolicy.MEM_AND_DISK;
	private Bitmap loadingBitmap;

	public BaseImageFetchTask(String url) {
		super(url);
	}

	public BaseImageFetchTask(String url, String key, String keyPrefix) {
		super(url, key, keyPrefix);
	}

	public void setTaskCachePolicy(CachePolicy policy) {
		cachePolicy = policy;
	}

	@Override
	public CachePolicy getTaskCachePolicy() {
		return cachePolicy;
	}

	/** Shown in the view while the image loads. */
	public void setLoadingBitmap(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}
}
