// Stand-in for Google Play services, for running the app on Robolectric.
// A line on a GoogleMap (made by GoogleMap.addPolyline, with a copy of the options' points);
// remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; map is the map's collection of polylines. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
