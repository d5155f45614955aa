/*
 * Drives ShakeDetector with accelerometer events sent through the shadow SensorManager and counts
 * in shakes how often its callback fires, before and after stop.
 */
package cn.melsadex.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    int shakes;
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * Sends one reading with force x on the x axis, 0 on y and 9.8 on z; the time in milliseconds
     * is multiplied by 1,000,000 because SensorEvent timestamps are in nanoseconds.
     */
    void reading(float x, long ms) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { x, 0, 9.8f }).setTimestamp(ms * 1000000L).build());
    }

    @Test
    public void threeHardReadingsWithinHalfASecondAreOneShakeWhileStarted() {
        // The accelerometer is added to the shadow manager before start, so start runs with the
        // sensor already present.
        shadowOf(sensors).addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector(() -> shakes++);
        detector.start(sensors);
        reading(20, 0);
        // The 2 at 100 ms is a weak reading between strong ones; the strong readings at 0, 200 and
        // 300 ms still give exactly one shake.
        reading(2, 100);
        reading(20, 200);
        reading(20, 300);
        assertEquals(1, shakes);
        // A fourth strong reading at 400 ms and two more at 1000 and 1600 ms must not add a second
        // shake.
        reading(20, 400);
        reading(20, 1000);
        reading(20, 1600);
        assertEquals(1, shakes);
        detector.stop();
        // After stop, three strong readings within 2 ms no longer reach the callback, so the count
        // stays 1.
        for (int i = 0; i < 3; i++)
            reading(20, 2000 + i);
        assertEquals(1, shakes);
    }
}
