/*
 * Wraps PackageManager queries for the app's own version name and for whether any activity can
 * handle an intent. The isIntentAvailable overloads build or take an intent and count what
 * queryIntentActivities returns. MATCH_DEFAULT_ONLY limits matches to activities accepting the
 * default category, the ones an implicit start can reach.
 */
package mx.cydeno.stickers.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class PackageManagerUtils {
	private PackageManagerUtils(){
		
	}
	
	/**
	 * Returns null when the package lookup throws; the overload below returns a string resource
	 * instead.
	 */
	public static CharSequence getCurrentVersion(Context ctxt) {
		String version=null;
		
		try {
			PackageInfo pkgInfo =
				ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
			
			version=pkgInfo.versionName;
		} 
		catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
	
		return(version);
	}
	
	public static CharSequence getCurrentVersion(Context ctxt, final int defaultResId) {
		String version=null;
		
		try {
			PackageInfo pkgInfo =
				ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
			
			version=pkgInfo.versionName;
			
		} 
		catch (android.content.pm.PackageManager.NameNotFoundException e) {
			version = ctxt.getString(defaultResId);
		}
	
		return(version);
	}
	
	public static boolean isIntentAvailable(Context context, String action){
		List<ResolveInfo> list = queryIntentActivities(context, action, null);
		// An empty list means no activity would handle the intent, so this returns false.
		return (list.size() > 0);
	}
	
	public static boolean isIntentAvailable(Context context, String action, Uri uri){
		List<ResolveInfo> list = queryIntentActivities(context, action, uri);
		return (list.size() > 0);
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent){
		List<ResolveInfo> list = queryIntentActivities(context, intent);
		return (list.size() > 0);
	}
	
	public static List<ResolveInfo> queryIntentActivities(Context context, String action, Uri uri){
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// With a null uri the intent carries only the action, so matching goes by action and
		// default category alone.
		if (uri != null)
			intent.setData(uri);
		
		
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}
	
	public static List<ResolveInfo> queryIntentActivities(Context context, String action){
		return queryIntentActivities(context, action, null);		
	}
	
	public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent){
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}
}
