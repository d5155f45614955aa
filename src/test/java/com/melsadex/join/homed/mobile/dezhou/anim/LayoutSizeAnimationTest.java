/*
 * Drives a LayoutSizeAnimation by hand through getTransformation on a standalone View. It checks
 * that the animation writes the interpolated height into the view's layout params and leaves the
 * width as given. It also checks that resumeSize puts the starting height back.
 */
package com.melsadex.join.homed.mobile.dezhou.anim;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutSizeAnimationTest {

    @Test
    public void aRowCollapsesToZeroHeightAndResumeSizeRestoresItForReuse() {
        View row = new View(RuntimeEnvironment.getApplication());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        // The row starts at 120 px and the target height is 0, so halfway through the 50 ms run
        // the height must read 60.
        LayoutSizeAnimation anim = new LayoutSizeAnimation(row, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        anim.setDuration(50);
        anim.initialize(320, 120, 320, 480);
        Transformation t = new Transformation();

        // The first call at 1000 ms fixes the start time, so 1025 is halfway through the duration
        // and 1050 is its end.
        anim.getTransformation(1000, t);
        anim.getTransformation(1025, t);
        assertEquals(60, row.getLayoutParams().height);
        anim.getTransformation(1050, t);
        assertEquals(0, row.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.getLayoutParams().width);

        // After the collapse to zero, resumeSize returns the row to the 120 px it had before the
        // animation, so a reused row is not left invisible.
        anim.resumeSize();
        assertEquals(120, row.getLayoutParams().height);
    }
}
