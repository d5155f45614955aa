/*
 * Keeps query parameters in insertion order and form-encodes them as UTF-8 into a query string
 * that getUrlWithQueryString appends to a URL.
 */
package cn.melsadex.android.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 按加入的顺序编码成 URL 查询串。
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null keys or values are dropped; a repeated key replaces its value but keeps its first
		// position.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The url with these parameters added to its query. */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params == null) {
			return url;
		}
		String query = params.getParamString();
		if (query.length() == 0) {
			return url;
		}
		// Adds with & when the url already has a query; e.g. "/s?p=1" plus q="a b" gives
		// "/s?p=1&q=a+b".
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
