/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common),
 * which no registry serves: the status code that the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
