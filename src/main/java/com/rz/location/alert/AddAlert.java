/*
 * Lets the user turn a place passed in by the launching intent into a stored alert. onCreate reads
 * the name, address, coordinates and source from the extras and fills the form with defaults from
 * Preferences. The save branch of onClick checks the form, inserts an Alert into AlertDatabase and
 * registers a geofence for it once location permission is present. When permission is missing, the
 * geofence is built later in onRequestPermissionsResult from the alertId, latitude, longitude and
 * radius fields the save left behind, so those fields carry state between the two calls. The
 * ringtone picker result comes back through ringtonePickerLauncher into ringtoneUri, which the
 * save then reads.
 */
package com.rz.location.alert;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import data.AlertDatabase;
import models.Alert;
import models.DuplicateAlertQuery;
import permissions.PermissionUtils;
import tools.FeedbackHelper;
import utils.GeofenceHelper;
import utils.Preferences;

public class AddAlert extends AppCompatActivity implements View.OnClickListener {
    //Variables
    int alertId = 0;
    /**
     * Set from the "source" extra; the value "bookmark" (in any case) hides the duplicate box in
     * onCreate, so saves from that source never query for duplicates.
     */
    String source = "";
    String name = "";
    /**
     * The coordinates come only from the launching intent; no input on this screen changes them,
     * and they go unchanged into the alert, the duplicate query and the geofence.
     */
    double latitude = 0;
    double longitude = 0;
    String address = "";
    /**
     * Empty means no sound chosen. It starts as the "default_ringtone" preference, is replaced by
     * each picker result, and is handed back to the picker as the item to preselect.
     */
    String ringtoneUri = "";
    String smsText = "";
    /**
     * Holds the "default_radius" preference only until the spinner is set; each save overwrites it
     * with the spinner's value, which the permission callback then reuses.
     */
    int radius = 0;

    /**
     * Reset on each save; an option whose box is checked and whose input is empty clears its flag.
     */
    boolean soundValid = true;
    boolean smsValid = true;

    //Classes
    Dialog dialog;
    GeofenceHelper geofenceHelper;
    Preferences preferences;
    AlertDatabase database;
    /**
     * Rebuilt on every save attempt; an attempt that fails validation leaves a half-filled
     * instance here that is never stored.
     */
    Alert alert;

    //Xml components
    Toolbar toolbar;
    EditText nameInput;
    EditText addressInput;
    Button optionsButton;
    LinearLayout optionsLayout;
    CheckBox soundCheckBox;
    LinearLayout soundLayout;
    Button ringtoneButton;
    TextView ringtoneName;
    CheckBox smsCheckBox;
    LinearLayout smsLayout;
    EditText smsMessageInput;
    CheckBox vibrateCheckBox;
    Spinner radiusSpinner;
    /**
     * Entries of R.array.radius, each parsed as an int both to preselect the spinner and on save;
     * an entry that is not a number makes parseInt throw.
     */
    String radiusValues[];
    CheckBox duplicateCheckBox;
    Button saveButton;
    Button cancelButton;

    // Ringtone picker launcher
    private final ActivityResultLauncher<Intent> ringtonePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRingtonePicked);

    /**
     * A cancelled picker returns no data, and a result may carry no URI; in both cases the earlier
     * ringtoneUri and label stay as they were.
     */
    private void onRingtonePicked(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                // Kept as a string so the save can test it with isEmpty and pickRingtone can parse
                // it back.
                ringtoneUri = uri.toString();
                ringtoneName.setText(ringtone.getTitle(this));
            }
        }
    }

    /**
     * Only shows or hides the ringtone row; ringtoneUri is kept, so unchecking and checking again
     * restores the same choice, and the save ignores it while the box is unchecked.
     */
    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
        soundLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void onSmsToggled(CompoundButton buttonView, boolean isChecked) {
        smsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Positive answer of the cancel dialog: closes the screen without saving anything.
     */
    private void finishOnDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Negative answer: only closes the dialog and leaves the form as it was.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAddCancel:
                showConfirmDialog();
                break;

            case R.id.buttonAddSave:
                try {
                    name = nameInput.getText().toString();
                    address = addressInput.getText().toString();
                    // The spinner position indexes the same array the spinner was preselected
                    // from; for example, if the array were {"100", "300", "500"} and position 1
                    // were selected, radius becomes 300.
                    radius = Integer.parseInt(radiusValues[radiusSpinner.getSelectedItemPosition()]);

                    // Name and address are both required; if either is empty the insert_name toast
                    // shows and nothing else runs.
                    if ((!name.isEmpty()) && (!address.isEmpty())) {
                        // Starts with id 0, the vibrate box's state and a last argument of true;
                        // the sound and SMS blocks below call the setters only when their box is
                        // checked and its input is filled.
                        alert = new Alert(0, name, address, "", latitude, longitude, radius, false, "", vibrateCheckBox.isChecked(), false, true);
                        soundValid = true;
                        smsValid = true;

                        //Sound
                        if (soundCheckBox.isChecked()) {
                            // A checked sound box without a picked ringtone blocks the save and
                            // asks for one.
                            if (!ringtoneUri.isEmpty()) {
                                soundValid = true;
                                alert.setSoundEnabled(true);
                                alert.setRingtoneUri(ringtoneUri);
                            } else {
                                soundValid = false;
                                showToast(R.string.select_ringtone);
                            }
                        }

                        //SMS
                        if (smsCheckBox.isChecked()) {
                            // The typed message replaces the default text held in smsText only
                            // when the box is checked.
                            smsText = smsMessageInput.getText().toString();
                            if (!smsText.isEmpty()) {
                                smsValid = true;
                                alert.setSmsEnabled(true);
                                alert.setSmsText(smsText);
                            } else {
                                smsValid = false;
                                showToast(R.string.insert_message);
                            }
                        }

                        // Both checks must pass; if both fail, both toasts are shown and no row is
                        // written.
                        if (soundValid && smsValid) {
                            //Duplicate
                            if (duplicateCheckBox.getVisibility() == View.VISIBLE)
                                if (duplicateCheckBox.isChecked()) {
                                    //Check Duplicate
                                    DuplicateAlertQuery query = new DuplicateAlertQuery(0, address, latitude, longitude);
                                    // The query uses id 0 with this alert's address and
                                    // coordinates; a match only shows a toast, and the insert
                                    // below still happens.
                                    if (database.hasDuplicate(query))
                                        showToast(R.string.has_duplicate);
                                }

                            //Save Alert
                            long id = database.insert(alert);
                            // A non-positive id is treated as a failed insert: no toast, no
                            // geofence, and the screen stays open.
                            if (id > 0) {
                                //Keep the id for the permission callback
                                alertId = (int) id;
                                // The screen closes once the geofence is added, or after the
                                // permission result, which a finished activity would not receive.

                                //Confirm to user
                                showToast(R.string.alert_added);
                                FeedbackHelper.vibrate(this, 400);

                                // From Android 10 background location is a separate permission,
                                // and the geofence needs it as well as fine location; either one
                                // missing asks for both under code 300.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    //Check if we have foreground and background Location Permission
                                    if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                            !PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                        ActivityCompat.requestPermissions(
                                                this,
                                                new String[]{
                                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                300);
                                    } else {
                                        //Create Geofence
                                        Geofence geofence = geofenceHelper.createGeofence(id, latitude, longitude, radius);
                                        // The geofence uses the inserted row id, the intent's
                                        // coordinates and the chosen radius; GeofenceReceiver
                                        // later parses the request id back into an int.
                                        GeofencingRequest geofencingRequest = geofenceHelper.buildRequest(geofence);
                                        geofenceHelper.addGeofences(geofencingRequest);
                                        // Closing only after addGeofences keeps the order insert,
                                        // register, finish.
                                        finish();
                                    }
                                } else {
                                    //Check if we have foreground Location Permission
                                    if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        // Before Android 10 fine location alone is enough, so only
                                        // it is requested, again under code 300.
                                        ActivityCompat.requestPermissions(
                                                this,
                                                new String[]{
                                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                                300);
                                    } else {
                                        //Create Geofence
                                        Geofence geofence = geofenceHelper.createGeofence(id, latitude, longitude, radius);
                                        GeofencingRequest geofencingRequest = geofenceHelper.buildRequest(geofence);
                                        geofenceHelper.addGeofences(geofencingRequest);
                                        finish();
                                    }
                                }
                            }
                        }
                    } else showToast(R.string.insert_name);
                } catch (Exception ex) {
                    // Any exception in the save, such as a NumberFormatException from the radius,
                    // is only printed; the user gets no message and the screen stays open.
                    ex.printStackTrace();
                }
                break;

            case R.id.buttonAddOptions:
                // Toggles the options panel and swaps the button text; an INVISIBLE panel matches
                // neither branch and is left alone.
                if (optionsLayout.getVisibility() == View.GONE) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsButton.setText(R.string.hide_options);
                } else if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    optionsButton.setText(R.string.show_options);
                }
                break;

            case R.id.buttonAddRingtone:
                // The picker opens only with storage read permission; otherwise that is requested
                // under code 100 and the picker opens from the permission callback once granted.
                if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickRingtone();
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                }
                break;
        }
    }

    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showConfirmDialog() {
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setIcon(R.drawable.location_updates_on_icon)
                .setMessage(R.string.add_dialog_msg)
                .setPositiveButton(R.string.yes, this::finishOnDialogOk)
                .setNegativeButton(R.string.no, AddAlert::dismissDialog);
        dialog = builder.create();
        dialog.show();
    }

    public void pickRingtone() {
        Intent ringtoneManagerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneManagerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        // Preselects the current choice, or the system default ringtone when none is set yet.
        ringtoneManagerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri.isEmpty() ? Settings.System.DEFAULT_RINGTONE_URI : Uri.parse(ringtoneUri));
        ringtonePickerLauncher.launch(ringtoneManagerIntent);
        FeedbackHelper.playClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);

        //Initialize classes
        database = new AlertDatabase(this);
        geofenceHelper = new GeofenceHelper(this);
        preferences = new Preferences(this);

        //Get Activity Parameters
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since getExtras would return null and this line would
        // throw; a missing "source" string likewise makes the equalsIgnoreCase call below throw.
        source = extras.getString("source");
        name = extras.getString("name");
        latitude = extras.getDouble("latitude");
        longitude = extras.getDouble("longitude");
        address = extras.getString("address");
        radiusValues = getResources().getStringArray(R.array.radius);
        ringtoneUri = preferences.getString("default_ringtone", "");
        // The SMS text is filled in even though the SMS box starts unchecked, so checking it shows
        // ready text.
        smsText = preferences.getString("default_msg", getString(R.string.default_sms_text));
        // Falls back to "300" when no radius preference is stored; a non-numeric stored value
        // makes parseInt throw and onCreate fail.
        radius = Integer.parseInt(preferences.getString("default_radius", "300"));

        toolbar = findViewById(R.id.toolbarAdd);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        nameInput = findViewById(R.id.editTextAddName);
        nameInput.setText(name);

        addressInput = findViewById(R.id.editTextAddAddress);
        addressInput.setText(address);

        optionsButton = findViewById(R.id.buttonAddOptions);
        optionsButton.setOnClickListener(this);
        optionsLayout = findViewById(R.id.lytAddOptions);

        soundCheckBox = findViewById(R.id.chkAddSound);
        // Nothing here calls setChecked, so the sound and SMS rows start with the visibility the
        // layout gives them until the user toggles a box.
        soundCheckBox.setOnCheckedChangeListener(this::onSoundToggled);
        soundLayout = findViewById(R.id.lytAddSound);

        ringtoneButton = findViewById(R.id.buttonAddRingtone);
        ringtoneButton.setOnClickListener(this);

        ringtoneName = findViewById(R.id.textViewAddRingtoneName);
        // Shows the title of the stored default ringtone, if there is one.
        if (ringtoneUri.length() > 0) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
            // A stored sound that can no longer be opened gives no ringtone and leaves the label.
            if (ringtone != null)
                ringtoneName.setText(ringtone.getTitle(this));
        }

        smsCheckBox = findViewById(R.id.chkAddSms);
        smsCheckBox.setOnCheckedChangeListener(this::onSmsToggled);
        smsLayout = findViewById(R.id.lytAddSms);
        smsMessageInput = findViewById(R.id.editTextAddMessage);
        smsMessageInput.setText(smsText);

        vibrateCheckBox = findViewById(R.id.chkAddVibrate);

        radiusSpinner = findViewById(R.id.spinnerRadius);
        // Selects the first entry equal to the default radius; when none matches the spinner keeps
        // its initial position, so the save may use a radius other than the preference.
        for (int i = 0; i < radiusValues.length; i++) {
            if (Integer.parseInt(radiusValues[i]) == radius) {
                radiusSpinner.setSelection(i);
                break;
            }
        }

        duplicateCheckBox = findViewById(R.id.chkAddDuplicate);
        // Hiding the box makes it fail the visibility test in the save path, which skips the
        // duplicate query.
        if (source.equalsIgnoreCase("bookmark"))
            duplicateCheckBox.setVisibility(View.GONE);

        saveButton = findViewById(R.id.buttonAddSave);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.buttonAddCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be a grant: at most two are asked, and for code 300 from Android 10 the
        // last is background location, which geofences need.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            // Code 100 comes from the ringtone button and reopens the picker; code 300 comes from
            // the save and registers the geofence for the row already inserted.
            switch (requestCode) {
                case 100:
                    pickRingtone();
                    break;

                // alertId, latitude, longitude and radius still hold the values from the save that
                // asked for permission; alertId is the row id narrowed to int.
                case 300:
                    //Create Geofence
                    Geofence geofence = geofenceHelper.createGeofence(alertId, latitude, longitude, radius);
                    GeofencingRequest geofencingRequest = geofenceHelper.buildRequest(geofence);
                    geofenceHelper.addGeofences(geofencingRequest);
                    break;
            }
        } else {
            // Any denial only shows this toast; for code 300 the stored alert then gets no
            // geofence.
            showToast(R.string.permission_required);
        }
        // The alert is already saved, so the screen closes whatever the answer.
        if (requestCode == 300)
            finish();
    }
}
