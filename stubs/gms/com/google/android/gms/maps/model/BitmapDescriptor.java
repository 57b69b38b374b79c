// Stand-in for Google Play services, for running the app on Robolectric.
// A marker icon; it keeps what it was made from (a drawable resource id or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id it was made from, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap it was made from, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
