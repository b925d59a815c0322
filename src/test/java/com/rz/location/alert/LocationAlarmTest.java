/*
 * Checks, under Robolectric, the path from a stored alert to its alarm. An alert is inserted
 * through AlertDatabase, its row id is broadcast to LocationAlarm, and the main looper is drained
 * so the receiver runs. The test then reads the notification posted under that same id and the
 * service start queued on the application. It runs SpeakService by hand and completes the
 * text-to-speech setup itself. Finally a second alert fires, to show that it leaves the first
 * notification's tap intent usable.
 */
package com.rz.location.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.rz.location.alert.helpers.SpeakService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import data.AlertDatabase;
import models.Alert;

@RunWith(RobolectricTestRunner.class)
public class LocationAlarmTest {

    @Test
    public void postsTheNotificationAndSpeaksTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // From Android 8 on, NotificationCompat leaves sound and vibration to the channel, so the
        // alert's ringtone and pattern don't show on the notification here (SDK 35).
        AlertDatabase database = new AlertDatabase(app);
        // insert returns a long row id. It is narrowed to int because the notification is looked
        // up by an int id and the alert_id extra is read back with getIntExtra.
        int id = (int) database.insert(new Alert(0, "Home", "1 Main St", "content://media/internal/audio/media/7", 45.5, 9.25, 300, true, "Arrived at", true, true, true));

        app.sendBroadcast(new Intent(app, LocationAlarm.class).putExtra("alert_id", id));
        // Broadcasts are delivered on the main looper. Without idling it, the receiver has not
        // run, so no notification or service start would exist yet.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(app.getString(R.string.alert_channel_id), notification.getChannelId());
        assertEquals("Home", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 Main St", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        // Only the last saved intent is checked. In a PendingIntent holding several activity
        // intents, the last one is the activity shown on tap.
        assertEquals(LocationAlert.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertEquals(id, tap[tap.length - 1].getIntExtra("alert_id", 0));

        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(SpeakService.class.getName(), speak.getComponent().getClassName());
        Robolectric.buildService(SpeakService.class, speak).create().startCommand(0, 1);
        TextToSpeech textToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech can only go out once the engine reports ready, so the test calls the stored init
        // listener with SUCCESS itself.
        shadowOf(textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The expected text is the alert's message, a space, then its address: "Arrived at" plus
        // "1 Main St".
        assertEquals("Arrived at 1 Main St", shadowOf(textToSpeech).getLastSpokenText());

        int other = (int) database.insert(new Alert(0, "Work", "5 High St", "", 1, 2, 300, false, "", false, false, true));
        app.sendBroadcast(new Intent(app, LocationAlarm.class).putExtra("alert_id", other));
        shadowOf(Looper.getMainLooper()).idle();
        // The second alert has a different id. If its notification's PendingIntent replaced or
        // cancelled the first one, this check would fail.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }
}
