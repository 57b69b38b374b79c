// Stand-in for Google Play services, for running the app on Robolectric.
// Told by SupportMapFragment.getMapAsync when its GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
