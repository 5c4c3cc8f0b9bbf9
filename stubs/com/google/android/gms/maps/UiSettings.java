/*
 * Stand-in for the Google Maps Android API v2 (renderer and map service): a plain stand-in that
 * draws nothing and keeps the map type, camera and markers it is given so tests can read them.
 */
package com.google.android.gms.maps;

/**
 * The map's on-screen controls; nothing is drawn, so there are none to switch.
 */
public final class UiSettings {

    UiSettings() {
    }

    /**
     * Ignored here; Maps shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
