/*
 * Tests of ImageLoader. The first checks the sample-size calculation, fed only the dimensions in
 * BitmapFactory.Options. The second checks that a reused ImageView keeps the image last asked for,
 * even when an earlier load finishes after it.
 */
package mx.cydeno.stickers.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Only outWidth and outHeight are filled in, as a bounds-only decode would leave them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void sampleSizeKeepsTheImageAtLeastAsLargeAsAsked() {
        // A sample of 4 turns 4096 into exactly 1024. For 4096×3000 a sample of 4 would bring 3000
        // down to 750, below 1024, so 2 is expected. For 1000×500, a sample of 2 would give 250 <
        // 300, so 1 is expected, and a smaller image also keeps 1.
        assertEquals(4, sampleSize(4096, 4096, 1024, 1024));
        assertEquals(2, sampleSize(4096, 3000, 1024, 1024));
        assertEquals(1, sampleSize(1000, 500, 300, 300));
        assertEquals(1, sampleSize(100, 100, 200, 200));
    }

    @Test
    public void recycledCellShowsOnlyTheImageItWaitsFor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CountDownLatch release = new CountDownLatch(1);
        // processBitmap is overridden so that "old" blocks until the latch is released. Each key
        // gets a bitmap of its own width, 1 for "old" and 2 for "new", so the two can be told
        // apart.
        ImageLoader loader = new ImageLoader(activity, ImageCache.findOrCreateCache(activity), R.drawable.empty_photo) {
            @Override
            public Bitmap processBitmap(Context context, Object data) {
                if (data.equals("old")) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                return Bitmap.createBitmap(data.equals("old") ? 1 : 2, 1, Bitmap.Config.ARGB_8888);
            }
        };
        ImageView other = new ImageView(activity);
        loader.loadBitmap("new", other);
        // Loading "new" first puts it in the cache, so the later reuse of the cell is served at
        // once.
        TestHost.waitFor("the new image", () -> other.getDrawable() instanceof BitmapDrawable);

        ImageView cell = new ImageView(activity);
        loader.loadBitmap("old", cell);
        // the cell is recycled for an image in the cache, which shows at once
        loader.loadBitmap("new", cell);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertSame(((BitmapDrawable) other.getDrawable()).getBitmap(), shown);

        // Releasing the latch lets the blocked "old" load finish. The test then polls with fresh
        // probe views until "old" comes from the cache, which shows that the load is done.
        release.countDown();
        TestHost.waitFor("the old image in the cache", () -> {
            ImageView probe = new ImageView(activity);
            loader.loadBitmap("old", probe);
            return probe.getDrawable() instanceof BitmapDrawable;
        });
        // The cell must still show "new": the late "old" result must not replace the image the
        // view is now waiting for.
        assertSame(shown, ((BitmapDrawable) cell.getDrawable()).getBitmap());
    }
}
