/*
 * Each doGetBitmap call starts its own thread, opens the address with 15-second connect and read
 * timeouts and decodes the stream; exactly one of onSuccess or onError then runs for that call.
 */
package com.melsadex.join.homed.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载一张图片, 结果在主线程交给回调。
 */
public class GetBitmapResControl {

	public interface Callback<T> {
		void onSuccess(T obj);

		void onError(String e);
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	public GetBitmapResControl(Context context) {
	}

	public void doGetBitmap(final String url, final Callback<Bitmap> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// decodeStream returns null, without throwing, for data it cannot decode, so
					// this case gets its own message, apart from a network failure.
					if (bitmap == null) {
						error = "图片读取失败";
					}
				} catch (Exception e) {
					error = "图片下载失败";
				}
				// Copied into final locals so the posted Runnable can capture them.
				final Bitmap result = bitmap;
				final String message = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (message == null) {
							callback.onSuccess(result);
						} else {
							callback.onError(message);
						}
					}
				});
			}
		}).start();
	}
}
