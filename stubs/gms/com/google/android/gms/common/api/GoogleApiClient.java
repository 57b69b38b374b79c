// Stand-in for Google Play services, for running the app on Robolectric.
// connect() reports onConnected(null) to the callbacks from the main looper; the location APIs
// keep their per-client registrations on the client (see getStandInState).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Accepted for the app's sake; the stand-in never fails to connect. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Api> apis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, Object> standInState = new LinkedHashMap<>();
    private final Runnable finishConnect = this::finishConnect;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder b) {
        context = b.context.getApplicationContext() != null ? b.context.getApplicationContext() : b.context;
        callbacks = new ArrayList<>(b.callbacks);
        apis = new ArrayList<>(b.apis);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(finishConnect);
    }

    private void finishConnect() {
        if (!connecting) {
            return;
        }
        connecting = false;
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
            c.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    /** Ends the connection; location update registrations made through this client end too. */
    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
        for (Object state : standInState.values()) {
            if (state instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) state).close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stand-in hook: the object of the given type kept on this client, made by factory on first
     * use. The location APIs keep their registrations here; those that are AutoCloseable are
     * closed by disconnect().
     */
    public <T> T getStandInState(Class<T> type, Supplier<T> factory) {
        Object state = standInState.get(type);
        if (state == null) {
            state = factory.get();
            standInState.put(type, state);
        }
        return type.cast(state);
    }
}
