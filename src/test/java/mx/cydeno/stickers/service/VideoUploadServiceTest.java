/*
 * Robolectric tests of VideoUploadService. Each test writes a zero-filled clip to the cache
 * folder, starts the service with an email and the clip's path, and collects the progress values
 * the service broadcasts. progressUntilTheEnd polls until the last value is PROGRESS_MAX or an
 * error code appears, then returns the whole sequence for an exact comparison.
 */
package mx.cydeno.stickers.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.app.StoppableIntentService;
import standin.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadServiceTest {
    private Application mApp;
    private LocalServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.setUp();
    }

    private File clip(int size) throws Exception {
        // The file name carries the size, so clips of different sizes get separate files.
        File clip = new File(mApp.getCacheDir(), "clip-" + size + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[size]);
        }
        return clip;
    }

    private ServiceController<VideoUploadService> upload(File clip) {
        Intent intent = new Intent(mApp, VideoUploadService.class)
                .putExtra(VideoUploadService.EXTRA_EMAIL, "ana@example.com")
                .putExtra(VideoUploadService.EXTRA_VIDEO_PATH, clip.getPath());
        // create() followed by startCommand(0, 1) delivers the intent with flags 0 and start id 1,
        // as a started service would receive it.
        return Robolectric.buildService(VideoUploadService.class, intent).create().startCommand(0, 1);
    }

    private List<Integer> progress() {
        List<Integer> values = new ArrayList<Integer>();
        // The recorded broadcasts are copied before iterating, because the service may add more
        // from its own thread meanwhile. A progress broadcast that lacks the extra shows up as -2.
        for (Intent intent : new ArrayList<Intent>(shadowOf(mApp).getBroadcastIntents())) {
            if (VideoUploadService.ACTION_PROGRESS_MESSAGE.equals(intent.getAction())) {
                values.add(intent.getIntExtra(VideoUploadService.EXTRA_PROGRESS, -2));
            }
        }
        return values;
    }

    private List<Integer> progressUntilTheEnd() {
        TestHost.waitFor("the end of the upload", () -> {
            List<Integer> values = progress();
            // The wait ends when the last value is PROGRESS_MAX or when any error code has been
            // seen. && binds tighter than ||.
            return !values.isEmpty() && values.get(values.size() - 1) == VideoUploadService.PROGRESS_MAX
                    || values.contains(VideoUploadService.PROGRESS_ERROR_CODE);
        });
        return progress();
    }

    @Test
    public void progressCountsTheBytesSentAndHoldsBack100UntilTheServerAccepts() throws Exception {
        // 3 × 30 × 1024 = 92,160 bytes. After 30,720 and after 61,440 bytes the integer
        // percentages are 33 and 66. 100 is expected only once the server accepts the upload.
        upload(clip(3 * 30 * 1024));
        assertEquals(Arrays.asList(33, 66, 100), progressUntilTheEnd());
    }

    @Test
    public void serverRefusalAndNoConnectionAreBroadcastAsErrors() throws Exception {
        // An empty clip is expected to be refused by the server and to produce exactly one error
        // broadcast.
        upload(clip(0));
        assertEquals(Arrays.asList(VideoUploadService.PROGRESS_ERROR_CODE), progressUntilTheEnd());

        // The first case's broadcasts are cleared so that the second sequence is read on its own.
        shadowOf(mApp).clearBroadcastIntents();
        TestHost.stopServer();
        try {
            upload(clip(1024));
            assertEquals(Arrays.asList(VideoUploadService.PROGRESS_ERROR_CODE), progressUntilTheEnd());
        } finally {
            TestHost.startServer();
        }
    }

    @Test
    public void stopCommandEndsTheUploadInProgress() throws Exception {
        int uploads = mServer.uploads.size();
        // 64 MiB is large enough that the stop command arrives while bytes are still being sent.
        ServiceController<VideoUploadService> service = upload(clip(64 * 1024 * 1024));
        TestHost.waitFor("the upload to start", () -> !progress().isEmpty());
        // The stop intent is delivered to the same service instance with start id 2.
        service.withIntent(new Intent(mApp, VideoUploadService.class).setAction(StoppableIntentService.ACTION_STOP)).startCommand(0, 2);

        List<Integer> values = progressUntilTheEnd();
        // The upload must end with an error, the service must have stopped itself, and the server
        // must record no new upload.
        assertEquals(VideoUploadService.PROGRESS_ERROR_CODE, (int) values.get(values.size() - 1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(uploads, mServer.uploads.size());
    }
}
