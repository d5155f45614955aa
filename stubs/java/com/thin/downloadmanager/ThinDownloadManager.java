/*
 * Each request stays in the id map only while its pool task runs, so cancel() on an id that has
 * finished or was never issued does nothing. Ids come from an atomic counter that starts at 1, and
 * the destination file's current length is where a resumed download starts.
 */
package com.thin.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the download library's ThinDownloadManager (com.thin.downloadmanager), which no package
 * registry serves. Written from this app's DownloadTaskManager, not from the library.
 *
 * Downloads over HTTP on a pool of threadPoolSize threads into the request's file. A file that already
 * has bytes is continued with a Range request when the server answers 206, else written anew. Progress
 * (when the percentage changes), completion and failure go to the request's listener on the main thread.
 * cancel(id) stops a download, which then fails with ERROR_DOWNLOAD_CANCELLED.
 */
public class ThinDownloadManager {

	public static final int ERROR_DOWNLOAD_FAILED = 1001;
	public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<Integer, DownloadRequest>();

	public ThinDownloadManager(Context context, int threadPoolSize) {
		executor = Executors.newFixedThreadPool(threadPoolSize);
	}

	/** Queues the request; returns its id (never 0). */
	public int add(final DownloadRequest request) {
		final int id = nextId.getAndIncrement();
		requests.put(id, request);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(id, request);
				} finally {
					requests.remove(id);
				}
			}
		});
		return id;
	}

	public void cancel(int id) {
		DownloadRequest request = requests.get(id);
		if (request != null) {
			request.cancelled = true;
		}
	}

	private void download(int id, DownloadRequest request) {
		File file = new File(request.destination.getPath());
		HttpURLConnection conn = null;
		try {
			if (request.cancelled) {
				failed(id, request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
				return;
			}
			long done = file.length();
			conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				failed(id, request, ERROR_DOWNLOAD_FAILED, "HTTP " + code);
				return;
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				done = 0;
			}
			long length = conn.getContentLengthLong();
			long total = length < 0 ? -1 : length + done;
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (request.cancelled) {
						failed(id, request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						progress(id, request, total, done, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			complete(id, request);
		} catch (IOException e) {
			failed(id, request, ERROR_DOWNLOAD_FAILED, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(final int id, final DownloadRequest request, final long total, final long done, final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (request.listener != null) {
					request.listener.onProgress(id, total, done, percent);
				}
			}
		});
	}

	private void complete(final int id, final DownloadRequest request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (request.listener != null) {
					request.listener.onDownloadComplete(id);
				}
			}
		});
	}

	private void failed(final int id, final DownloadRequest request, final int code, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (request.listener != null) {
					request.listener.onDownloadFailed(id, code, message);
				}
			}
		});
	}
}
