/*
 * Stand-in for the Google Maps API: Play services cannot run here, so this plain class has only
 * the members the app calls (plus getters for tests). It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the map: its position, title and icon.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    /**
     * Made by GoogleMap.addMarker (public in the stand-in only, so tests can build one).
     */
    public Marker(LatLng position, String title, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon set through MarkerOptions.icon, or null (stand-in only, for tests).
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
