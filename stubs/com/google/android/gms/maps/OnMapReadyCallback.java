/*
 * Stand-in for the Google Maps API: Play services cannot run here, so this plain class has only
 * the members the app calls (plus getters for tests). It draws no map.
 */
package com.google.android.gms.maps;

/**
 * Told when a map is ready to be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called with the map once it can be used.
     */
    void onMapReady(GoogleMap googleMap);
}
