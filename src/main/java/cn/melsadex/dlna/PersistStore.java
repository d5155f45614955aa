package cn.melsadex.dlna;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the DLNA screens, kept in SharedPreferences. */
public class PersistStore {

	public enum BoolSetting {
		/** When set, leaving the DLNA screen stops UPnPService. */
		DISABLE_AUTO_START;

		public boolean getSetting(Context ctx) {
			return prefs(ctx).getBoolean(name(), false);
		}

		public void toggleSetting(Context ctx) {
			prefs(ctx).edit().putBoolean(name(), !getSetting(ctx)).commit();
		}
	}

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("dlna", Context.MODE_PRIVATE);
	}
}
