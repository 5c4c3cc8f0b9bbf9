/*
 * Stand-in for the Google Maps Android API v2 (renderer and map service): a plain stand-in that
 * draws nothing and keeps the map type, camera and markers it is given so tests can read them.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map, made by GoogleMap.addMarker.
 */
public final class Marker {

    private final List<Marker> mapMarkers;
    /**
     * Fixed here; Maps markers can be moved and retitled.
     */
    private final LatLng position;
    private final String title;

    /**
     * @param mapMarkers the owning map's marker list, which {@link #remove()} takes this marker
     *            out of
     */
    public Marker(List<Marker> mapMarkers, LatLng position, String title) {
        this.mapMarkers = mapMarkers;
        this.position = position;
        this.title = title;
    }

    /**
     * Takes this marker off its map; removing it again does nothing.
     */
    public void remove() {
        mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
