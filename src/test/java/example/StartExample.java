/*
 * Resolves the app's launcher activity from the manifest and starts it with a launcher intent. It
 * then waits for that activity to start another one, starts the second activity itself, and prints
 * the visible texts of its window. Between steps the main looper is idled in 100 ms slices with
 * real sleeps in between, which gives background threads time to post their results. The picture
 * step runs only when Robolectric's graphics mode is NATIVE.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandIn;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher would (README: the start command): the backend stand-in, the
 * manifest's launcher activity, the splash's hand-over; then prints what the main screen shows and,
 * with native graphics (x86), saves a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandIn.start();
        // Limiting the intent to the app's own package means queryIntentActivities returns only
        // its launcher entries, of which the first is used.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(splashClass,
                launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup();
        System.out.println("started " + name);

        Intent next = null;
        // Up to 100 rounds of 100 ms looper idling plus a 50 ms sleep, stopping at the first
        // activity the first one starts.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        System.out.println("splash hands over to " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The second activity is started with the intent the first one issued, so it receives
        // everything put on that intent.
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        // A fixed 40 rounds, about 6 s in all, let the main screen load before its texts are read.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("the main screen shows:");
        print(root);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            int w = main.getResources().getDisplayMetrics().widthPixels;
            int h = main.getResources().getDisplayMetrics().heightPixels;
            // Measure and layout are done by hand at the display size so that draw has bounds. The
            // PNG path is relative to the working directory.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/main-screen.png");
        }
    }

    /**
     * Walks the view tree depth first and skips any view that is not shown, together with its
     * whole subtree. It prints the text of each TextView that is not blank, trimmed and joined
     * onto one line.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
