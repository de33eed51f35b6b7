/*
 * Stand-in for Google Play services' ConnectionResult (not served by Maven Central): the result
 * codes the app's Play services check reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
