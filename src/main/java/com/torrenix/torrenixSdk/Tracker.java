/*
 * Reports an app's first run and named conversions to a server as HTTP GET query strings built
 * from device details, sending each request on a background AsyncTask. For installation,
 * saveFirstExecution must run before sendFirstExecutionData, so that firstExecutionTime holds the
 * stored or newly saved timestamp instead of its default 0. Both the first-run time and the
 * "tracked" flag live in the private SharedPreferences file "Torrenix". The flag is set only when
 * an installation request gets status 201, so until then isNotTracked stays true and each
 * trackApplication call sends the installation again; conversion requests never touch the flag.
 */
package com.torrenix.torrenixSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Tracker {
	
	/**
	 * Plain HTTP endpoint shared by installation and conversion requests; parameters are appended
	 * as a query string. The system property torrenix.server.url points it at another server.
	 */
	protected static final String SERVER_URL = System.getProperty("torrenix.server.url", "http://adserver.torrenix.com/md.cpi.php");
	
	/**
	 * Source of the SharedPreferences, the Wi-Fi system service and the content resolver used
	 * below, so it must not be null.
	 */
	protected Context context;	
	
	/**
	 * Stays 0 until saveFirstExecution runs; sendFirstExecutionData sends whatever value it holds.
	 */
	protected long firstExecutionTime;
	/**
	 * Holds the URL-encoded name of the last conversion passed to trackConversion.
	 */
	protected String conversion;
	
	protected Tracker(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true until setApplicationTracked has stored the flag, which happens only after an
	 * installation request has answered 201.
	 */
	protected boolean isNotTracked() {
		boolean tracked = context.getSharedPreferences("Torrenix", Context.MODE_PRIVATE).getBoolean("tracked", false);
		return !tracked;
	}	
	
	/**
	 * The stored value -1 means no first run has been recorded yet, so the current time is saved
	 * once and reread on later runs. For example, the first launch stores its own time and every
	 * later launch sends that same time. commit() writes synchronously before the request is
	 * built.
	 */
	protected void saveFirstExecution() {
		SharedPreferences settings = context.getSharedPreferences("Torrenix", Context.MODE_PRIVATE);
		this.firstExecutionTime = settings.getLong("firstExecutionTime", -1);
		if(this.firstExecutionTime == -1) {
			this.firstExecutionTime = System.currentTimeMillis();
			settings.edit().putLong("firstExecutionTime", firstExecutionTime).commit();
		}
	}
	
	/**
	 * Values from the extra map are URL-encoded but their keys are appended unchanged, and a null
	 * value would make URLEncoder.encode throw.
	 */
	public void trackConversion(String conversionName, long apiKey, HashMap<String, String> data) {
		try {			
			this.conversion = URLEncoder.encode(conversionName, "utf-8");
			String mac = this.getMacAddress();
			String os = "android";
			String osVersion = URLEncoder.encode(this.getAndroidSdkVersion(), "utf-8");
			String device = URLEncoder.encode(this.getAndroidDeviceName(), "utf-8");
			String deviceId = this.getAndroidID();
			String params = "tracking=cpi_conversion" +
					"&appId=" + apiKey +
					"&conversion=" + this.conversion +
					"&mac=" + mac +
					"&os=" + os +
					"&osVersion=" + osVersion +
					"&device=" + device +
					"&deviceId=" + deviceId +
					"&sdkVersion=" + Torrenix.SDK_VERSION;
			
			// extra parameters are optional
			if (data != null) {
				// HashMap iteration order is not fixed, so the extra parameters can follow the
				// fixed ones in any order, each as "&key=value".
				for(Map.Entry<String, String> entry : data.entrySet()) {
					String key = entry.getKey();
					String value = URLEncoder.encode(entry.getValue(), "utf-8");
					String param = key + "=" + value;
					params = params + "&";
					params = params + param;
				}
			}
			
			String url = SERVER_URL + "?" + params;
			// false marks this as a conversion, so a 201 answer is only logged and the tracked
			// flag is left alone; doInBackground reads only the first argument.
			new AsyncRequest(false).execute(url, "");
		}
		catch (UnsupportedEncodingException e) { }
    }
	
	/**
	 * Sends firstExecutionTime as "time", so saveFirstExecution has to run first; the three helper
	 * getters already return URL-encoded values.
	 */
	protected void sendFirstExecutionData(long apiKey) {
		String mac = this.getMacAddress();
		String url = SERVER_URL + "?appId=" + apiKey + "&mac=" + mac + "&os=android&time=" + firstExecutionTime
				+ "&androidId=" + getAndroidID()
				+ "&osVersion=" + getAndroidSdkVersion()
				+ "&device=" + getAndroidDeviceName();		
		new AsyncRequest(true).execute(url, "");
	}	
	
	protected String getMacAddress() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}	
	
	/**
	 * Reads the device's ANDROID_ID setting and returns it URL-encoded, ready to drop into a query
	 * string.
	 */
	protected String getAndroidID() {
		String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		try {
			androidID = URLEncoder.encode(androidID, "utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		return androidID;
	}	
	
	/**
	 * Returns the OS release string URL-encoded, so any spaces in it become "+".
	 */
	protected String getAndroidSdkVersion() {
		String sdk = Build.VERSION.RELEASE;
		try {
			sdk = URLEncoder.encode(sdk, "utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
	    return sdk;
	}
	
	/**
	 * Returns the device model URL-encoded; for example, a model "Nexus 5" becomes "Nexus+5".
	 */
	protected String getAndroidDeviceName() {
		String deviceName = Build.MODEL;
		try {
			deviceName = URLEncoder.encode(deviceName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
	    
	    return deviceName;
	}	
	
	/**
	 * Called only from AsyncRequest.onPostExecute, after an installation request has succeeded.
	 */
	protected void setApplicationTracked() {
		SharedPreferences settings = context.getSharedPreferences("Torrenix", Context.MODE_PRIVATE);
		settings.edit().putBoolean("tracked", true).commit();
	}
	
	
	/**
	 * Runs one GET off the main thread; the installation flag decides whether a 201 answer marks
	 * the app as tracked.
	 */
	protected class AsyncRequest extends AsyncTask<String, Void, Integer>{

		protected boolean installation;
		
		public AsyncRequest(boolean installation) {
			this.installation = installation;
		}
		
	    @Override
	    protected Integer doInBackground(String... uri) {
	    	String url = uri[0];
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response;
	        int statusCode = 0;
	        HttpGet request = new HttpGet(url);
	        
	        // on failure the status code stays 0
	        try {
	            response = httpclient.execute(request);
	            statusCode = response.getStatusLine().getStatusCode();
	        } catch (ClientProtocolException e) {
	        } catch (IOException e) { }
	        return statusCode;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Only 201 counts as success. Any other code, including the 0 left by a network
	    	// exception, is logged, and for an installation it leaves the flag unset so the next
	    	// trackApplication tries again.
	    	if(result == 201) {
	    		if(this.installation) {
	    			setApplicationTracked();
	    			System.out.println("Application tracked!");
	    		} else {
	    			System.out.println("Conversion tracked!");
	    		}
	    		
	    	} else {
	    		System.out.println("Application not tracked: " + result);
	    	}
	    }
	}
}
