package jrb.mrs.irr.desarrollo;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host part for the tests: on SDK 35 Settings.Secure.isLocationProviderEnabled asks a location
 * system service that Robolectric does not run; here it asks the LocationManager, whose GPS
 * provider the tests switch on and off.
 */
@Implements(Settings.Secure.class)
public class ShadowAjustesGps extends ShadowSettings.ShadowSecure {
	@Implementation
	protected static boolean isLocationProviderEnabled(ContentResolver cr, String proveedor) {
		return ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(proveedor);
	}
}
