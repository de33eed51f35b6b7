package mx.cydeno.stickers;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mx.cydeno.stickers.activity.MainActivity;
import mx.cydeno.stickers.gcm.GcmRegistererService;
import standin.LocalServer;

/**
 * The start command (mvn -B test -Dtest=AppStart): Robolectric hosts the app as Android would,
 * with the device and server stand-ins; it starts MainActivity, lets its start work finish and
 * saves a screenshot of each window to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws IOException {
        LocalServer server = TestHost.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.runNextService(GcmRegistererService.class);
        TestHost.waitFor("the install report and the registration",
                () -> !server.trackingRequests.isEmpty() && !server.deviceTokens.isEmpty());

        System.out.println("Screenshot: " + screenshot(activity.getWindow().getDecorView(), "main-activity"));
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Screenshot: " + screenshot(dialog.getWindow().getDecorView(), "dialog-" + ++n));
            }
        }
        System.out.println("Install report received: " + server.trackingRequests);
        System.out.println("Devices registered: " + server.deviceTokens);
    }

    private static String screenshot(View window, String name) throws IOException {
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
