package cn.melsadex.dlna;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;

/**
 * Media times as UPnP AV writes them (H:MM:SS, optionally with a fraction), in whole seconds, and
 * device URLs made absolute.
 */
public class Util {
	private static final Pattern MEDIA_TIME = Pattern
			.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+(/\\d+)?)?");

	/** 3725 gives "1:02:05". */
	public static String formatMediaTime(int seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600,
				seconds / 60 % 60, seconds % 60);
	}

	/** Whole seconds of an H:MM:SS time, or -1 when the text is not one (e.g. NOT_IMPLEMENTED). */
	public static int parseMediaTime(String time) {
		Matcher m = time == null ? null : MEDIA_TIME.matcher(time.trim());
		if (m == null || !m.matches())
			return -1;
		int min = Integer.parseInt(m.group(2)), sec = Integer.parseInt(m.group(3));
		if (min > 59 || sec > 59)
			return -1;
		return Integer.parseInt(m.group(1)) * 3600 + min * 60 + sec;
	}

	/**
	 * A URL of the device's description (such as an icon's) resolved against its URLBase, or
	 * against the location the description came from when it gives none.
	 */
	public static String getAbsoluteURL(Device device, String url) {
		String base = device.getURLBase();
		try {
			return new URL(new URL(base != null && base.length() > 0 ? base
					: device.getLocation()), url).toString();
		} catch (Exception e) {
			return url;
		}
	}
}
