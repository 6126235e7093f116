/* Stand-in for Google Maps' UiSettings: remembers which map controls are switched on. */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled;
    private boolean mCompassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }
}
