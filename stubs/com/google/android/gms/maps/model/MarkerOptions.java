/*
 * Stand-in for the Google Maps API: Play services cannot run here, so this plain class has only
 * the members the app calls (plus getters for tests). It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * Builder of a marker's position, title and icon.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
