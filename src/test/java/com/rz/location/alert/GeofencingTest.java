/*
 * Checks the path from saving an alert to a registered geofence, and from a geofence event to a
 * scheduled alarm. The geofencing client is cast to GeofencingStandIn to read what was registered
 * and to call moveTo. GeofenceReceiver is fed intents directly, and the AlarmManager shadow shows
 * what was scheduled.
 */
package com.rz.location.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import data.AlertDatabase;
import playservices.GeofencingStandIn;
import utils.GeofenceHelper;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both to grant the permissions and as the names answered in onRequestPermissionsResult.
     */
    final String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    GeofencingStandIn standIn() {
        return (GeofencingStandIn) LocationServices.getGeofencingClient(app);
    }

    int savedId() {
        // Valid only after a save, when the table holds that one alert.
        return new AlertDatabase(app).getAlerts().get(0).getId();
    }

    @Test
    public void saveWithPermissionRegistersTheGeofence() {
        shadowOf(app).grantPermissions(location);
        AddAlertTest.open("map").saveButton.performClick();

        List<Geofence> geofences = standIn().getGeofences();
        assertEquals(1, geofences.size());
        Geofence geofence = geofences.get(0);
        assertEquals(String.valueOf(savedId()), geofence.getRequestId());
        assertEquals(45.5, geofence.getLatitude(), 0);
        assertEquals(9.25, geofence.getLongitude(), 0);
        // 300 is the spinner's default radius, which open() leaves unchanged.
        assertEquals(300, geofence.getRadius(), 0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, geofence.getTransitionTypes());
    }

    @Test
    public void saveWithoutPermissionAsksAndRegistersOnGrant() {
        AddAlert activity = AddAlertTest.open("map");
        activity.saveButton.performClick();
        // Without permission the save asks with request code 300 and keeps the screen open.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
        assertTrue(standIn().getGeofences().isEmpty());

        // A denial shows a toast and leaves no geofence. A later grant on the same code still
        // registers the saved alert, so the row exists before the permission is given.
        activity.onRequestPermissionsResult(300, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AddAlertTest.toast(activity, R.string.permission_required);
        assertTrue(standIn().getGeofences().isEmpty());

        activity.onRequestPermissionsResult(300, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(String.valueOf(savedId()), standIn().getGeofences().get(0).getRequestId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enteringSchedulesTheAlarmAndOtherEventsDoNot() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        GeofenceReceiver receiver = new GeofenceReceiver();
        ArrayList<byte[]> exited = new ArrayList<>();
        // A geofence with id 7 at latitude 1, longitude 2, serialized the way Play services packs
        // its list into the broadcast, here sent with an exit transition.
        exited.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) new GeofenceHelper(app).createGeofence(7, 1, 2, 100)));
        // Neither an intent carrying an error code nor an exit event may schedule an alarm.
        receiver.onReceive(app, new Intent().putExtra("gms_error_code", 1000));
        receiver.onReceive(app, new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", exited));
        assertNull(alarms.getNextScheduledAlarm());

        shadowOf(app).grantPermissions(location);
        AddAlertTest.open("map").saveButton.performClick();
        // Longitude 9.251 is 0.001 degrees east of the saved 9.25. At latitude 45.5 one degree of
        // longitude spans about 111.32 km × cos 45.5° ≈ 78 km, so the point is about 78 m away,
        // inside the 300 m radius.
        standIn().moveTo(45.5, 9.251);
        // Runs the broadcast and receiver work queued on the main looper before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LocationAlarm.class.getName(), alarm.getComponent().getClassName());
        assertEquals(savedId(), alarm.getIntExtra("alert_id", 0));
    }
}
