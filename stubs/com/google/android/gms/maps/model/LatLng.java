/*
 * Stand-in for the Google Maps Android API v2 (renderer and map service): a plain stand-in that
 * draws nothing and keeps the map type, camera and markers it is given so tests can read them.
 */
package com.google.android.gms.maps.model;

/**
 * A point given by latitude and longitude, in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; Maps clamps latitude to ±90 and wraps longitude into ±180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
