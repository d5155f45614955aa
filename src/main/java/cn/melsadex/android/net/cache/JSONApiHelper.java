/*
 * Fetches a URL's text body on a four-thread pool and hands the body, or null, to a listener on
 * the main thread, with an optional per-URL file under the app cache's json directory. The pool
 * decides between cache and network by CallbackType. The main thread then lets the global proxy
 * see the body, writes the cache file when allowed and finally calls the listener, in that order.
 * The cache is read only from the pool and written only from the main thread.
 */
package cn.melsadex.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用服务器的接口, 按 CallbackType 使用缓存, 结果以文本在主线程交给监听者, 失败时为 null。
 * 每个结果先交给全局的 ResponseProxy。
 */
public class JSONApiHelper {

	public enum CallbackType {
		/** 只从服务器取 */
		NoCache,
		/** 强制从服务器取数据, 并保存一份 */
		ForceUpdate,
		/** 有缓存时用缓存, 否则从服务器取并保存 */
		CacheFirst
	}

	public interface StringResponseListener {
		void onResponse(String content);
	}

	public static abstract class ResponseProxy {
		/**
		 * Sees every response first, cached ones too. Returning true marks it handled: it is then
		 * not stored in the cache. The listener still gets it.
		 */
		public boolean handleResponse(String response, boolean isCache) {
			return false;
		}
	}

	public static AsyncHttpClient mClient = new AsyncHttpClient();

	private static ResponseProxy sProxy;
	private static final ExecutorService sPool = Executors.newFixedThreadPool(4);
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	public static void setGlobalResponseProxy(ResponseProxy proxy) {
		sProxy = proxy;
	}

	public static void callJSONAPI(Context ctx, final CallbackType type, String url, RequestParams params,
			final StringResponseListener listener) {
		final String fullUrl = RequestParams.getUrlWithQueryString(url, params);
		final File cacheDir = new File(ctx.getApplicationContext().getCacheDir(), "json");
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				boolean isCache = false;
				// The file name is the MD5 of the full URL including its query, so the same path
				// with different parameters gets separate entries.
				File file = new File(cacheDir, key(fullUrl));
				// Only CacheFirst reads the disk; ForceUpdate and NoCache always go to the
				// network.
				if (type == CallbackType.CacheFirst) {
					body = read(file);
					isCache = body != null;
				}
				if (body == null) {
					body = fetch(fullUrl);
				}
				final String content = body;
				final boolean fromCache = isCache;
				sMain.post(new Runnable() {
					@Override
					public void run() {
						boolean handled = content != null && sProxy != null
								&& sProxy.handleResponse(content, fromCache);
						// Stores only a network body that the proxy did not claim, for ForceUpdate
						// or CacheFirst; a cache hit is never rewritten.
						if (content != null && !fromCache && !handled && type != CallbackType.NoCache) {
							write(file, content);
						}
						if (listener != null) {
							listener.onResponse(content);
						}
					}
				});
			}
		});
	}

	/** Blocking form for background threads: the body, or null on failure. */
	public static String syncCallJSONAPI(Context ctx, String url, RequestParams params) {
		String body = fetch(RequestParams.getUrlWithQueryString(url, params));
		if (body != null && sProxy != null) {
			sProxy.handleResponse(body, false);
		}
		return body;
	}

	private static String fetch(String url) {
		try {
			// Any failure, including a status of 400 or more that execute turns into an
			// IOException, becomes null.
			return AsyncHttpClient.execute(url, null, null);
		} catch (Exception e) {
			return null;
		}
	}

	private static String key(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x left-pads with zeros, so a digest whose first byte is 00 still gives 32 hex
			// digits instead of losing the leading two.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode());
		}
	}

	/**
	 * static synchronized: read and write share the class lock, so a pool thread never reads a
	 * file while the main thread is writing it.
	 */
	private static synchronized String read(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] b = new byte[(int) file.length()];
			int off = 0;
			// A single read may return fewer bytes than asked, so it loops until the buffer is
			// full or the stream ends early; only the bytes read are decoded.
			while (off < b.length) {
				int n = in.read(b, off, b.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			in.close();
			return new String(b, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static synchronized void write(File file, String content) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// Removes a partial file so a later CacheFirst read does not return a truncated body.
			file.delete();
		}
	}
}
