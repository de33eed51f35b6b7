package com.torrenix.torrenixSdk;

import android.content.Context;

import java.util.HashMap;

/**
 * 
 * To track the application installation you need to call trackApplication(long, Context) 
 * in the Application onCreate() (http://developer.android.com/reference/android/app/Application.html)
 * method or in the onCreate() of your first activity. Example:
 * 
 * @Override
 * public void onCreate(Bundle savedInstanceState) {
 * 		super.onCreate(savedInstanceState);
 * 		Torrenix.trackApplication(apiKey, this); 
 * }
 * 
 * To track the app conversion you need to:
 * 
 * (optional) Define the extra parameters that you would like to send to the server
 * HashMap<String, String> param = new HashMap<String, String>();
 *	param.put("userId", "someUserId");
 *	param.put("purchaseicon", "someValue");
 * 
 * ...
 * Track the conversion passing a custom name, the api key, the hashmap with the extra parameters and the Context.
 * Torrenix.trackConversion("purchase", apiKey, param, context);
 * 
 * ...
 * Track the conversion using only the custom conversion name.
 * Torrenix.trackConversion("purchase", apiKey, null, this);
 * 
 *
 */
public class Torrenix {
	
	/**
	 * Sent with every conversion request as the sdkVersion parameter, so changing it changes what
	 * the server receives.
	 */
	public static String SDK_VERSION = "1.0.2";
	
	public static void trackApplication(long apiKey, Context context) {
		// Recording the first execution time must happen before sending, because
		// sendFirstExecutionData reads firstExecutionTime from this same Tracker instance.
		Tracker tracker = new Tracker(context);
		tracker.saveFirstExecution();
		if(tracker.isNotTracked()) {
			tracker.sendFirstExecutionData(apiKey);
		} else {
			System.out.println("Application is already tracked");
		}
	}
	
	/**
	 * data may be null, in which case only the built-in parameters are sent; a fresh Tracker is
	 * built per call.
	 */
	public static void trackConversion(String conversionName, long apiKey, HashMap<String, String> data, Context context) {
		Tracker tracker = new Tracker(context);
		tracker.trackConversion(conversionName, apiKey, data);
	}
	
}
