/*
 * Runs HTTP requests with HttpURLConnection: get and post queue the work on a four-thread pool,
 * execute does the blocking request, and the outcome is posted to the handler on the main thread.
 * execute sends a POST only when an entity is given and decodes the body as UTF-8.
 */
package cn.melsadex.android.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 客户端: 请求在后台线程执行, 结果交回主线程的 AsyncHttpResponseHandler。
 */
public class AsyncHttpClient {
	private static final int TIMEOUT = 15000;
	private static final ExecutorService sPool = Executors.newFixedThreadPool(4);
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(RequestParams.getUrlWithQueryString(url, params), null, null, handler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler handler) {
		send(url, entity, contentType, handler);
	}

	private void send(final String url, final HttpEntity entity, final String contentType,
			final AsyncHttpResponseHandler handler) {
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					body = execute(url, entity, contentType);
				} catch (Throwable e) {
					// Catches Throwable so any failure reaches onFailure; content is then always
					// null, since body is set only when execute returns.
					error = e;
				}
				final String content = body;
				final Throwable failure = error;
				sMain.post(new Runnable() {
					@Override
					public void run() {
						// A null handler makes the request fire-and-forget.
						if (handler == null) {
							return;
						}
						if (failure == null) {
							handler.onSuccess(content);
						} else {
							handler.onFailure(failure, content);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs one request on the calling thread and returns the body; a status of 400 or more
	 * throws. The url's non-ASCII characters are sent percent-encoded as UTF-8.
	 */
	public static String execute(String url, HttpEntity entity, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeNonAscii(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				// The message carries the url as given, before percent-encoding.
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs after success and after any exception, so the connection is released either
			// way.
			conn.disconnect();
		}
	}

	private static String encodeNonAscii(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Every byte of a UTF-8 multi-byte sequence is 0x80 or above, which is negative as a
			// Java byte; ASCII bytes pass through. E.g. "é" is C3 A9 and becomes "%C3%A9".
			if (b < 0) {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}
}
