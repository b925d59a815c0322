/*
 * Runs when the alarm set by GeofenceReceiver fires: it loads the alert named by the "alert_id"
 * extra and shows a high-priority notification with the alert's name and address, whose tap opens
 * LocationAlert for that alert. The stored settings pick the notification sound and vibration, and
 * an SMS-enabled alert also starts SpeakService with its message. The alert id doubles as the
 * notification id, so a second alarm for the same alert replaces its notification instead of
 * adding one.
 */
package com.rz.location.alert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.rz.location.alert.helpers.SpeakService;

import data.AlertDatabase;
import models.Alert;

public class LocationAlarm extends BroadcastReceiver {
    //Variables
    int alertId = 0;
    Context context;
    Intent intent;
    AlertDatabase database;
    Alert alert;
    String channelId;

    //Classes
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        database = new AlertDatabase(context);
        alertId = intent.getIntExtra("alert_id", 0);
        // A missing extra gives id 0; the builder calls below read from the result, so the id must
        // name a stored alert.
        alert = database.getAlert(alertId);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Create Notification channel
        channelId = context.getString(R.string.alert_channel_id);
        // Channels exist only from Android 8.0; calling createNotificationChannel again with the
        // same id on later alarms does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }

        //Create Notification Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.location_updates_on_icon);
        builder.setAutoCancel(true);
        builder.setContentTitle(alert.getName());
        builder.setContentText(alert.getAddress());

        //Create Intent to open LocationAlert
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent locationAlertIntent = new Intent(context, LocationAlert.class);
        locationAlertIntent.putExtra("alert_id", alertId);
        stackBuilder.addNextIntentWithParentStack(locationAlertIntent);
        // The alert id as request code keeps each alert's tap intent apart; FLAG_CANCEL_CURRENT
        // replaces only the earlier intent of the same alert.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(alertId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        //Sound
        Uri sound = alert.isSoundEnabled() ? Uri.parse(alert.getRingtoneUri()) : Settings.System.DEFAULT_NOTIFICATION_URI;
        // With sound off the default notification sound is used; with sound on the stored ringtone
        // URI is used as stored.
        builder.setSound(sound);

        //SMS
        if (alert.isSmsEnabled()) {
            // The message and address are joined by one space; for example "Wake up" and "Main
            // Street" give "Wake up Main Street".
            String msg = alert.getSmsText() + " " + alert.getAddress();
            Intent msgIntent = new Intent(context, SpeakService.class);
            msgIntent.putExtra("text_to_speak", msg);
            // SpeakService gets the text under "text_to_speak" and is started before the
            // notification is posted.
            context.startService(msgIntent);
        }

        //Vibrate
        if (alert.isVibrate()) {
            long[] pattern = new long[]{1000, 1000, 1000};//Wait, Vibrate, Wait
            builder.setVibrate(pattern);
        }

        //Other properties
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setColor(Color.CYAN);

        //Display Notification
        notificationManager.notify(alertId, builder.build());
    }
}
