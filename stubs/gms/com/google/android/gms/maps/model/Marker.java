// Stand-in for Google Play services, for running the app on Robolectric.
// A marker on a GoogleMap (made by GoogleMap.addMarker); remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; map is the map's collection of markers. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
    }

    /** Stand-in hook: the current icon. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
