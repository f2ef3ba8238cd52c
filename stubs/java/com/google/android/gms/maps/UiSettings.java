// Stands in for Google Play services.
package com.google.android.gms.maps;

public class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
