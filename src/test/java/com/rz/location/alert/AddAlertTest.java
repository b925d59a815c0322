/*
 * Drives AddAlert under Robolectric with the extras that a calling screen sends, then checks what
 * lands in AlertDatabase, which toasts appear and when the screen finishes. The tests cover the
 * order of validation, the duplicate warning, the option rows, ringtone picking with its
 * permission request, and the cancel dialog. The row counts assume that each test starts with an
 * empty table.
 */
package com.rz.location.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import data.AlertDatabase;
import models.Alert;

@RunWith(RobolectricTestRunner.class)
public class AddAlertTest {
    /**
     * Uses the same database file as the activity, and is read here to see what a save stored.
     */
    final AlertDatabase database = new AlertDatabase(RuntimeEnvironment.getApplication());

    static AddAlert open(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAlert.class)
                .putExtra("source", source).putExtra("name", "Home").putExtra("address", "1 Main St")
                .putExtra("latitude", 45.5).putExtra("longitude", 9.25);
        // setup() runs create, start, resume and visible, so the views are filled from the extras
        // before the test touches them.
        return Robolectric.buildActivity(AddAlert.class, intent).setup().get();
    }

    /**
     * A sound that the host's media player can open, as the system ringtone picker would return.
     */
    static Uri ringtone() {
        Uri uri = Uri.parse("content://media/internal/audio/media/7");
        // MediaInfo(500, 0) describes a 500 ms sound with no preparation delay; without a
        // registered entry, the shadow player cannot open the URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        return uri;
    }

    static void toast(Activity activity, int message) {
        // Compares only the newest toast, so call this right after the action that should show it.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveStoresTheAlertFromIntentAndOptions() {
        // Both location permissions are granted up front, so the save registers its geofence
        // without asking and the screen can finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AddAlert activity = open("map");
        assertEquals("Home", ((EditText) activity.findViewById(R.id.editTextAddName)).getText().toString());
        assertEquals(activity.getString(R.string.default_sms_text), activity.smsMessageInput.getText().toString());
        assertEquals("300", activity.radiusSpinner.getSelectedItem());

        // Index 3 of the spinner holds "1000", which is saved as radius 1000.
        activity.radiusSpinner.setSelection(3);
        activity.vibrateCheckBox.setChecked(true);
        activity.smsCheckBox.setChecked(true);
        activity.saveButton.performClick();

        List<Alert> alerts = database.getAlerts();
        assertEquals(1, alerts.size());
        Alert alert = alerts.get(0);
        assertEquals("Home", alert.getName());
        assertEquals(45.5, alert.getLatitude(), 0);
        assertEquals(9.25, alert.getLongitude(), 0);
        assertEquals(1000, alert.getRadius());
        assertTrue(alert.isVibrate() && alert.isSmsEnabled() && !alert.isSoundEnabled());
        assertEquals(activity.getString(R.string.default_sms_text), alert.getSmsText());
        toast(activity, R.string.alert_added);
        // The save vibrates the device as feedback, and the shadow vibrator reports that it is
        // running.
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFieldsStoreNothingUntilUnchecked() {
        AddAlert activity = open("map");
        // Checks run in this order: name, then ringtone when sound is on, then message when SMS is
        // on. Each failure shows its toast and stores nothing.
        activity.nameInput.setText("");
        activity.saveButton.performClick();
        toast(activity, R.string.insert_name);

        activity.nameInput.setText("Home");
        activity.soundCheckBox.setChecked(true);
        activity.saveButton.performClick();
        toast(activity, R.string.select_ringtone);

        activity.soundCheckBox.setChecked(false);
        activity.smsCheckBox.setChecked(true);
        activity.smsMessageInput.setText("");
        activity.saveButton.performClick();
        toast(activity, R.string.insert_message);
        assertTrue(database.getAlerts().isEmpty());
        assertFalse(activity.isFinishing());

        // With both options off the save passes, even though no location permission was granted
        // here, so the row is stored before any permission prompt.
        activity.smsCheckBox.setChecked(false);
        activity.saveButton.performClick();
        assertEquals(1, database.getAlerts().size());
    }

    @Test
    public void unopenableDefaultRingtoneStillOpensTheScreen() {
        // commit() writes synchronously, so AddAlert sees the preference when it starts. No media
        // info is registered for this URI, so the player cannot open it, yet the screen still
        // opens and keeps the URI.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_ringtone", "content://media/internal/audio/media/99").commit();
        assertEquals("content://media/internal/audio/media/99", open("map").ringtoneUri);
    }

    @Test
    public void duplicateWarnsAndStillStores() {
        assertEquals(View.GONE, open("bookmark").duplicateCheckBox.getVisibility());
        // The old row shares the address "1 Main St" that open() sends, so hasDuplicate finds it
        // even though its coordinates differ.
        database.insert(new Alert(0, "Old", "1 Main St", "", 1, 2, 300, false, "", false, false, true));
        AddAlert activity = open("map");
        activity.duplicateCheckBox.setChecked(true);
        activity.saveButton.performClick();
        // showedToast searches every toast, since the warning need not be the latest one; the save
        // then goes ahead, which gives two rows.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.has_duplicate)));
        assertEquals(2, database.getAlerts().size());
    }

    @Test
    public void optionsButtonAndBoxesShowTheirRows() {
        AddAlert activity = open("map");
        Button options = activity.findViewById(R.id.buttonAddOptions);
        options.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytAddOptions).getVisibility());
        assertEquals(activity.getString(R.string.hide_options), options.getText().toString());
        options.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lytAddOptions).getVisibility());
        assertEquals(activity.getString(R.string.show_options), options.getText().toString());

        ((CheckBox) activity.findViewById(R.id.chkAddSound)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytAddSound).getVisibility());
        ((CheckBox) activity.findViewById(R.id.chkAddSound)).setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.lytAddSound).getVisibility());
        ((CheckBox) activity.findViewById(R.id.chkAddSms)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytAddSms).getVisibility());
    }

    @Test
    public void pickedRingtoneIsShownAndSaved() {
        AddAlert activity = open("map");
        activity.findViewById(R.id.buttonAddRingtone).performClick();
        // Code 100 is the permission request the ringtone button makes, and answering it as
        // granted is what starts the picker.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri picked = ringtone();
        // RESULT_OK with the picked URI is fed back through the same intent the activity started,
        // as the system picker would return it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertFalse(((TextView) activity.findViewById(R.id.textViewAddRingtoneName)).getText().toString().isEmpty());

        activity.soundCheckBox.setChecked(true);
        activity.saveButton.performClick();
        Alert alert = database.getAlerts().get(0);
        assertTrue(alert.isSoundEnabled());
        assertEquals(picked.toString(), alert.getRingtoneUri());
    }

    @Test
    public void cancelAsksBeforeClosing() {
        AddAlert activity = open("map");
        activity.cancelButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so that queue must run
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.cancelButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(database.getAlerts().isEmpty());
    }
}
