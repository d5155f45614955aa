/*
 * Loads bitmaps for views: a memory LRU hit is shown at once, otherwise a three-thread pool reads
 * the disk file or downloads, and the result is cached and shown back on the main thread. lastUrl
 * remembers the URL each view last asked for, and show draws only when it still matches. Each load
 * ends with the task listener's OnComplete, 0 on success and -1 on failure, whether or not the
 * view still wants the image.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载: 后台下载, 内存和磁盘两级缓存, 下载完成后显示到控件上。
 * A view shows the image of the last task given to it; an earlier task that finishes later is
 * dropped.
 */
public class ImageFetcher {
	private static final int FADE_MS = 200;

	private final LruCache<String, Bitmap> memCache;
	private final File diskDir;
	final Context ctx;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<View, String> lastUrl = new WeakHashMap<View, String>();

	public ImageFetcher(Context context, File diskDir) {
		ctx = context.getApplicationContext();
		this.diskDir = diskDir;
		// The limit is in bytes, as sizeOf returns bytes: an eighth of the heap, capped at 32 MB.
		// E.g. a 128 MB heap gives 16 MB; a 512 MB heap hits the cap.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024);
		memCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public BaseImageFetchTask getBaseTask(String url) {
		return new BaseImageFetchTask(url);
	}

	public void loadImage(String url, ImageView view) {
		loadImage(new BaseImageFetchTask(url), view);
	}

	public void loadImage(String url, String cacheKey, ImageView view) {
		loadImage(new BaseImageFetchTask(url, cacheKey, null), view);
	}

	public void loadImage(final ImageFetchTask task, final View view) {
		final String url = task.getImageUrl();
		if (view != null) {
			// Recorded before the empty check: a view given an empty or null url stores "", which
			// no later show matches, so older results can no longer reach it.
			lastUrl.put(view, url == null ? "" : url);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String key = task.getStoreKey();
		Bitmap cached = memCache.get(key);
		if (cached != null) {
			// A memory hit is shown without fading and completes before loadImage returns.
			show(view, url, cached, false);
			complete(task, 0);
			return;
		}
		// The placeholder appears only on a memory miss and only for BaseImageFetchTask instances
		// that set one.
		if (view != null && task instanceof BaseImageFetchTask
				&& ((BaseImageFetchTask) task).getLoadingBitmap() != null) {
			show(view, url, ((BaseImageFetchTask) task).getLoadingBitmap(), false);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, key, task.getTaskCachePolicy());
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Every fetched bitmap enters the memory cache whatever the policy;
							// MEM_ONLY only keeps it off the disk.
							memCache.put(key, bitmap);
							show(view, url, bitmap, BaseImageFetchTask.enableTransition);
						}
						complete(task, bitmap != null ? 0 : -1);
					}
				});
			}
		});
	}

	private static void complete(ImageFetchTask task, int result) {
		if (task.getListener() != null) {
			task.getListener().OnComplete(result);
		}
	}

	private void show(View view, String url, Bitmap bitmap, boolean fade) {
		// Drops results for views since given another url; with a null view the load still fills
		// the caches.
		if (view == null || !url.equals(lastUrl.get(view))) {
			return;
		}
		Drawable d = new BitmapDrawable(ctx.getResources(), bitmap);
		if (fade) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(0), d });
			td.startTransition(FADE_MS);
			d = td;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	private Bitmap fetch(String url, String key, ImageFetchTask.CachePolicy policy) {
		// Disk is used unless the policy is MEM_ONLY or no directory was given; the file name is
		// the MD5 of the store key, not of the url.
		boolean disk = policy != ImageFetchTask.CachePolicy.MEM_ONLY && diskDir != null;
		File file = disk ? new File(diskDir, md5(key)) : null;
		try {
			if (file != null && file.isFile()) {
				Bitmap b = BitmapFactory.decodeFile(file.getPath());
				if (b != null) {
					return b;
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				if (conn.getResponseCode() >= 400) {
					return null;
				}
				InputStream in = conn.getInputStream();
				if (file == null) {
					Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					return b;
				}
				diskDir.mkdirs();
				// The body goes to a .tmp file and is renamed into place only after the copy
				// finishes, so a failed download leaves no partial file under the final name.
				File tmp = new File(diskDir, file.getName() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				tmp.renameTo(file);
				return BitmapFactory.decodeFile(file.getPath());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any exception, network or file, yields null, which loadImage reports as -1.
			return null;
		}
	}

	/** 清除内存缓存并删除磁盘缓存中的文件 */
	public void clearCache() {
		memCache.evictAll();
		if (diskDir != null && diskDir.isDirectory()) {
			File[] files = diskDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
