package cn.melsadex.dlna;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a picture of a media server (a PlayEntry of the Intent) from its URL. */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayEntry entry = PlayEntry.fromIntent(getIntent());
		if (entry.title != null)
			setTitle(entry.title);
		WebView view = new WebView(this);
		setContentView(view);
		view.loadUrl(entry.uri);
	}
}
