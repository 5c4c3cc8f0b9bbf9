/*
 * Stand-in for the Google Maps Android API v2 (renderer and map service): a plain stand-in that
 * draws nothing and keeps the map type, camera and markers it is given so tests can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by {@link CameraUpdateFactory}: the position the camera goes to.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
