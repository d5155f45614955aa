package cn.melsadex.android.net.imgcache;

/**
 * An image fetch with a cache policy; the url, store key and listener come from
 * cn.melsadex.net.imgcache.ImageFetchTask.
 */
public interface ImageFetchTask extends cn.melsadex.net.imgcache.ImageFetchTask {

	enum CachePolicy {
		/** 内存和磁盘缓存 */
		MEM_AND_DISK,
		/** 只缓存在内存里 */
		MEM_ONLY
	}

	CachePolicy getTaskCachePolicy();
}
