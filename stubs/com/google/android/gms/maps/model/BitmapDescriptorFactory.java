/*
 * Stand-in for the Google Maps API: Play services cannot run here, so this plain class has only
 * the members the app calls (plus getters for tests). It draws no map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * An icon holding the given bitmap.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
