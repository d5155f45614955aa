package cn.melsadex.dlna;

import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

/** Sets the app's icon font on views that show icon glyphs. */
public class IconFont {

	public static void applyTo(TextView view) {
		Icon.applyTypeface(view);
	}
}
