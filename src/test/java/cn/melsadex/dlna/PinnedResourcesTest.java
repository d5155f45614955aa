/*
 * Checks in one Robolectric test that resource ids from several R classes resolve in this
 * application: a layout inflates with its SeekBar, a drawable and a style keep their entry names,
 * and app_name from two other packages' R classes gives the same text.
 */
package cn.melsadex.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void givenIdsOfOtherPackagesResolveToTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.dlna_activity_main, null);
        assertTrue(root.findViewById(R.id.control_seek) instanceof SeekBar);
        assertEquals("dlna_sl_pause", app.getResources().getResourceEntryName(R.drawable.dlna_sl_pause));
        // Only equality is checked: both ids must resolve to strings with the same text, whatever
        // that text is.
        assertEquals(app.getString(com.melsadex.join.homed.mobile.dezhou.R.string.app_name),
                app.getString(com.melsadex.join.homed.media.R.string.app_name));
        assertEquals("AppTheme", app.getResources().getResourceEntryName(
                com.melsadex.join.vod.protocollib.R.style.AppTheme));
    }
}
