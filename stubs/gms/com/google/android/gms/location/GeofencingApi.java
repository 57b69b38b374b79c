// Stand-in for Google Play services, for running the app on Robolectric.
// Keeps the circular geofences added through a client and follows the GPS provider of Android's
// LocationManager. When a position (e.g. one set with Robolectric's ShadowLocationManager) enters
// a fence, or leaves it if EXIT was asked, the fence's PendingIntent is sent with extras that
// GeofencingEvent.fromIntent reads back. On adding, fences are also checked against the last
// known GPS position, for the request's initial trigger.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private static final int UNKNOWN = 0;
    private static final int INSIDE = 1;
    private static final int OUTSIDE = 2;

    private static final class Entry {
        final Geofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        int state = UNKNOWN;

        Entry(Geofence fence, PendingIntent pendingIntent, int initialTrigger) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /** The geofences of one client and the GPS listener that watches them while there are any. */
    private static final class Fences implements android.location.LocationListener {
        final Context context;
        final LocationManager locationManager;
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Entry> entries = new ArrayList<>();
        boolean listening;

        Fences(Context context) {
            this.context = context;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        void listen() {
            if (!entries.isEmpty() && !listening) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
                listening = true;
            } else if (entries.isEmpty() && listening) {
                locationManager.removeUpdates(this);
                listening = false;
            }
        }

        void removeIds(List<String> ids) {
            entries.removeIf(e -> ids.contains(e.fence.requestId));
        }

        @Override
        public void onLocationChanged(Location location) {
            check(location, new ArrayList<>(entries));
        }

        /** Checks the given fences (those still registered) against a position and sends what fires. */
        void check(Location location, List<Entry> which) {
            // fences that fire, grouped by PendingIntent and transition
            Map<PendingIntent, Map<Integer, List<Geofence>>> fired = new LinkedHashMap<>();
            float[] distance = new float[1];
            for (Entry e : which) {
                if (!entries.contains(e)) {
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        e.fence.latitude, e.fence.longitude, distance);
                boolean inside = distance[0] <= e.fence.radius;
                int transition = 0;
                if (e.state == UNKNOWN) {
                    if (inside && (e.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    }
                } else if (inside && e.state == OUTSIDE) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && e.state == INSIDE) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                e.state = inside ? INSIDE : OUTSIDE;
                if (transition != 0 && (e.fence.transitionTypes & transition) != 0) {
                    fired.computeIfAbsent(e.pendingIntent, k -> new LinkedHashMap<>())
                            .computeIfAbsent(transition, k -> new ArrayList<>())
                            .add(e.fence);
                }
            }

            for (Map.Entry<PendingIntent, Map<Integer, List<Geofence>>> byIntent : fired.entrySet()) {
                for (Map.Entry<Integer, List<Geofence>> byTransition : byIntent.getValue().entrySet()) {
                    try {
                        byIntent.getKey().send(context, 0,
                                GeofencingEvent.toFillInIntent(byTransition.getKey(), byTransition.getValue()));
                    } catch (PendingIntent.CanceledException canceled) {
                    }
                }
            }
            listen();
        }
    }

    GeofencingApi() {
    }

    private static Fences fences(GoogleApiClient client) {
        return client.getStandInState(Fences.class, () -> new Fences(client.getContext()));
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        FusedLocationProviderApi.checkConnected(client);
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        final Fences fences = fences(client);
        List<String> ids = new ArrayList<>();
        for (Geofence g : request.geofences) {
            ids.add(g.requestId);
        }
        fences.removeIds(ids); // a fence with the same request id is replaced
        final List<Entry> added = new ArrayList<>();
        for (Geofence g : request.geofences) {
            added.add(new Entry(g, pendingIntent, request.initialTrigger));
        }
        fences.entries.addAll(added);
        fences.listen();

        // check the new fences against the position already known, unless a fix came first
        fences.handler.post(() -> {
            Location last = fences.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            List<Entry> unchecked = new ArrayList<>();
            for (Entry e : added) {
                if (e.state == UNKNOWN) {
                    unchecked.add(e);
                }
            }
            if (last != null && !unchecked.isEmpty()) {
                fences.check(last, unchecked);
            }
        });
        return new PendingResult<>(new Status());
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        FusedLocationProviderApi.checkConnected(client);
        Fences fences = fences(client);
        fences.removeIds(geofenceRequestIds);
        fences.listen();
        return new PendingResult<>(new Status());
    }
}
