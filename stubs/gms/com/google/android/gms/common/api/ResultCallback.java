// Stand-in for Google Play services, for running the app on Robolectric.
// Receives the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
