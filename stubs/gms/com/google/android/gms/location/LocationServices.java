// Stand-in for Google Play services, for running the app on Robolectric.
// Entry point of the location APIs: the API to build a client with, the fused location API and
// the geofencing API, both of which work through Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
