// Stand-in for Google Play services, for running the app on Robolectric.
// Result of an API call; the stand-in's calls always succeed, and the app reads nothing from it.
package com.google.android.gms.common.api;

public final class Status {
}
