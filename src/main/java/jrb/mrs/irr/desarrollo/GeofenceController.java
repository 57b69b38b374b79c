/*
 * Declares fields for a context, a Google API client, a Gson instance, a pending geofence and
 * shared preferences. The class has no methods and assigns none of them.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;

public class GeofenceController {

	private final String TAG =GeofenceController.class.getName();
	private Context context;  
	private GoogleApiClient googleApiClient;
	private Gson gson;
	private Geofence geofenceToAdd;
	private SharedPreferences prefs;


}
