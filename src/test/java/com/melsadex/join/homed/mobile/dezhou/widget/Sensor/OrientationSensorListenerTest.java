/*
 * Feeds OrientationSensorListener a series of accelerometer readings and records which of the four
 * orientation callbacks fire. A repeated orientation must be reported only once, and a reading
 * with gravity along z must report nothing.
 */
package com.melsadex.join.homed.mobile.dezhou.widget.Sensor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorListenerTest {

    @Test
    public void gravityGivesTheOrientationOnceEachTimeItChanges() {
        final List<String> heard = new ArrayList<String>();
        OrientationSensorListener listener = new OrientationSensorListener(new ChangeOrintationLisenner() {
            public void on_PORTRAIT() { heard.add("portrait"); }
            public void on_LANDSCAPE() { heard.add("landscape"); }
            public void on_REVERSE_PORTRAITE() { heard.add("reverse portrait"); }
            public void on_REVERSE_LANDSCAPE() { heard.add("reverse landscape"); }
        });
        // Six readings must yield four callbacks, in reading order: +y is portrait, +x landscape,
        // -x reverse landscape and -y reverse portrait. The near-landscape reading adds nothing
        // because the orientation has not changed.
        float[][] gravity = {
                { 0, 9.8f, 0 },   // upright
                { 9.8f, 0, 0 },   // turned left: landscape
                { 9.6f, 1f, 0 },  // still landscape
                { 0, 0, 9.8f },   // lying flat: ignored
                { -9.8f, 0, 0 },  // turned right
                { 0, -9.8f, 0 },  // upside down
        };
        for (float[] g : gravity) {
            listener.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(g).build());
        }
        assertEquals("[portrait, landscape, reverse landscape, reverse portrait]", heard.toString());
    }
}
