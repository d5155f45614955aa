/*
 * Checks the three cubic curves with start 10, change 90 and duration 2: each runs from 10 at time
 * 0 to 100 at time 2.
 */
package cn.melsadex.image.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubicTest {

    @Test
    public void curvesRunFromStartByTheChangeAndMeetHalfwayInTheMiddle() {
        Easing e = new Cubic();
        assertEquals(10, e.easeIn(0, 10, 90, 2), 1e-9);
        assertEquals(100, e.easeIn(2, 10, 90, 2), 1e-9);
        // Halfway, ease-in adds (1/2)^3 = 1/8 of the change, 10 + 11.25.
        assertEquals(10 + 90 / 8.0, e.easeIn(1, 10, 90, 2), 1e-9);
        assertEquals(10, e.easeOut(0, 10, 90, 2), 1e-9);
        assertEquals(100, e.easeOut(2, 10, 90, 2), 1e-9);
        // Ease-out mirrors ease-in: 1 - 1/8 = 7/8 of the change at the halfway point.
        assertEquals(10 + 90 * 7 / 8.0, e.easeOut(1, 10, 90, 2), 1e-9);
        assertEquals(10, e.easeInOut(0, 10, 90, 2), 1e-9);
        // Ease-in-out meets at half the change in the middle, 10 + 45 = 55.
        assertEquals(55, e.easeInOut(1, 10, 90, 2), 1e-9);
        assertEquals(100, e.easeInOut(2, 10, 90, 2), 1e-9);
    }
}
