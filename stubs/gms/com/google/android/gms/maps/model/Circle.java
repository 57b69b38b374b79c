// Stand-in for Google Play services, for running the app on Robolectric.
// A circle on a GoogleMap (made by GoogleMap.addCircle); remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final double radius;

    /** Made by GoogleMap.addCircle; map is the map's collection of circles. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        radius = options.getRadius();
    }

    public void remove() {
        map.remove(this);
    }

    public double getRadius() {
        return radius;
    }
}
