/*
 * Robolectric tests for the main camera screen: launch, the Play services check, capture and frame
 * choice, gallery pick, and the overflow menu. Each test gets the LocalServer returned by
 * TestHost.setUp. Its recorded tracking requests and the shadow application's started-services
 * queue are how the tests observe reports and push registration. The capture test recreates the
 * activity partway through the flow, checks that the step, photo and chosen frame survive, and
 * ends by discarding back to the camera.
 */
package mx.cydeno.stickers.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.app.camera.SupportCameraFragment;
import mx.cydeno.stickers.fragment.CaptureConfirmationFragment;
import mx.cydeno.stickers.fragment.CaptureItemFragment;
import mx.cydeno.stickers.fragment.ImageFragment;
import mx.cydeno.stickers.gcm.GcmRegistererService;
import mx.cydeno.stickers.preference.StickersPrefUtils;
import mx.cydeno.stickers.util.PhotoFileUtils;
import standin.Device;
import standin.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application mApp;
    /**
     * Tests read its trackingRequests list to see what the app reported.
     */
    private LocalServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.setUp();
    }

    /**
     * setup drives the activity through create, start, postCreate and resume and makes it visible,
     * so launch-time work is triggered here.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsCameraReportsInstallAndRegistersForPush() {
        // The count is taken before launch, so only reports made by this start are checked.
        int reports = mServer.trackingRequests.size();
        MainActivity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.preview_container) instanceof SupportCameraFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_bar) instanceof CaptureItemFragment);
        // Push registration runs as a started service, so it appears in the shadow application's
        // started-services queue.
        assertEquals(GcmRegistererService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // The install report arrives asynchronously. The test waits for the list to grow, then
        // reads the first new entry, at index reports.
        TestHost.waitFor("the install report", () -> mServer.trackingRequests.size() > reports);
        assertEquals("1409", mServer.trackingRequests.get(reports).get("appId"));
    }

    @Test
    public void startWithoutPlayServicesShowsTheErrorDialog() {
        // With Play services removed, the activity must show an error dialog and start no
        // registration service.
        Device.removePlayServices(mApp);
        start();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void capturedPhotoWithAFrameOpensThePlayground() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The preview container switches to an ImageFragment only once the captured photo is
        // ready, so the test waits for that fragment.
        activity.findViewById(R.id.mgbttn_item_capture_capture).performClick();
        TestHost.waitFor("the photo preview", () ->
                activity.getSupportFragmentManager().findFragmentById(R.id.preview_container) instanceof ImageFragment);

        File photo = PhotoFileUtils.getTempPhotoFile();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the type and size of the photo. That is enough to check it
        // is a square JPEG without loading the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(bounds.outWidth, bounds.outHeight);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_bar) instanceof CaptureConfirmationFragment);

        // "next" without a frame stays and asks for one
        activity.findViewById(R.id.bttn_capture_confirmation_b).performClick();
        assertEquals(activity.getString(R.string.choose_frame), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The gridView id is looked up inside frames_container so that the frame grid in
        // particular is found.
        GridView frames = (GridView) activity.findViewById(R.id.frames_container).findViewById(R.id.gridView);
        // Item 0 is the frame whose asset path, frames/1_verde.png, the playground intent must
        // carry further down.
        frames.performItemClick(null, 0, 0);

        // the step, the photo and the frame survive recreation
        controller.recreate();
        MainActivity recreated = controller.get();
        // Views are fetched from the recreated activity, not the old one.
        ImageView frameView = (ImageView) recreated.findViewById(R.id.iv_main_frame);
        // The frame drawable is set again asynchronously after recreation, so the test waits for
        // it before pressing next.
        TestHost.waitFor("the frame over the photo", () -> frameView.getDrawable() != null);
        recreated.findViewById(R.id.bttn_capture_confirmation_b).performClick();

        Intent playground = shadowOf(recreated).getNextStartedActivity();
        assertEquals(PhotoPlaygroundActivity.class.getName(), playground.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), playground.getData().toString());
        assertEquals(photo.getAbsolutePath(), playground.getStringExtra(AbstractPlaygroundActivity.EXTRA_ORIGINAL_PHOTO_PATH));
        assertEquals("frames/1_verde.png", playground.getStringExtra(PhotoPlaygroundActivity.EXTRA_FRAME_PHOTO_PATH));

        // discard returns to the camera
        recreated.findViewById(R.id.bttn_capture_confirmation_a).performClick();
        // Idling the main looper lets the fragment change back to the camera run before it is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.preview_container) instanceof SupportCameraFragment);
        // frameView belongs to the recreated activity, so its cleared drawable shows that discard
        // also removed the frame.
        assertNull(frameView.getDrawable());
    }

    @Test
    public void pickedImageBecomesTheCropFile() throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // The launcher icon's bytes are served for the content URI, so the copied file can be
        // compared byte for byte.
        byte[] image = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mApp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        MainActivity activity = start();
        activity.findViewById(R.id.mgbttn_item_capture_gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // receiveResult delivers the picked URI as if the gallery had returned it. Idling the
        // looper then lets the copy and the fragment switch finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The crop file must equal the picked bytes exactly, so the image has been copied as is,
        // not decoded and re-encoded.
        assertArrayEquals(image, Files.readAllBytes(new File(PhotoFileUtils.getCropTempFilePath()).toPath()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.preview_container) instanceof ImageFragment);
    }

    @Test
    public void menuShowsLicencesAndSwitchesPushes() {
        MainActivity activity = start();
        // Clearing the queue drops the registration started at launch, so later checks see only
        // services started from the menu.
        shadowOf(mApp).clearStartedServices();

        shadowOf(activity).clickMenuItem(R.id.menu_item_licenses);
        // Idling shows the licences dialog. Its text fills in later, so the test waits for one
        // known library name before checking another.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView licences = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        TestHost.waitFor("the licences text", () -> licences.getText().toString().contains("Picasso"));
        assertTrue(licences.getText().toString().contains("Google Play services"));

        // The first click turns push notifications off and starts no service. The second turns
        // them back on and starts registration again.
        shadowOf(activity).clickMenuItem(R.id.menu_item_push_notifications);
        assertFalse(StickersPrefUtils.arePushNotificationsEnabled(activity));
        assertNull(shadowOf(mApp).getNextStartedService());
        shadowOf(activity).clickMenuItem(R.id.menu_item_push_notifications);
        assertTrue(StickersPrefUtils.arePushNotificationsEnabled(activity));
        assertEquals(GcmRegistererService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
