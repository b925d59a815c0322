/*
 * Opens EditAlert on a row inserted directly into AlertDatabase. It checks that the stored fields
 * are shown, that the name and message checks run as on the add screen, and that a passing save
 * rewrites that same row.
 */
package com.rz.location.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.AlertDatabase;
import models.Alert;

@RunWith(RobolectricTestRunner.class)
public class EditAlertTest {

    @Test
    public void showsTheStoredAlertAndUpdatesItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        // Read access to storage is granted before the screen opens, together with a ringtone URI
        // that the shadow media player can open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String ringtone = AddAlertTest.ringtone().toString();
        AlertDatabase database = new AlertDatabase(app);
        // insert returns the row id as a long; the screen takes it as the int alert_id, the same
        // way LocationAlert sends it.
        int id = (int) database.insert(new Alert(0, "Work", "5 High St", ringtone, 45.5, 9.25, 500, true, "Hello", true, true, true));

        EditAlert activity = Robolectric.buildActivity(EditAlert.class, new Intent(app, EditAlert.class).putExtra("alert_id", id)).setup().get();
        assertEquals("Work", activity.nameInput.getText().toString());
        assertEquals("5 High St", activity.addressInput.getText().toString());
        assertTrue(activity.soundCheckBox.isChecked() && activity.smsCheckBox.isChecked() && activity.vibrateCheckBox.isChecked());
        assertFalse(activity.ringtoneName.getText().toString().isEmpty());
        assertEquals("Hello", activity.smsMessageInput.getText().toString());
        assertEquals("500", activity.radiusSpinner.getSelectedItem());

        activity.nameInput.setText("");
        activity.saveButton.performClick();
        AddAlertTest.toast(activity, R.string.insert_name);

        activity.nameInput.setText("Office");
        activity.smsMessageInput.setText("");
        // Sound stays checked with a stored ringtone, so the next check to fail is the empty
        // message while SMS is on.
        activity.saveButton.performClick();
        AddAlertTest.toast(activity, R.string.insert_message);

        activity.smsCheckBox.setChecked(false);
        activity.vibrateCheckBox.setChecked(false);
        activity.saveButton.performClick();
        Alert alert = database.getAlert(id);
        // A single row in total shows that the save updated in place instead of inserting; the
        // coordinates and ringtone come through unchanged.
        assertEquals(1, database.getAlerts().size());
        assertEquals("Office", alert.getName());
        assertEquals(45.5, alert.getLatitude(), 0);
        assertEquals(9.25, alert.getLongitude(), 0);
        assertEquals(ringtone, alert.getRingtoneUri());
        assertFalse(alert.isVibrate() || alert.isSmsEnabled());
        AddAlertTest.toast(activity, R.string.alert_updated);
        assertTrue(activity.isFinishing());
    }
}
