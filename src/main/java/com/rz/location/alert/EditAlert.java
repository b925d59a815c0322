/*
 * Edits an alert already stored in AlertDatabase, looked up by the "alert_id" extra. onCreate
 * loads the alert, fills the shared add-alert layout from it and checks the sound and SMS boxes,
 * which fires their listeners so the ringtone label and message box are filled at once. On save,
 * onClick builds a fresh Alert from the form while keeping the stored coordinates and enabled
 * flag, and updates the row under alertId. The alert field is read by the listeners, the save and
 * the permission callback, so onCreate loads it before any listener can run.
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

import data.AlertDatabase;
import models.Alert;
import permissions.PermissionUtils;
import tools.FeedbackHelper;
import utils.Preferences;

public class EditAlert extends AppCompatActivity implements View.OnClickListener {
    //Variables
    int alertId = 0;
    /**
     * Reset on each save; an option whose box is checked and whose input is empty clears its flag.
     */
    boolean soundValid = true;
    boolean smsValid = true;
    /**
     * Empty until onCreate copies a stored ringtone or the picker returns one; the save reads only
     * this, not the stored alert's URI.
     */
    String ringtoneUri = "";

    //Classes
    Dialog dialog;
    AlertDatabase database;
    /**
     * Loaded in onCreate and read by the toggle listeners and the permission callback; each valid
     * save replaces it with the edited copy.
     */
    Alert alert;
    Preferences preferences;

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
    String radiusValues[];
    CheckBox duplicateCheckBox;
    Button saveButton;
    Button cancelButton;

    // Ringtone picker launcher
    private final ActivityResultLauncher<Intent> ringtonePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRingtonePicked);

    private void onRingtonePicked(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                ringtoneUri = uri.toString();
                ringtoneName.setText(ringtone.getTitle(this));
            }
        }
    }

    /**
     * Checking the box shows the ringtone row and labels it from the stored alert's URI, not from
     * a newly picked one. Without storage read permission it asks under code 300, and the label is
     * set in the permission callback instead.
     */
    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            soundLayout.setVisibility(View.VISIBLE);
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alert.getRingtoneUri()));
                // A stored sound that can't be opened, or none, gives no ringtone.
                if (ringtone != null)
                    ringtoneName.setText(ringtone.getTitle(this));
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        300);
            }
        } else soundLayout.setVisibility(View.GONE);
    }

    private void onSmsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            smsLayout.setVisibility(View.VISIBLE);
            // Each time the box is checked the message box is refilled, so text typed before
            // unchecking is replaced by the stored message, or by the "default_msg" preference
            // when the stored one is null or empty.
            String sms = alert.getSmsText();
            if ((sms == null) || (sms.isEmpty())) {
                sms = preferences.getString("default_msg", getString(R.string.default_sms_text));
            }
            smsMessageInput.setText(sms);
        } else smsLayout.setVisibility(View.GONE);
    }

    private void finishOnDialogOk(DialogInterface dialog, int which) {
        finish();
    }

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
                    String name = nameInput.getText().toString();
                    String address = addressInput.getText().toString();
                    int radius = Integer.parseInt(radiusValues[radiusSpinner.getSelectedItemPosition()]);

                    // Both fields are required. The new Alert keeps the stored latitude, longitude
                    // and enabled flag and gets id 0; the row is chosen by alertId in update, not
                    // by the id inside it.
                    if ((!name.isEmpty()) && (!address.isEmpty())) {
                        //Update alert
                        alert = new Alert(0, name, address, "", alert.getLatitude(), alert.getLongitude(), radius, false, "", vibrateCheckBox.isChecked(), false, alert.isEnabled());
                        soundValid = true;
                        smsValid = true;

                        //Sound
                        if (soundCheckBox.isChecked()) {
                            // ringtoneUri holds the stored or newly picked sound; empty blocks the
                            // save with a toast.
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
                            // The typed message is required while the SMS box is checked.
                            String smsText = smsMessageInput.getText().toString();
                            if (!smsText.isEmpty()) {
                                smsValid = true;
                                alert.setSmsEnabled(true);
                                alert.setSmsText(smsText);
                            } else {
                                smsValid = false;
                                showToast(R.string.insert_message);
                            }
                        }

                        if (soundValid && smsValid) {
                            //Save Alert
                            if (database.update(alertId, alert)) {
                                // A false result from update leaves the screen open with no
                                // message.
                                finish();
                                showToast(R.string.alert_updated);
                            }
                        }
                    } else showToast(R.string.insert_name);
                } catch (Exception ex) {
                    // Exceptions, such as a non-numeric radius entry, are only printed and the
                    // screen stays open.
                    ex.printStackTrace();
                }
                break;

            case R.id.buttonAddOptions:
                if (optionsLayout.getVisibility() == View.GONE) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsButton.setText(R.string.hide_options);
                } else if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    optionsButton.setText(R.string.show_options);
                }
                break;

            case R.id.buttonAddRingtone:
                // Storage permission is requested under code 100; the callback opens the picker
                // once granted.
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

    /**
     * The same confirmation as on the add screen: yes leaves without writing anything.
     */
    public void showConfirmDialog() {
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setIcon(R.drawable.location_updates_on_icon)
                .setMessage(R.string.add_dialog_msg)
                .setPositiveButton(R.string.yes, this::finishOnDialogOk)
                .setNegativeButton(R.string.no, EditAlert::dismissDialog);
        dialog = builder.create();
        dialog.show();
    }

    public void pickRingtone() {
        Intent ringtoneManagerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneManagerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        // Preselects the current sound, or the system default ringtone when none is set.
        ringtoneManagerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri.isEmpty() ? Settings.System.DEFAULT_RINGTONE_URI : Uri.parse(ringtoneUri));
        ringtonePickerLauncher.launch(ringtoneManagerIntent);
        FeedbackHelper.playClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the add screen's layout, which is why the view ids are the buttonAdd and
        // editTextAdd ones.
        setContentView(R.layout.activity_add_alert);

        //Initialize classes
        database = new AlertDatabase(this);
        preferences = new Preferences(this);

        //Get Activity Parameters
        alertId = getIntent().getIntExtra("alert_id", 0);
        // With no "alert_id" extra the id is 0; the lines below call methods on the result, so it
        // must be a stored alert.
        alert = database.getAlert(alertId);
        radiusValues = getResources().getStringArray(R.array.radius);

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
        nameInput.setText(alert.getName());

        addressInput = findViewById(R.id.editTextAddAddress);
        addressInput.setText(alert.getAddress());

        optionsButton = findViewById(R.id.buttonAddOptions);
        optionsButton.setOnClickListener(this);
        optionsLayout = findViewById(R.id.lytAddOptions);

        // Found before the sound listener is attached and the box checked, because
        // setChecked(true) runs onSoundToggled, which uses soundLayout and ringtoneName.
        soundLayout = findViewById(R.id.lytAddSound);
        ringtoneButton = findViewById(R.id.buttonAddRingtone);
        ringtoneButton.setOnClickListener(this);
        ringtoneName = findViewById(R.id.textViewAddRingtoneName);

        soundCheckBox = findViewById(R.id.chkAddSound);
        soundCheckBox.setOnCheckedChangeListener(this::onSoundToggled);
        // Checked only for a stored alert with sound on and a URI; setChecked(false) on a box
        // already unchecked fires no listener, so the row then keeps the layout's visibility.
        if (alert.isSoundEnabled() && !alert.getRingtoneUri().isEmpty()) {
            soundCheckBox.setChecked(true);
            ringtoneUri = alert.getRingtoneUri();
        } else {
            soundCheckBox.setChecked(false);
        }

        // As with sound, the views onSmsToggled uses are looked up before setChecked can fire it.
        smsCheckBox = findViewById(R.id.chkAddSms);
        smsLayout = findViewById(R.id.lytAddSms);
        smsMessageInput = findViewById(R.id.editTextAddMessage);
        smsCheckBox.setOnCheckedChangeListener(this::onSmsToggled);
        if (alert.isSmsEnabled()) {
            // An SMS-enabled alert must have non-null text here; empty text leaves the box
            // unchecked.
            if (alert.getSmsText().length() > 0)
                smsCheckBox.setChecked(true);
            else smsCheckBox.setChecked(false);
        } else {
            smsCheckBox.setChecked(false);
        }

        vibrateCheckBox = findViewById(R.id.chkAddVibrate);
        vibrateCheckBox.setChecked(alert.isVibrate());

        radiusSpinner = findViewById(R.id.spinnerRadius);
        for (int i = 0; i < radiusValues.length; i++) {
            // Preselects the stored radius; with no equal entry the spinner keeps its initial
            // position and a save writes that radius instead.
            if (Integer.parseInt(radiusValues[i]) == alert.getRadius()) {
                radiusSpinner.setSelection(i);
                break;
            }
        }

        duplicateCheckBox = findViewById(R.id.chkAddDuplicate);
        // Edits never run the duplicate check; the hidden box is not read on save.
        duplicateCheckBox.setVisibility(View.GONE);

        saveButton = findViewById(R.id.buttonAddSave);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.buttonAddCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requests in this class ask for one permission, so the first result decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 100:
                    pickRingtone();
                    break;

                // Code 300 here is the storage request from onSoundToggled, not location as on the
                // add screen; it only fills in the ringtone label.
                case 300:
                    Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alert.getRingtoneUri()));
                    if (ringtone != null)
                        ringtoneName.setText(ringtone.getTitle(this));
                    break;
            }
        }
    }
}
