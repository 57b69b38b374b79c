// Stand-in for Google Play services, for running the app on Robolectric.
// A circle on a GoogleMap (made by GoogleMap.addCircle); remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /** Made by GoogleMap.addCircle; map is the map's collection of circles. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
