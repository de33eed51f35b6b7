/*
 * Keeps one push-messaging registration id per install in the default shared preferences, and
 * renews it when it is missing, stale or from another app version. register fetches a fresh id
 * from GoogleCloudMessaging only when getRegistrationId returns empty, hands it to the subclass's
 * registerOnServer, and records the id, the app version and a seven-day expiry only after the
 * server accepts it. unregister sends the raw stored id to unregisterOnServer and resets the three
 * preferences on success. Both calls block on network work, so callers run them off the main
 * thread, as the two IntentServices do.
 */
package mx.cydeno.stickers.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.util.PackageManagerUtils;

public abstract class AbstractGcmRegister {
    private static final String TAG = AbstractGcmRegister.class.getSimpleName();

    private static final String PREF_KEY_GCM_REGISTRATION_ID = "gcm_registration_id";

    private static final String PREF_KEY_APP_VERSION_ON_GCM_REGISTRATION =
            "app_version_on_gcm_registration";

    private static final String PREF_KEY_GCM_REGISTRATION_EXPIRATION_TIME =
            "gcm_registration_expiration_time";

    /**
     * 604,800,000 ms, which is seven days; the product stays within int range before it is widened
     * to long.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;

    private final SharedPreferences mPreferences;

    private final Context mContext;

    public AbstractGcmRegister(Context context) {
        // The application context is kept so the register can outlive the caller's Activity or
        // Service.
        mContext = context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void register() {
        final String registrationId = getRegistrationId();
        // An empty result covers a missing stored id, a changed app version and an expired entry
        // alike.
        if (registrationId.length() <= 0) {
            final Context context = mContext;
            final String senderId = context.getString(R.string.gcm_sender_id);
            GoogleCloudMessaging gcm = null;
            try {
                gcm = GoogleCloudMessaging.getInstance(context);
                final String newRegistrationId = gcm.register(senderId);
                // Preferences are written only after the server accepts the id; an IOException or
                // a false result leaves them unchanged, so the next register call tries again.
                final boolean success = registerOnServer(newRegistrationId);
                if (success) {
                    onSuccessfulRegistration(context, newRegistrationId);
                }
            } catch (final IOException e) {
                // Ignore.
            } finally {
                if (gcm != null) {
                    gcm.close();
                }
            }
        }
    }

    private String getRegistrationId() {
        String registrationId = getRegistrationIdOnPreferences();
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            // A stored version that is missing (null) or differs, for example after an app update,
            // forces re-registration.
            final CharSequence currentAppVersion =
                    PackageManagerUtils.getCurrentVersion(mContext);
            final String appVersionOnRegistration =
                    mPreferences.getString(PREF_KEY_APP_VERSION_ON_GCM_REGISTRATION, null);
            if (!currentAppVersion.equals(appVersionOnRegistration) || isRegistrationExpired()) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private boolean isRegistrationExpired() {
        final long gcmRegistrationExpirationTime =
                mPreferences.getLong(PREF_KEY_GCM_REGISTRATION_EXPIRATION_TIME, -1);
        final long currentTime = System.currentTimeMillis();
        return currentTime > gcmRegistrationExpirationTime;
    }

    private void onSuccessfulRegistration(Context context, String registrationId) {
        final String currentAppVersion =
                PackageManagerUtils.getCurrentVersion(context).toString();
        final long expirationTime =
                System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PREF_KEY_GCM_REGISTRATION_EXPIRATION_TIME, expirationTime);
        editor.putString(PREF_KEY_GCM_REGISTRATION_ID, registrationId);
        editor.putString(PREF_KEY_APP_VERSION_ON_GCM_REGISTRATION, currentAppVersion);
        editor.commit();
    }

    public void unregister() {
        // Uses the raw stored id, without the version or expiry checks, so even a stale id is sent
        // for unregistration.
        final String registrationId = getRegistrationIdOnPreferences();
        if (registrationId.length() != 0) {
            try {
                final boolean success = unregisterOnServer(registrationId);
                if (success) {
                    onSuccessfulUnregistration();
                }
            } catch (final IOException e) {
                // Ignore.
            }
        }
    }

    private void onSuccessfulUnregistration() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Resets to the same defaults the readers fall back to, so getRegistrationId reports empty
        // afterwards.
        editor.putLong(PREF_KEY_GCM_REGISTRATION_EXPIRATION_TIME, -1);
        editor.putString(PREF_KEY_GCM_REGISTRATION_ID, "");
        editor.putString(PREF_KEY_APP_VERSION_ON_GCM_REGISTRATION, null);
        editor.commit();
    }

    private String getRegistrationIdOnPreferences() {
        return mPreferences.getString(PREF_KEY_GCM_REGISTRATION_ID, "");
    }

    protected abstract boolean registerOnServer(String registrationId) throws IOException;

    protected abstract boolean unregisterOnServer(String registrationId) throws IOException;
}
