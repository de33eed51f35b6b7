/*
 * Reads and writes the push-notification switch in the app's default shared preferences. Both
 * methods go through one helper, so they share the same preference file and key.
 */
package mx.cydeno.stickers.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class StickersPrefUtils {
	public static final String PREF_KEYS_PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
	
	private StickersPrefUtils(){		
	}
	
	/**
	 * An unset key reads as true, so notifications count as on until the user turns them off.
	 */
	public static boolean arePushNotificationsEnabled(final Context context){
		return getDefaultPreferences(context).getBoolean(PREF_KEYS_PUSH_NOTIFICATIONS_ENABLED, true);
	}
	
	public static void setPushNotificationsEnabled(final Context context, boolean enabled){
		SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
		editor.putBoolean(PREF_KEYS_PUSH_NOTIFICATIONS_ENABLED, enabled);
		editor.commit();
	}
	
	private static final SharedPreferences getDefaultPreferences(final Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
