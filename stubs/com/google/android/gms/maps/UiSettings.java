// Stand-in for play-services-maps' UiSettings: keeps the zoom controls flag (see GoogleMap).
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
