/*
 * Robolectric tests for the effects screen. Each test starts from a single-colour PNG written to
 * the crop-stickers temp path and passed as the intent data, and waits until the ImageView shows
 * that colour. It then drives the effect grid and the share and done menu items. Reading one pixel
 * tells which image is on screen, because the fill is uniform and a negative changes each channel.
 * The last two tests install an executor that never runs AsyncTasks, which holds saves in flight.
 * They then check how the save worker fragment and its progress dialog behave across a second
 * share and a rebuilt screen.
 */
package mx.cydeno.stickers.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.fragment.worker.SavePhotoWorkerFragment;
import mx.cydeno.stickers.util.PhotoFileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsPlaygroundActivityTest {
    /**
     * Kept so tests can recreate the activity or run its lifecycle by hand. After that, mActivity
     * and mPhoto must be read again, because they still point at the old instance.
     */
    private ActivityController<EffectsPlaygroundActivity> mController;
    private EffectsPlaygroundActivity mActivity;
    private ImageView mPhoto;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        File composed = PhotoFileUtils.getCropStickersTempFilePath();
        // The image has one flat colour, so its pixel at (400, 400), read by shownPixel, stands
        // for the whole picture.
        TestHost.writeImage(composed, 800, Color.rgb(200, 100, 50), Bitmap.CompressFormat.PNG);
        Intent intent = new Intent()
                .setData(Uri.fromFile(composed))
                .putExtra(AbstractPlaygroundActivity.EXTRA_ORIGINAL_PHOTO_PATH, "/photo.jpg");
        mController = Robolectric.buildActivity(EffectsPlaygroundActivity.class, intent).setup();
        mActivity = mController.get();
        mPhoto = (ImageView) mActivity.findViewById(R.id.iv_photo);
        // The image appears asynchronously, so setUp blocks until the original colour is on screen
        // before any test clicks an effect.
        TestHost.waitFor("the composed image", () -> shownPixel() == Color.rgb(200, 100, 50));
    }

    /**
     * Returns 0 while no bitmap is shown, a value none of the awaited opaque colours equals.
     * waitFor therefore keeps polling instead of failing on a missing drawable.
     */
    private int shownPixel() {
        if (!(mPhoto.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) mPhoto.getDrawable()).getBitmap();
        return shown == null ? 0 : shown.getPixel(400, 400);
    }

    @Test
    public void effectIsAppliedAndTheResultShared() {
        GridView effects = (GridView) mActivity.findViewById(R.id.gridView);
        // Position 3 is checked by name first, so the click below is known to pick the negative
        // effect.
        assertEquals(4, effects.getAdapter().getCount());
        TextView name = (TextView) effects.getAdapter().getView(3, null, effects).findViewById(R.id.text1);
        assertEquals("Negativo", name.getText().toString());

        effects.performItemClick(null, 3, 3);
        // A negative maps each channel c to 255 - c, so (200, 100, 50) becomes (55, 155, 205).
        TestHost.waitFor("the negative", () -> shownPixel() == Color.rgb(55, 155, 205));

        // Registering an activity for ACTION_CHOOSER lets the share start the chooser.
        // shareWithNoAppTellsTheUser skips this step and gets the no-app toast instead.
        Intent chooserQuery = new Intent(Intent.ACTION_CHOOSER);
        android.content.pm.ResolveInfo chooser = new android.content.pm.ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(chooserQuery, chooser);
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        // The chooser starts only after an asynchronous step, so the test waits for it rather than
        // reading the next started activity at once.
        TestHost.waitFor("the share chooser", () -> shadowOf(mActivity).peekNextStartedActivity() != null);
        // The chooser intent carries the actual ACTION_SEND intent inside EXTRA_INTENT.
        Intent share = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File saved = PhotoFileUtils.getCropStickersFxTempFilePath();
        // The shared stream must be the effects temp file, and that file must be non-empty, which
        // shows the image was written before sharing.
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved.length() > 0);

        shadowOf(mActivity).clickMenuItem(R.id.menu_item_done);
        Intent main = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Done starts MainActivity as a fresh task that clears the playground screens. The flags
        // are compared exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void chosenEffectIsShownAndSharedAgainAfterRotation() {
        GridView effects = (GridView) mActivity.findViewById(R.id.gridView);
        effects.performItemClick(null, 3, 3);
        TestHost.waitFor("the negative", () -> shownPixel() == Color.rgb(55, 155, 205));

        // recreate runs the same destroy-and-rebuild as a rotation. The chosen effect must come
        // back, not the original colour.
        mController.recreate();
        mActivity = mController.get();
        mPhoto = (ImageView) mActivity.findViewById(R.id.iv_photo);
        TestHost.waitFor("the negative after the rotation", () -> shownPixel() == Color.rgb(55, 155, 205));

        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        // The test treats the toast as the sign that the save has finished, then decodes the saved
        // file itself.
        TestHost.waitFor("the saved image", () -> ShadowToast.getLatestToast() != null);
        Bitmap saved = BitmapFactory.decodeFile(PhotoFileUtils.getCropStickersFxTempFilePath().getPath());
        // Checks that the file, not just the screen, holds the negative after recreation.
        assertEquals(Color.rgb(55, 155, 205), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void shareWithNoAppTellsTheUser() {
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        TestHost.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.error_no_apps_available_for_intent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondShareWhileSavingKeepsItsSaveRunning() {
        // An executor that drops every task leaves each save AsyncTask submitted but never run, so
        // the second share click meets the first save still in flight.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the saves stay running
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second click must not drop the first save: the worker fragment found by
        // findOrCreateInstance still reports a task running or pending.
        assertTrue(SavePhotoWorkerFragment.findOrCreateInstance(mActivity.getSupportFragmentManager()).isTaskRunningOrPending());
    }

    @Test
    public void aSaveThatEndedWhileTheScreenWasRebuiltLeavesNoProgressDialog() {
        // The dropping executor keeps the save from finishing before the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the save ends with the old screen
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_share);
        Bundle state = new Bundle();
        mController.pause().stop().saveInstanceState(state).destroy();
        // The default executor is restored before the rebuild so that tasks started from then on
        // run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // Builds a new activity from the same intent and the saved Bundle, as the system does when
        // it rebuilds a screen. After the looper idles, no fragment may remain under the save
        // progress dialog tag.
        mActivity = Robolectric.buildActivity(EffectsPlaygroundActivity.class, mActivity.getIntent()).setup(state).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("frag_tag_save_progress_dialog"));
    }
}
