package cn.melsadex.android.net.imgcache;

import android.content.Context;

import java.io.File;

/**
 * 全局共享的图片下载器, 磁盘缓存在应用缓存目录的 images 下。
 */
public class SharedImageFetcher extends ImageFetcher {
	private static SharedImageFetcher sFetcher;

	private SharedImageFetcher(Context ctx) {
		super(ctx, getDiskCacheDir(ctx));
	}

	/** The fetcher of the running application (a new application, as in tests, gets its own). */
	public static synchronized SharedImageFetcher getSharedFetcher(Context ctx) {
		if (sFetcher == null || sFetcher.ctx != ctx.getApplicationContext()) {
			sFetcher = new SharedImageFetcher(ctx);
		}
		return sFetcher;
	}

	public static File getDiskCacheDir(Context ctx) {
		return new File(ctx.getApplicationContext().getCacheDir(), "images");
	}

	/** Clears the images and empties the whole application cache dir (the JSON bodies too), as settings measure it. */
	public static void clearDiskCache(Context ctx) {
		getSharedFetcher(ctx).clearCache();
		empty(ctx.getApplicationContext().getCacheDir());
	}

	private static void empty(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				empty(f);
				f.delete();
			}
		}
	}
}
