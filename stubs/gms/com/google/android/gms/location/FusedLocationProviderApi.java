// Stand-in for Google Play services, for running the app on Robolectric.
// Location updates come from Android's LocationManager, GPS provider: each request is handed on
// with its interval, fastest interval and priority, and every position the LocationManager
// delivers (e.g. one set with Robolectric's ShadowLocationManager) reaches the
// app's LocationListener on the looper of the requesting thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class FusedLocationProviderApi {

    /** The LocationManager listeners of one client, by the app listener they feed. */
    private static final class Registrations implements AutoCloseable {
        final LocationManager locationManager;
        final Map<LocationListener, android.location.LocationListener> byListener = new IdentityHashMap<>();

        Registrations(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        void remove(LocationListener listener) {
            android.location.LocationListener forwarder = byListener.remove(listener);
            if (forwarder != null) {
                locationManager.removeUpdates(forwarder);
            }
        }

        @Override
        public void close() {
            for (LocationListener listener : new ArrayList<>(byListener.keySet())) {
                remove(listener);
            }
        }
    }

    FusedLocationProviderApi() {
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static Registrations registrations(GoogleApiClient client) {
        return client.getStandInState(Registrations.class, () -> new Registrations(client.getContext()));
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        checkConnected(client);
        Registrations regs = registrations(client);
        regs.remove(listener); // a new request for the same listener replaces the old one

        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Executor executor = handler::post;
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };

        long interval = request.getInterval();
        android.location.LocationRequest androidRequest = new android.location.LocationRequest.Builder(interval)
                .setMinUpdateIntervalMillis(Math.min(request.getFastestInterval(), interval))
                .setQuality(quality(request.getPriority()))
                .build();
        regs.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, androidRequest, executor, forwarder);
        regs.byListener.put(listener, forwarder);
        return new PendingResult<>(new Status());
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        registrations(client).remove(listener);
        return new PendingResult<>(new Status());
    }

    private static int quality(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return android.location.LocationRequest.QUALITY_HIGH_ACCURACY;
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                return android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY;
            // PRIORITY_NO_POWER also lands here, so this stub still asks GPS for fixes. Play
            // services, by contrast, gives that priority only fixes that other requests cause.
            default:
                return android.location.LocationRequest.QUALITY_LOW_POWER;
        }
    }
}
