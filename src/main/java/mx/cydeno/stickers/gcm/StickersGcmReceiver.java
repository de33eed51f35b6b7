/*
 * Handles incoming push broadcasts. When the user has turned push notifications off, it starts the
 * unregister service and stops. Otherwise it keeps only regular data messages, and for those whose
 * reason extra is the simple-message value it posts a notification. Tapping that notification
 * opens SimpleMessageActivity with the title and text copied from the push extras. Every simple
 * message reuses one notification id and one pending-intent request code, so a newer message
 * replaces the shown notification and its extras.
 */
package mx.cydeno.stickers.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.activity.SimpleMessageActivity;
import mx.cydeno.stickers.preference.StickersPrefUtils;
import mx.cydeno.stickers.util.BuildVersionUtils;

public class StickersGcmReceiver extends BroadcastReceiver {
    private static final String EXTRA_REASON = "reason";

    private static final String EXTRA_MESSAGE = "content";

    private static final String EXTRA_TITLE = "title";

    private static final int NOTIFICATION_ID_SIMPLE_MESSAGE = 0;

    private static final String REASON_SIMPLE_MESSAGE = "simple_message";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!StickersPrefUtils.arePushNotificationsEnabled(context)) {
            final Intent unregisterFromGcm = new Intent(context, GcmUnregistererService.class);
            context.startService(unregisterFromGcm);
            // Returns before setResultCode, so the broadcast result code is left as it was when
            // pushes are disabled.
            return;
        }
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        final String messageType = gcm.getMessageType(intent);
        gcm.close();
        // Other message types, such as send errors or deleted-message notices, are acknowledged
        // but otherwise ignored.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            processIntent(context, intent);
        }
        setResultCode(Activity.RESULT_OK);
    }

    private void processIntent(Context context, Intent intent) {
        final String reason = intent.getStringExtra(EXTRA_REASON);
        // A missing or unknown reason produces no notification.
        if (REASON_SIMPLE_MESSAGE.equals(reason)) {
            showSimpleMessageNotification(context, intent);
        }
    }

    @SuppressLint("InlinedApi")
    private void showSimpleMessageNotification(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final String title = extras.getString(EXTRA_TITLE);
        final String message = extras.getString(EXTRA_MESSAGE);
        final Bitmap largeIcon =
                ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher))
                        .getBitmap();
        final Intent showMessage = new Intent(context, SimpleMessageActivity.class);
        showMessage.putExtra(SimpleMessageActivity.EXTRA_TITLE, title);
        showMessage.putExtra(SimpleMessageActivity.EXTRA_MESSAGE, message);
        int flags;
        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, hence the version check and the
        // InlinedApi suppression; NEW_TASK is needed because the activity is started from outside
        // any task.
        if (BuildVersionUtils.isHoneycombOrUp()) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        } else {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        showMessage.setFlags(flags);
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0,
                        showMessage, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification =
                new NotificationCompat.Builder(context).setTicker(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(largeIcon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(resultPendingIntent)
                        .build();
        final NotificationManager notificationMngr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means a new message replaces the previous notification instead of stacking.
        notificationMngr.notify(NOTIFICATION_ID_SIMPLE_MESSAGE, notification);
    }
}
