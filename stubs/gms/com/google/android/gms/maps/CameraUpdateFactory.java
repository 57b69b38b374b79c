// Stand-in for Google Play services, for running the app on Robolectric.
// Makes CameraUpdates: move the target, move the target and zoom, or go to a camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        Objects.requireNonNull(latLng, "latLng");
        return new CameraUpdate(from -> new CameraPosition(latLng, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        Objects.requireNonNull(latLng, "latLng");
        return new CameraUpdate(from -> new CameraPosition(latLng, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        Objects.requireNonNull(cameraPosition, "cameraPosition");
        return new CameraUpdate(from -> cameraPosition);
    }
}
