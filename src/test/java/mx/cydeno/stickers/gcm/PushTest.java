/*
 * Robolectric tests of push registration and message handling against the local server that
 * TestHost starts. setUp gives each test the application, that server, the default preferences and
 * the notification manager. The registration tests read back three preference keys: the id, the
 * app version and the expiry. They compare the stored id with the tokens the server has recorded.
 * The message tests send the GCM receive broadcast built by message() and run the main looper
 * before they check for a notification or for the unregister service.
 */
package mx.cydeno.stickers.gcm;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.TestHost;
import mx.cydeno.stickers.activity.MainActivity;
import mx.cydeno.stickers.activity.SimpleMessageActivity;
import mx.cydeno.stickers.preference.StickersPrefUtils;
import standin.Device;
import standin.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The stored expiry is
     * expected to lie this far ahead of the time of registration.
     */
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    private Application mApp;
    private LocalServer mServer;
    private SharedPreferences mPreferences;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The server returned here is the one whose deviceTokens list the registration tests
        // compare with the stored id.
        mServer = TestHost.setUp();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent message() {
        // A GCM receive intent with category mx.cydeno.stickers and reason simple_message. Its
        // title and content extras are the exact strings the dialog test later expects in its two
        // text views.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("mx.cydeno.stickers")
                .putExtra("reason", "simple_message")
                .putExtra("title", "¡Nuevos stickers!")
                .putExtra("content", "Ya puedes usar los stickers de septiembre.");
    }

    private String storedId() {
        // An empty string means that no registration is stored, so tests check for "" or isEmpty,
        // never for null.
        return mPreferences.getString("gcm_registration_id", "");
    }

    @Test
    public void startRegistersTheDeviceOnceAndStoresTheId() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity is expected to queue GcmRegistererService. The token count is
        // taken first so that the index of the new token is known.
        int tokens = mServer.deviceTokens.size();
        // The expiry is bounded from both sides. It must be at least before + WEEK_MS and at most
        // the time read after the wait plus WEEK_MS.
        long before = System.currentTimeMillis();
        TestHost.runNextService(GcmRegistererService.class);
        // The service runs off the test thread, so the test polls until an id appears.
        TestHost.waitFor("the stored registration", () -> !storedId().isEmpty());

        assertEquals(storedId(), mServer.deviceTokens.get(tokens));
        assertEquals("1.0", mPreferences.getString("app_version_on_gcm_registration", null));
        long expiry = mPreferences.getLong("gcm_registration_expiration_time", -1);
        assertTrue(expiry >= before + WEEK_MS && expiry <= System.currentTimeMillis() + WEEK_MS);

        // A second register() while the id, version and expiry are all current must not reach the
        // server, so the count stays at tokens + 1.
        new StickersGcmRegister(mApp).register();
        assertEquals(tokens + 1, mServer.deviceTokens.size());
    }

    @Test
    public void failedRegistrationStoresNothing() {
        // This test covers two failure paths: Play Services removed, and Play Services restored
        // with the server stopped. Both must leave the id empty.
        Device.removePlayServices(mApp);
        new StickersGcmRegister(mApp).register();
        assertEquals("", storedId());

        Device.setUp(mApp);
        TestHost.stopServer();
        try {
            new StickersGcmRegister(mApp).register();
        } finally {
            // The server is restarted in finally, even if register() throws, so later tests still
            // find it running.
            TestHost.startServer();
        }
        assertEquals("", storedId());
    }

    @Test
    public void registrationIsRenewedForANewVersionOrAfterAWeek() {
        StickersGcmRegister register = new StickersGcmRegister(mApp);
        register.register();
        String first = storedId();

        // A stored version of "0.9" no longer matches "1.0", which must force a new id.
        mPreferences.edit().putString("app_version_on_gcm_registration", "0.9").commit();
        register.register();
        String second = storedId();
        assertTrue(!second.equals(first));

        // An expiry one millisecond in the past must also force renewal. After it, the server's
        // last recorded token must be the stored id.
        mPreferences.edit().putLong("gcm_registration_expiration_time", System.currentTimeMillis() - 1).commit();
        register.register();
        assertTrue(!storedId().equals(second));
        assertEquals(mServer.deviceTokens.get(mServer.deviceTokens.size() - 1), storedId());
    }

    @Test
    public void messageShowsANotificationThatOpensTheMessageDialog() {
        mApp.sendBroadcast(message());
        // The broadcast is delivered on the main looper, so its queue is run before notifications
        // are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(mNotifications).size());
        Notification notification = shadowOf(mNotifications).getAllNotifications().get(0);
        // The notification's PendingIntent is unwrapped to the intent it would start, and that
        // intent must target SimpleMessageActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SimpleMessageActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<SimpleMessageActivity> message = Robolectric.buildActivity(SimpleMessageActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¡Nuevos stickers!", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Ya puedes usar los stickers de septiembre.", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());

        // OK must start MainActivity as a new, cleared task and must finish the message activity.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(message.get().isFinishing());
    }

    @Test
    public void messageWithPushesOffUnregistersInstead() {
        new StickersGcmRegister(mApp).register();
        assertTrue(!storedId().isEmpty());
        // With pushes turned off after registering, the same broadcast must post no notification.
        // Instead it must queue GcmUnregistererService, which is expected to clear the stored id.
        StickersPrefUtils.setPushNotificationsEnabled(mApp, false);

        mApp.sendBroadcast(message());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(mNotifications).size());
        TestHost.runNextService(GcmUnregistererService.class);
        TestHost.waitFor("the cleared registration", () -> storedId().isEmpty());
    }
}
