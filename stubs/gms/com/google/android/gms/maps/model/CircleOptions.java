// Stand-in for Google Play services, for running the app on Robolectric.
// What GoogleMap.addCircle makes a Circle from: the radius (metres); centre, stroke and fill are
// ignored.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private double radius;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public double getRadius() {
        return radius;
    }
}
