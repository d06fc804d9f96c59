/*
 * Stand-in for the Google Maps API: Play services cannot run here, so this plain class has only
 * the members the app calls (plus getters for tests). It draws no map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon; here it just holds its bitmap.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap this icon was made from (stand-in only, for tests).
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
