// Stand-in for Google Play services, for running the app on Robolectric.
// Reads back the extras GeofencingApi puts in the PendingIntent it sends: the triggering
// geofences and the transition.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, this stub has no error code, hasError or triggering location, and reads
 * back only the extras it puts in itself.
 */
public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String EXTRA_IDS = "com.google.android.gms.location.stand_in.IDS";
    static final String EXTRA_LATITUDES = "com.google.android.gms.location.stand_in.LATITUDES";
    static final String EXTRA_LONGITUDES = "com.google.android.gms.location.stand_in.LONGITUDES";
    static final String EXTRA_RADII = "com.google.android.gms.location.stand_in.RADII";
    static final String EXTRA_TYPES = "com.google.android.gms.location.stand_in.TYPES";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Null for a null intent; an intent without geofencing extras gives transition -1 and no fences. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        List<Geofence> fences = null;
        if (ids != null) {
            double[] lats = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] lngs = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
            fences = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                fences.add(new Geofence(ids.get(i), lats[i], lngs[i], radii[i], types[i]));
            }
        }
        return new GeofencingEvent(transition, fences);
    }

    /**
     * Stub-only helper: packs the fences into parallel arrays, index i of each holding fence i,
     * which fromIntent reads back.
     */
    static Intent toFillInIntent(int transition, List<Geofence> fences) {
        ArrayList<String> ids = new ArrayList<>();
        double[] lats = new double[fences.size()];
        double[] lngs = new double[fences.size()];
        float[] radii = new float[fences.size()];
        int[] types = new int[fences.size()];
        for (int i = 0; i < fences.size(); i++) {
            Geofence f = fences.get(i);
            ids.add(f.requestId);
            lats[i] = f.latitude;
            lngs[i] = f.longitude;
            radii[i] = f.radius;
            types[i] = f.transitionTypes;
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, lats)
                .putExtra(EXTRA_LONGITUDES, lngs)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_TYPES, types);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
