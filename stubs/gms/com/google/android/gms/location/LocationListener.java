// Stand-in for Google Play services, for running the app on Robolectric.
// Receives the positions asked for with FusedLocationProviderApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
