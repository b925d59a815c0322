/*
 * Stand-in for Google Play services' geofencing, the device service behind
 * LocationServices.getGeofencingClient, which this host lacks (the real client fails with status
 * 17 here). A Robolectric shadow, named in src/test/resources/robolectric.properties, so tests and
 * the Robolectric start get GeofencingStandIn in place of the real client.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    private static GeofencingStandIn standIn;

    /**
     * One stand-in per application, so each Robolectric test starts with no geofences.
     */
    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        Context application = context.getApplicationContext();
        if (standIn == null || standIn.context != application) standIn = new GeofencingStandIn(application);
        return standIn;
    }
}
