/*
 * Robolectric tests for the video screen. The screen opens with an email dialog, records a timed
 * clip with words appearing along the way, asks whether to send the clip, and uploads it through
 * VideoUploadService. The tests click views inside the dialogs, advance the main looper clock to
 * move through the recording, and run the upload service by hand with TestHost.runNextService.
 * LocalServer records each upload as an email and file pair. Further tests cover declining the
 * upload, a second upload, pausing mid-take, tap-to-focus, cancelling the email, an error
 * broadcast, and email validation.
 */
package mx.cydeno.stickers.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.app.VideoUploadProgressDialog;
import mx.cydeno.stickers.app.camera.SupportCameraFragment;
import mx.cydeno.stickers.net.FotoVictoriaApiSingleton;
import mx.cydeno.stickers.service.VideoUploadService;
import mx.cydeno.stickers.util.AutoCompleteTextViewUtils;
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
public class VideoShootingActivityTest {
    /**
     * Uploads land in its uploads list and are read by index, using a count taken just before the
     * upload.
     */
    private LocalServer mServer;
    private ActivityController<VideoShootingActivity> mController;
    private VideoShootingActivity mActivity;

    @Before
    public void setUp() {
        mServer = TestHost.setUp();
        mController = Robolectric.buildActivity(VideoShootingActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Clicks a view inside a dialog, whose views are not part of the activity's own layout.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Looked up on each call rather than cached, so every assertion reads the fragment currently
     * in the container.
     */
    private SupportCameraFragment camera() {
        return (SupportCameraFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.layout_video_container);
    }

    @Test
    public void recordedVideoIsUploadedWithTheEmail() throws Exception {
        // The email dialog is shown at launch, so it is the latest dialog right after setup.
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView email = (AutoCompleteTextView) emailDialog.findViewById(R.id.edtxt_video_upload_email);
        // The address suggestions must offer Device.ACCOUNT first.
        assertEquals(Device.ACCOUNT, email.getAdapter().getItem(0));
        // An invalid address keeps the dialog open and shows the invalid-email toast. Only a valid
        // address dismisses it.
        email.setText("no es un correo");
        click(emailDialog, R.id.bttn_video_upload_record);
        assertEquals(mActivity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(emailDialog.isShowing());
        email.setText(Device.ACCOUNT);
        click(emailDialog, R.id.bttn_video_upload_record);
        assertFalse(emailDialog.isShowing());

        // switch camera while not recording
        mActivity.findViewById(R.id.mgvbttn_video_switch_camera).performClick();
        // Idling lets the camera switch finish before the facing is read from the fragment's host.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera().getVictoriaHost().useFrontFacingCamera());
        mActivity.findViewById(R.id.mgvbttn_video_switch_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera().getVictoriaHost().useFrontFacingCamera());

        mActivity.findViewById(R.id.mgvbttn_video_capture).performClick();
        assertTrue(camera().isRecording());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.txt_video_now).getVisibility());
        // 4500 ms into the take, the later words are visible. After 2500 ms more, 7000 ms in all,
        // recording has stopped by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.txt_video_viva).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.txt_video_mexico).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(camera().isRecording());

        // The send question appears when recording ends, so it is now the latest dialog.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.send_video),
                ((android.widget.TextView) confirmation.findViewById(R.id.txt_confirmation_message)).getText().toString());
        click(confirmation, R.id.bttn_confirmation_ok);
        // Taken before the service runs, so this upload is found at index uploads.
        int uploads = mServer.uploads.size();
        // Confirming queues the upload service, and runNextService runs it. The success toast
        // marks the end of the upload.
        TestHost.runNextService(VideoUploadService.class);
        TestHost.waitFor("the success toast", () ->
                mActivity.getString(R.string.success_notification_title).equals(ShadowToast.getTextOfLatestToast()));

        Map.Entry<String, File> upload = mServer.uploads.get(uploads);
        assertEquals(Device.ACCOUNT, upload.getKey());
        // The uploaded file must match the recorded temp video byte for byte.
        assertArrayEquals(Files.readAllBytes(PhotoFileUtils.getTempVideoFile().toPath()), Files.readAllBytes(upload.getValue().toPath()));
        // A progress dialog must have been shown during the upload, and no notification may remain
        // afterwards.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VideoUploadProgressDialog));
        NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    private void giveEmail(String email) {
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) emailDialog.findViewById(R.id.edtxt_video_upload_email)).setText(email);
        click(emailDialog, R.id.bttn_video_upload_record);
    }

    /** Records the 6.5 s clip and returns the upload confirmation. */
    private Dialog recordClip() {
        // The 7000 ms idle runs past the end of the clip, so the take stops and the confirmation
        // dialog is up when this returns.
        mActivity.findViewById(R.id.mgvbttn_video_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Counts every progress dialog shown so far, so each upload on the same screen must add
     * exactly one.
     */
    private long progressDialogsShown() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VideoUploadProgressDialog).count();
    }

    @Test
    public void decliningTheUploadLeavesTheScreenReadyToRecordAndTheApiUsable() {
        // Clearing both static fields resets the API singleton, so the test starts with no
        // executor or interface built.
        ReflectionHelpers.setStaticField(FotoVictoriaApiSingleton.class, "sExecutorService", null);
        ReflectionHelpers.setStaticField(FotoVictoriaApiSingleton.class, "sFotoVictoriaApiInterface", null);
        giveEmail("luis.ortega@example.net");
        click(recordClip(), R.id.bttn_confirmation_cancel); // no API call made yet
        // Building the API between the two declines checks that declining does not leave the
        // shared executor shut down for its next use.
        FotoVictoriaApiSingleton.getApiInterfaceInstance();
        click(recordClip(), R.id.bttn_confirmation_cancel);
        FotoVictoriaApiSingleton.getApiInterfaceInstance();
        assertFalse(FotoVictoriaApiSingleton.getExecutorService().isShutdown());

        // After a decline, the progress bar is back at 0, all three words are hidden, and no
        // upload service was started.
        assertEquals(0, ((ProgressBar) mActivity.findViewById(R.id.progress_video_recording)).getProgress());
        for (int word : new int[] {R.id.txt_video_now, R.id.txt_video_viva, R.id.txt_video_mexico}) {
            assertEquals(View.INVISIBLE, mActivity.findViewById(word).getVisibility());
        }
        assertNull(shadowOf(mActivity.getApplication()).peekNextStartedService());
    }

    @Test
    public void aSecondUploadInTheSameScreenShowsTheProgressAgain() {
        giveEmail("ana.ruiz@example.com");
        String success = mActivity.getString(R.string.success_notification_title);
        // Toasts are reset each round, so the wait sees this round's success toast and not the
        // previous one.
        for (int upload = 1; upload <= 2; upload++) {
            ShadowToast.reset();
            click(recordClip(), R.id.bttn_confirmation_ok);
            TestHost.runNextService(VideoUploadService.class);
            TestHost.waitFor("the success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
            // After round n, exactly n progress dialogs have been shown, so the second upload
            // shows its dialog again.
            assertEquals(upload, progressDialogsShown());
        }
    }

    @Test
    public void pausingWhileRecordingEndsTheTakeAndTheNextCountsFromZero() {
        giveEmail("marta.diaz@example.org");
        mActivity.findViewById(R.id.mgvbttn_video_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Pausing two seconds into the take ends it. After resuming, the take is offered for
        // upload rather than dropped.
        mController.pause().resume();
        assertFalse(camera().isRecording());
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue("the take is offered for upload", confirmation.isShowing());
        click(confirmation, R.id.bttn_confirmation_cancel);

        mActivity.findViewById(R.id.mgvbttn_video_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The expected progress after 600 ms of the new take assumes the counter restarted at zero
        // rather than continuing from the paused take.
        assertEquals(1000, ((ProgressBar) mActivity.findViewById(R.id.progress_video_recording)).getProgress());
    }

    @Test
    public void tapOnThePreviewAsksForAutofocus() {
        mActivity.findViewById(R.id.layout_video_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is read from the fragment's private mCamera field so that its shadow can
        // report the autofocus request.
        Camera camera = ReflectionHelpers.getField(camera(), "mCamera");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void emailCancelClosesTheScreen() {
        click(ShadowDialog.getLatestDialog(), R.id.bttn_video_upload_cancel);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void uploadErrorIsShown() {
        // Built from VideoUploadService's action, category and progress-extra constants, carrying
        // the error code. The screen must answer with the upload error toast.
        mActivity.sendBroadcast(new Intent(VideoUploadService.ACTION_PROGRESS_MESSAGE)
                .addCategory(VideoUploadService.CATEGORY_PROGRESS_MESSAGE)
                .putExtra(VideoUploadService.EXTRA_PROGRESS, VideoUploadService.PROGRESS_ERROR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.error_in_upload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyWellFormedEmailsAreAccepted() {
        // A full address with a multi-part domain passes. A missing domain, text without an at
        // sign, and the empty string all fail.
        assertTrue(AutoCompleteTextViewUtils.isValidEmail("ana.lopez@example.com.mx"));
        assertFalse(AutoCompleteTextViewUtils.isValidEmail("ana.lopez@"));
        assertFalse(AutoCompleteTextViewUtils.isValidEmail("no es un correo"));
        assertFalse(AutoCompleteTextViewUtils.isValidEmail(""));
    }
}
