/*
 * Loads poster images through SharedImageFetcher into ImageViews. It checks the fade-in on the
 * first load and that the file lands in the disk cache. It also checks that the latest request for
 * a view wins, and that clearing the cache empties its folder.
 */
package cn.melsadex.android.net.imgcache;

import static backend.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import backend.StandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedImageFetcherTest {

    @Test
    public void anImageLoadsIntoItsViewThroughTheDiskCacheAndALaterUrlWins() {
        StandIn.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // With transitions on, the first network load arrives as a TransitionDrawable.
        BaseImageFetchTask.enableTransition = true;
        ImageView view = new ImageView(ctx);
        SharedImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(ctx);

        fetcher.loadImage("http://slave.homed.example:13160/poster/a.png", view);
        await(() -> view.getDrawable() != null);
        assertEquals(TransitionDrawable.class, view.getDrawable().getClass());
        // One image fetched gives exactly one file in the disk cache.
        assertEquals(1, SharedImageFetcher.getDiskCacheDir(ctx).listFiles().length);

        ImageView other = new ImageView(ctx);
        final boolean[] bDone = { false };
        BaseImageFetchTask b = fetcher.getBaseTask("http://slave.homed.example:13160/poster/b.png");
        b.setListener(result -> bDone[0] = true);
        // Three requests go to the same view: b.png, then an empty URL, then a.png, which is
        // already fetched. a.png is what the view shows, as a plain BitmapDrawable, and it stays
        // there after b finishes.
        fetcher.loadImage(b, other);
        fetcher.loadImage("", other);
        fetcher.loadImage("http://slave.homed.example:13160/poster/a.png", other);
        await(() -> other.getDrawable() != null);
        assertEquals(BitmapDrawable.class, other.getDrawable().getClass());
        await(() -> bDone[0]);
        assertEquals(BitmapDrawable.class, other.getDrawable().getClass());

        SharedImageFetcher.clearDiskCache(ctx);
        File[] left = SharedImageFetcher.getDiskCacheDir(ctx).listFiles();
        // The folder itself may be gone after clearing, and then listFiles gives null.
        assertEquals(0, left == null ? 0 : left.length);
        ImageView none = new ImageView(ctx);
        // A null URL leaves the view with no drawable.
        fetcher.loadImage((String) null, none);
        assertNull(none.getDrawable());
    }
}
