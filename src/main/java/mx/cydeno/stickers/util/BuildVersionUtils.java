/*
 * Each method compares the device's API level, Build.VERSION.SDK_INT, with one named release code.
 * It returns true for that release and every later one, so a caller can check before using an API
 * the release added.
 */
package mx.cydeno.stickers.util;

import android.os.Build;

public final class BuildVersionUtils {
	
	private BuildVersionUtils(){
		
	}
	
	public static boolean isFroyoOrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	public static boolean isGingerbreadOrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	
	public static boolean isHoneycombOrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isHoneycombMR1OrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	public static boolean isICSOrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isJellyBeanOrUp() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isJellyBeanMr1OrUp() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static boolean isJellyBeanMr2OrUp() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	public static boolean isKitKatOrUp(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
