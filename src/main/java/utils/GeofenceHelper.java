package utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.rz.location.alert.GeofenceReceiver;

/**
 * Builds an alert's geofence and hands it to Play services, which reports entering it to
 * GeofenceReceiver.
 */
public class GeofenceHelper {
    private static final String TAG = GeofenceHelper.class.getSimpleName();
    Context context;

    public GeofenceHelper(Context context) {
        this.context = context;
    }

    /**
     * The request id is the alert id, which GeofenceReceiver parses back.
     */
    public Geofence createGeofence(long id, double latitude, double longitude, int radius) {
        return new Geofence.Builder()
                .setRequestId(String.valueOf(id))
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
    }

    public GeofencingRequest buildRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    public void addGeofences(GeofencingRequest request) {
        // Play services fills the geofencing event into this intent, so it is left mutable (the
        // default for the targetSdkVersion 29 that the manifest gives).
        Intent intent = new Intent(context, GeofenceReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent)
                .addOnSuccessListener(result -> Log.d(TAG, "Geofences added"))
                .addOnFailureListener(e -> Log.e(TAG, "Geofences not added", e));
    }
}
