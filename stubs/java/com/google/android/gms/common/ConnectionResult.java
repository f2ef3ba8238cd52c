// Stands in for Google Play services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=SUCCESS}";
    }
}
