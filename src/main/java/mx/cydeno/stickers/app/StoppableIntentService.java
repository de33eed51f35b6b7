package mx.cydeno.stickers.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mx.cydeno.stickers.util.StickersPackagePackage;

/**
 * Works as an IntentService: each start command is handed to onHandleIntent, one at a time, on a
 * worker thread, and the service stops itself when the work runs out. A start command with
 * ACTION_STOP is never handed on: it interrupts the work in progress, so a blocking connection
 * fails, drops the queued work and stops the service.
 */
public abstract class StoppableIntentService extends Service {
    public static final String ACTION_STOP = StickersPackagePackage.buildAction("STOP_SERVICE");

    private final String mName;
    private ExecutorService mExecutor;

    public StoppableIntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, mName);
            }
        });
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            mExecutor.shutdownNow();
            stopSelf();
        } else if (!mExecutor.isShutdown()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        onHandleIntent(intent);
                    } finally {
                        stopSelf(startId);
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread for each start command but ACTION_STOP.
     */
    protected abstract void onHandleIntent(Intent intent);
}
