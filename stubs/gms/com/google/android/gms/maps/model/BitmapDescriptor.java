// Stand-in for Google Play services, for running the app on Robolectric.
// A marker icon; it keeps the drawable resource id it was made from (0 for a bitmap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id it was made from, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
