/*
 * Robolectric tests for the sticker playground. setUp writes a one-colour JPEG to the temp photo
 * file and starts the activity with that path as both the data and the original-photo extra, plus
 * a frame asset path. The helpers collect Sticker views from the canvas, add a sticker by clicking
 * a grid item and waiting for it, and send touch events straight to a sticker. The tests move and
 * erase stickers and check the image composed for the effects screen. They also check that size,
 * scale, rotation and margin survive recreation.
 */
package mx.cydeno.stickers.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.util.PhotoFileUtils;
import mx.cydeno.stickers.widget.Sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPlaygroundActivityTest {
    /**
     * Tests and helpers always read the current activity through mController.get(), so they keep
     * working after recreate.
     */
    private ActivityController<PhotoPlaygroundActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        File photo = PhotoFileUtils.getTempPhotoFile();
        TestHost.writeImage(photo, 400, Color.rgb(70, 130, 180), Bitmap.CompressFormat.JPEG);
        Intent intent = new Intent()
                .setData(Uri.parse(photo.getAbsolutePath()))
                .putExtra(AbstractPlaygroundActivity.EXTRA_ORIGINAL_PHOTO_PATH, photo.getAbsolutePath())
                .putExtra(PhotoPlaygroundActivity.EXTRA_FRAME_PHOTO_PATH, "frames/1_verde.png");
        mController = Robolectric.buildActivity(PhotoPlaygroundActivity.class, intent).setup();
    }

    /**
     * Keeps only the Sticker children, in child order. The recreation test relies on that order to
     * pair old and rebuilt stickers.
     */
    private List<Sticker> stickers() {
        ViewGroup canvas = (ViewGroup) mController.get().findViewById(R.id.canvas);
        List<Sticker> stickers = new ArrayList<Sticker>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof Sticker) {
                stickers.add((Sticker) canvas.getChildAt(i));
            }
        }
        return stickers;
    }

    private Sticker addSticker(int position) {
        // Stickers appear asynchronously. Reading the count before the click means the new sticker
        // is known to sit at index count once it shows up.
        final int count = stickers().size();
        GridView grid = (GridView) mController.get().findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        TestHost.waitFor("the sticker", () -> stickers().size() == count + 1);
        return stickers().get(count);
    }

    /**
     * Sends a single event whose down time equals its event time, with coordinates relative to the
     * sticker view.
     */
    private static void touch(Sticker sticker, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A tap selects the sticker, which brings up the erase button that the click then uses.
     */
    private void erase(Sticker sticker) {
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        mController.get().findViewById(R.id.erase_button).performClick();
    }

    @Test
    public void stickerIsAddedMovedAndErasedThenNextSavesTheComposedImage() {
        PhotoPlaygroundActivity activity = mController.get();
        Sticker sticker = addSticker(0);
        assertEquals(160, sticker.getLayoutParams().width);

        touch(sticker, MotionEvent.ACTION_DOWN, 20, 20);
        // Touching a sticker selects it and adds the erase button to the layout.
        assertNotNull(activity.findViewById(R.id.erase_button));
        // Moving from (20, 20) to (70, 50) shifts the sticker by (50, 30). Starting from zero
        // margins, that gives leftMargin 50 and topMargin 30.
        touch(sticker, MotionEvent.ACTION_MOVE, 70, 50);
        touch(sticker, MotionEvent.ACTION_UP, 70, 50);
        RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        assertEquals(50, moved.leftMargin);
        assertEquals(30, moved.topMargin);

        activity.findViewById(R.id.erase_button).performClick();
        assertTrue(stickers().isEmpty());
        // Erasing the last sticker also takes the erase button out of the view tree, so
        // findViewById returns null.
        assertNull(activity.findViewById(R.id.erase_button));

        addSticker(1);
        // Next writes the composed playground to the crop-stickers temp file and then starts the
        // effects screen, so the test waits for that start.
        shadowOf(activity).clickMenuItem(R.id.menu_item_next);
        TestHost.waitFor("the effects screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectsPlaygroundActivity.class.getName(), effects.getComponent().getClassName());
        File composed = new File(effects.getData().getPath());
        assertEquals(PhotoFileUtils.getCropStickersTempFilePath(), composed);
        Bitmap saved = BitmapFactory.decodeFile(composed.getPath());
        View playground = activity.findViewById(R.id.layout_playground);
        // The saved bitmap must have exactly the on-screen playground size, and that size must be
        // square.
        assertEquals(playground.getWidth(), saved.getWidth());
        assertEquals(playground.getHeight(), saved.getHeight());
        assertEquals("the composed image is square", saved.getWidth(), saved.getHeight());
    }

    @Test
    public void stickersComeBackInPlaceAfterRecreation() {
        GridView grid = (GridView) mController.get().findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        // Both clicks happen before the first sticker is built, which checks that each sticker
        // still gets its own id.
        grid.performItemClick(null, 1, 1); // picked before the first one is shown
        TestHost.waitFor("both stickers", () -> stickers().size() == 2);
        Sticker first = stickers().get(0);
        assertNotEquals("two quick picks get their own ids", first.getId(), stickers().get(1).getId());
        erase(first);
        Sticker third = addSticker(2);
        List<Sticker> before = stickers();
        // A HashSet of two equal ids would have size 1, so size 2 proves the remaining sticker and
        // the new one have distinct ids.
        assertEquals("each sticker has its own id", 2, new HashSet<Integer>(List.of(before.get(0).getId(), before.get(1).getId())).size());
        // Non-default scale, rotation and left margin give the restore something to bring back.
        third.scale(0.75f);
        third.updateRotation(30f, 64f, 48f);
        ((RelativeLayout.LayoutParams) third.getLayoutParams()).leftMargin = 40;

        mController.recreate();
        // Stickers are rebuilt asynchronously after recreate, so the test waits for both before
        // comparing.
        TestHost.waitFor("the rebuilt stickers", () -> stickers().size() == 2);

        List<Sticker> after = stickers();
        // Pairs stickers by canvas order. Drawable size, scale and rotation (within 0.001), width
        // and left margin must all match.
        for (int i = 0; i < 2; i++) {
            Sticker old = before.get(i);
            Sticker rebuilt = after.get(i);
            assertEquals(old.getDrawable().getIntrinsicWidth(), rebuilt.getDrawable().getIntrinsicWidth());
            assertEquals(old.getDrawable().getIntrinsicHeight(), rebuilt.getDrawable().getIntrinsicHeight());
            assertEquals(old.getScaleFactor(), rebuilt.getScaleFactor(), 0.001f);
            assertEquals(old.getRotation(), rebuilt.getRotation(), 0.001f);
            assertEquals(old.getLayoutParams().width, rebuilt.getLayoutParams().width);
            assertEquals(((RelativeLayout.LayoutParams) old.getLayoutParams()).leftMargin,
                    ((RelativeLayout.LayoutParams) rebuilt.getLayoutParams()).leftMargin);
        }
    }
}
