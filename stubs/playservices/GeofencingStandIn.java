/*
 * Stand-in for Google Play services' geofencing service, handed out by ShadowLocationServices under
 * Robolectric. It keeps each geofence added with its PendingIntent and, told where the device now
 * is, sends the ENTER and EXIT events that GeofencingEvent.fromIntent reads.
 */
package playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingStandIn implements GeofencingClient {
    final Context context;
    final Map<String, Geofence> geofences = new LinkedHashMap<>();
    final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();
    final Set<String> inside = new HashSet<>();
    Location location;

    GeofencingStandIn(Context context) {
        this.context = context;
    }

    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences.values());
    }

    /**
     * A geofence added again replaces the old one. With a known device location, one that the
     * device is already inside fires ENTER at once when the request asks for it.
     */
    @Override
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
            pendingIntents.put(geofence.getRequestId(), pendingIntent);
            inside.remove(geofence.getRequestId());
            if (location != null && contains(geofence, location)) {
                inside.add(geofence.getRequestId());
                if ((request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0)
                    send(geofence, Geofence.GEOFENCE_TRANSITION_ENTER);
            }
        }
        // Succeeds at once with no permission check. The real Play services client fails when the
        // app lacks location permission.
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, PendingIntent> entry : pendingIntents.entrySet())
            if (entry.getValue().equals(pendingIntent)) ids.add(entry.getKey());
        return removeGeofences(ids);
    }

    @Override
    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            geofences.remove(id);
            pendingIntents.remove(id);
            inside.remove(id);
        }
        return Tasks.forResult(null);
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        // Gives null here, where the real client returns its API key.
        return null;
    }

    /**
     * Moves the device: each geofence that it came into sends ENTER and each that it left sends
     * EXIT, where the geofence asks for that transition.
     */
    public void moveTo(double latitude, double longitude) {
        location = new Location("stand-in");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        for (Geofence geofence : geofences.values()) {
            boolean nowInside = contains(geofence, location);
            if (nowInside != inside.contains(geofence.getRequestId())) {
                if (nowInside) inside.add(geofence.getRequestId());
                else inside.remove(geofence.getRequestId());
                // Only ENTER and EXIT are ever sent. Unlike Play services, no DWELL event follows
                // a loitering delay, and geofence expiration is never applied.
                send(geofence, nowInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
    }

    private static boolean contains(Geofence geofence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    private void send(Geofence geofence, int transition) {
        if ((geofence.getTransitionTypes() & transition) == 0) return;
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            pendingIntents.get(geofence.getRequestId()).send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            removeGeofences(List.of(geofence.getRequestId()));
        }
    }
}
