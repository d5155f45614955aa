/*
 * Starts StandIn, calls UpdateHelper.checkForUpdate with the application context, and passes
 * UpdateHelper::getResult to StandIn.await before asserting. After that, the static prop must name
 * a file ending in .apk under the key app.file.
 */
package com.melsadex.join.homed.mobile.dezhou.update;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Test
    public void aHigherVersionOnTheUpdateHostIsFound() {
        StandIn.start();
        Context ctx = RuntimeEnvironment.getApplication();
        UpdateHelper.checkForUpdate(ctx);
        StandIn.await(UpdateHelper::getResult);
        assertTrue(UpdateHelper.prop.getProperty("app.file").endsWith(".apk"));
    }
}
