/*
 * Handles geofencing broadcasts: events with an error are logged and dropped, and only enter
 * transitions are acted on. For each geofence that fired, the request id is parsed as an alert id
 * and scheduleAlarm sends LocationAlarm a broadcast carrying it as "alert_id" through
 * AlarmManager. onReceive sets the context and alarmManager fields before scheduleAlarm reads
 * them.
 */
package com.rz.location.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {
    private static final String TAG = GeofenceReceiver.class.getSimpleName();
    Context context;
    AlarmManager alarmManager;

    protected void scheduleAlarm(int alertId) {
        Log.d(TAG, "Setting alarm");
        //Create LocationAlarm
        Intent locationAlarmIntent = new Intent(context, LocationAlarm.class);
        locationAlarmIntent.putExtra("alert_id", alertId);
        // The alert id as request code gives each alert its own PendingIntent, so the cancel below
        // matches only that alert's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alertId, locationAlarmIntent, PendingIntent.FLAG_IMMUTABLE);

        // Cancel then set leaves at most one pending alarm per alert. The trigger time of 1000 ms
        // after boot has already passed, so AlarmManager fires it right away.
        alarmManager.cancel(pendingIntent);//Cancel existing alarm

        //Set alarm
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, pendingIntent);
        Log.d(TAG, "Alarm set");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an error the status code is logged as text and the broadcast is dropped.
        if (geofencingEvent.hasError()) {
            String errorMsg = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMsg);
            return;
        }

        // Which transition type ?
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.d(TAG, "Geofence entered");
            // Get the geofences that were triggered
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for (int i = 0; i < triggeringGeofences.size(); i++) {
                // A request id that is not a decimal integer makes parseInt throw and ends the
                // loop.
                scheduleAlarm(Integer.parseInt(triggeringGeofences.get(i).getRequestId()));
            }
        }
    }
}
