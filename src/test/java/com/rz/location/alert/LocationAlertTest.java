/*
 * Checks the main screen under Robolectric with one alert stored. The launcher intent must resolve
 * to LocationAlert, its list must show that single row, and tapping the row must start EditAlert
 * carrying the alert's id. The add button is then tried twice. First, with an unparsable latitude,
 * it must show the invalid-coordinates toast and start nothing. Then, with valid coordinates and
 * an address, it must start AddAlert with those values as extras.
 */
package com.rz.location.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import data.AlertDatabase;
import models.Alert;

@RunWith(RobolectricTestRunner.class)
public class LocationAlertTest {

    @Test
    public void listsAlertsAndOpensEditAndAdd() {
        Application app = RuntimeEnvironment.getApplication();
        AlertDatabase database = new AlertDatabase(app);
        long id = database.insert(new Alert(0, "Home", "1 Main St", "", 45.5, 9.2, 300, false, "", false, false, true));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LocationAlert.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the list adapter is already filled from the
        // database when it is read.
        LocationAlert activity = Robolectric.buildActivity(LocationAlert.class, launch).setup().get();
        ListView list = activity.findViewById(R.id.listAlerts);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditAlert.class.getName(), edit.getComponent().getClassName());
        // getIntExtra gives an int that widens to long for comparison with the row id. A result of
        // 0 would mean the extra was missing.
        assertEquals(id, edit.getIntExtra("alert_id", 0));

        ((EditText) activity.findViewById(R.id.editTextLatitude)).setText("x");
        activity.findViewById(R.id.buttonAdd).performClick();
        // Longitude is also still empty here. A null from getNextStartedActivity proves that no
        // activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.invalid_coordinates), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editTextLatitude)).setText("45.1");
        ((EditText) activity.findViewById(R.id.editTextLongitude)).setText("-9.25");
        ((EditText) activity.findViewById(R.id.editTextAddress)).setText("2 Side St");
        activity.findViewById(R.id.buttonAdd).performClick();
        // The EditAlert intent was already taken from the queue above, so this must be the one
        // started by the second click.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAlert.class.getName(), add.getComponent().getClassName());
        // A delta of 0 demands the exact double, so 45.1 must pass through unrounded.
        assertEquals(45.1, add.getDoubleExtra("latitude", 0), 0);
        assertEquals(-9.25, add.getDoubleExtra("longitude", 0), 0);
        assertEquals("2 Side St", add.getStringExtra("address"));
    }
}
