/*
 * Runs SplashActivity after StandIn.start(), waits until the application holds a type tree, then
 * checks the guest login saved in the homed preferences, the loaded types, that MainActivity
 * starts next and which tab it selects.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import backend.StandIn;

import com.melsadex.join.homed.mobile.dezhou.widget.IconTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theSplashLogsInAGuestLoadsTheTypesAndOpensTheLiveTab() {
        StandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting on MobileApplication.sApp.root keeps the checks below from reading the types
        // before they have loaded.
        StandIn.await(() -> MobileApplication.sApp.root != null);

        SharedPreferences homed = splash.getSharedPreferences("homed", 0);
        // After the guest login, homed holds login -1 and a username that begins with guest_.
        assertEquals(-1, homed.getInt("login", 0));
        assertTrue(homed.getString("username", "").startsWith("guest_"));
        assertEquals("热播", MobileApplication.getTypeChildren(Config.TYPE_VOD).getChildren().get(0).getName());
        // The loaded tree has no entry for TYPE_APPLICATION.
        assertNull(MobileApplication.getTypeChildren(Config.TYPE_APPLICATION));

        // Runs the main looper 3 seconds ahead so the splash's delayed start of MainActivity takes
        // place.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        IconTextView live = (IconTextView) main.findViewById(R.id.titlebar_textview3);
        assertTrue(live.isSelected());
        // The selected tab shows the third entry of portal_categories.
        assertEquals(main.getResources().getStringArray(R.array.portal_categories)[2], live.getText().toString());
    }
}
