// Stand-in for Google Play services, for running the app on Robolectric.
// A circular geofence: request id, centre, radius, transitions to report and expiry.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final long expirationDuration;

    Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
            long expirationDuration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationDuration = expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private boolean regionSet;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            regionSet = true;
            return this;
        }

        /** Milliseconds from registration; a negative value (NEVER_EXPIRE) never expires. */
        public Builder setExpirationDuration(long millis) {
            expirationDuration = millis < 0 ? NEVER_EXPIRE : millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!regionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Geofence transition types not set.");
            }
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, expirationDuration);
        }
    }
}
