package mx.cydeno.stickers;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Device;
import standin.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the device stand-in, one server stand-in for the whole run (the app
 * reads its address once), waiting for background work, and running the services the app starts.
 */
public final class TestHost {
    private static LocalServer sServer;
    private static int sPort;

    private TestHost() {
    }

    /** Sets up the device and starts the server stand-in, pointing the app's settings at it. */
    public static LocalServer setUp() {
        Device.setUp(RuntimeEnvironment.getApplication());
        if (sServer == null) {
            startServer();
            System.setProperty("stickers.api.url", sServer.getUrl());
            System.setProperty("torrenix.server.url", sServer.getUrl() + "/md.cpi.php");
        }
        return sServer;
    }

    public static void stopServer() {
        sServer.stop();
    }

    /** Starts the server again on the same port, with nothing received. */
    public static void startServer() {
        try {
            sServer = new LocalServer(sPort, new File("target/server-stand-in"));
            sPort = sServer.getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LocalServer server() {
        return sServer;
    }

    /**
     * Lets the main looper run, and the device clock go on, until the condition holds, for ten
     * seconds at most.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                Assert.fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Writes an image of one colour, as the camera or an earlier screen would leave it. */
    public static void writeImage(File file, int size, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    /** Creates the service the app started next and hands it the start command, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> ServiceController<T> runNextService(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        Assert.assertNotNull("no service started", intent);
        Assert.assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }
}
