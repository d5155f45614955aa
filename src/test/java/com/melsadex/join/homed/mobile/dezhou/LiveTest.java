package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.media.EpgActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/** Logs in over the account API and keeps the answer in the prefs as LoginActivity does. */
	static void login(String user, String pwd) throws Exception {
		StandIn.start();
		String url = "http://access.cable.example:12690/account/login?deviceno=live-test&devicetype=3&accounttype=2"
				+ "&isforce=1&account=" + user + "&pwd=" + OperationUtils.getMD5(pwd);
		JsonObject o;
		try (InputStream in = new URL(url).openStream()) {
			o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("homed", 0);
		p.edit().putInt("login", 1).putString("username", user).putString("userid", o.get("user_id").getAsString())
				.putInt("homeid", o.get("home_id").getAsInt()).putInt("deviceid", o.get("device_id").getAsInt())
				.putString("access_token", o.get("access_token").getAsString())
				.putInt("is_super_user", o.get("is_super_user").getAsInt()).commit();
		Config.init(RuntimeEnvironment.getApplication(), p);
	}

	/** The first shown list under the view whose rows are loaded. */
	static ListView loadedList(View v) {
		if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 1) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = loadedList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	static ListView awaitList(Activity a, View under) {
		View root = a.getWindow().getDecorView();
		StandIn.await(() -> {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			return loadedList(under) != null;
		});
		return loadedList(under);
	}

	@Test
	public void theChannelTabListsChannelsWithTheProgrammeNowOnAndARowPlaysIt() throws Exception {
		login("zhangsan", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.channel_pager);
		StandIn.await(() -> pager.getAdapter() != null);
		assertEquals("央视", pager.getAdapter().getPageTitle(0));
		assertEquals("卫视", pager.getAdapter().getPageTitle(1));
		assertEquals("本地", pager.getAdapter().getPageTitle(2));

		ListView list = awaitList(main, pager);
		View row = list.getChildAt(0);
		assertEquals("综合频道", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
		String now = ((TextView) row.findViewById(R.id.channel_play)).getText().toString();
		assertTrue(now, now.matches(".*(新闻|剧场|重播|百科|电影)"));

		row.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoView_TV.class.getName(), play.getComponent().getClassName());
		assertEquals("4200001", play.getStringExtra("channelid"));
		assertEquals(1, play.getIntExtra("type", 0));

		row.findViewById(R.id.channel_imageview).performClick();
		Intent epg = shadowOf(main).getNextStartedActivity();
		assertEquals(EpgActivity.class.getName(), epg.getComponent().getClassName());
		assertEquals(0, epg.getIntExtra("type", -1));
		assertEquals("综合频道", epg.getStringExtra("channel_name"));
	}
}
