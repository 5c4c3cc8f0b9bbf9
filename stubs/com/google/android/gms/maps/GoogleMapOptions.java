/*
 * Stand-in for the Google Maps Android API v2 (renderer and map service): a plain stand-in that
 * draws nothing and keeps the map type, camera and markers it is given so tests can read them.
 */
package com.google.android.gms.maps;

/**
 * Map options; the app only creates one and sets nothing on it.
 */
public final class GoogleMapOptions {

    /**
     * Unlike the Maps class, there are no option setters such as mapType or camera.
     */
    public GoogleMapOptions() {
    }
}
