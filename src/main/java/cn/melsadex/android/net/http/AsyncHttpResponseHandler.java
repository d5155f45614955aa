/*
 * Both callbacks do nothing, so subclasses override only what they need.
 */
package cn.melsadex.android.net.http;

/**
 * 异步请求的回调, 在主线程上调用。
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
