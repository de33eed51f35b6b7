package com.torrenix.torrenixSdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import mx.cydeno.stickers.TestHost;
import standin.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TorrenixTest {
    private static final long KEY = 77L;

    private Application mApp;
    private LocalServer mServer;
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.setUp();
        mPreferences = mApp.getSharedPreferences("Torrenix", Context.MODE_PRIVATE);
    }

    private Map<String, String> nextRequest(int count) {
        TestHost.waitFor("a tracking request", () -> mServer.trackingRequests.size() > count);
        return mServer.trackingRequests.get(count);
    }

    @Test
    public void installIsReportedOnceAndMarkedTrackedOn201() {
        int count = mServer.trackingRequests.size();
        Torrenix.trackApplication(KEY, mApp);
        long firstRun = mPreferences.getLong("firstExecutionTime", -1);
        Map<String, String> install = nextRequest(count);
        assertEquals("77", install.get("appId"));
        assertEquals("android", install.get("os"));
        assertEquals(String.valueOf(firstRun), install.get("time"));
        assertEquals("a1b2c3d4e5f60718", install.get("androidId"));
        assertEquals(Build.VERSION.RELEASE, install.get("osVersion"));
        assertEquals(Build.MODEL, install.get("device"));
        assertTrue(install.containsKey("mac"));
        assertNull(install.get("tracking"));
        TestHost.waitFor("the tracked mark", () -> mPreferences.getBoolean("tracked", false));

        // a later start keeps the first run's time and sends nothing: the conversion, sent after it
        // on the same serial queue, is the next request
        Torrenix.trackApplication(KEY, mApp);
        assertEquals(firstRun, mPreferences.getLong("firstExecutionTime", -1));
        Torrenix.trackConversion("compra", KEY, null, mApp);
        assertEquals("cpi_conversion", nextRequest(count + 1).get("tracking"));
    }

    @Test
    public void conversionSendsItsNameDeviceAndEncodedData() {
        int count = mServer.trackingRequests.size();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userId", "ana & co=1");
        Torrenix.trackConversion("primer sticker", KEY, data, mApp);

        Map<String, String> conversion = nextRequest(count);
        assertEquals("cpi_conversion", conversion.get("tracking"));
        assertEquals("primer sticker", conversion.get("conversion"));
        assertEquals("77", conversion.get("appId"));
        assertEquals("a1b2c3d4e5f60718", conversion.get("deviceId"));
        assertEquals(Torrenix.SDK_VERSION, conversion.get("sdkVersion"));
        assertEquals("ana & co=1", conversion.get("userId"));
        assertFalse(mPreferences.getBoolean("tracked", false));
    }

    @Test
    public void installStaysUntrackedWithoutAnAnswerAndIsSentAgain() {
        TestHost.stopServer();
        try {
            Torrenix.trackApplication(KEY, mApp);
            // the install request runs on the serial AsyncTask queue: a task queued after it ends
            // after it
            final AtomicBoolean drained = new AtomicBoolean();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    drained.set(true);
                }
            }.execute();
            TestHost.waitFor("the failed request", drained::get);
        } finally {
            TestHost.startServer();
        }
        assertFalse(mPreferences.getBoolean("tracked", false));

        Torrenix.trackApplication(KEY, mApp);
        assertEquals("77", nextRequest(0).get("appId"));
        TestHost.waitFor("the tracked mark", () -> mPreferences.getBoolean("tracked", false));
    }
}
