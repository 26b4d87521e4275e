// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult:
// only the members the app uses.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
