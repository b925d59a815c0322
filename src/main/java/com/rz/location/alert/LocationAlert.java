/*
 * Shows the saved alerts and starts the add and edit screens. onCreate wires the views to an empty
 * adapter; onResume then loads alerts from AlertDatabase and builds one adapter row per alert, so
 * a row's position is also its index in alerts. onAlertTapped uses that index to send the alert id
 * to EditAlert, and onClick packs the typed coordinates and address into extras for AddAlert.
 */
package com.rz.location.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import data.AlertDatabase;
import models.Alert;

/**
 * The launcher screen: lists the stored alerts, opens EditAlert for a tapped one and AddAlert for
 * a typed place. The alarm notification opens it too.
 */
public class LocationAlert extends AppCompatActivity implements View.OnClickListener {
    //Classes
    AlertDatabase database;
    /**
     * Replaced on each resume, and must stay in the same order as the adapter rows.
     */
    List<Alert> alerts = new ArrayList<>();
    ArrayAdapter<String> adapter;

    //Xml components
    EditText latitudeInput;
    EditText longitudeInput;
    EditText addressInput;
    Button addButton;
    ListView alertList;

    /**
     * The list view's position indexes alerts directly, which holds only while alerts and the
     * adapter were filled together in onResume.
     */
    private void onAlertTapped(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EditAlert.class);
        intent.putExtra("alert_id", alerts.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        double latitude;
        double longitude;
        // Double.parseDouble trims surrounding spaces, but an empty or non-numeric field, such as
        // "" or "45,5", throws and ends the click with a toast before any screen starts.
        try {
            latitude = Double.parseDouble(latitudeInput.getText().toString());
            longitude = Double.parseDouble(longitudeInput.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(this, R.string.invalid_coordinates, Toast.LENGTH_SHORT).show();
            return;
        }
        String address = addressInput.getText().toString();
        Intent intent = new Intent(this, AddAlert.class);
        intent.putExtra("source", "location_alert");
        // The typed address doubles as the name, and an empty address is passed on as an empty
        // string.
        intent.putExtra("name", address);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_alert);

        database = new AlertDatabase(this);

        latitudeInput = findViewById(R.id.editTextLatitude);
        longitudeInput = findViewById(R.id.editTextLongitude);
        addressInput = findViewById(R.id.editTextAddress);
        addButton = findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        alertList = findViewById(R.id.listAlerts);
        alertList.setAdapter(adapter);
        alertList.setOnItemClickListener(this::onAlertTapped);
    }

    /**
     * Reloads the list each time the screen shows, so added and edited alerts appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        alerts = database.getAlerts();
        // Clearing first keeps rows from piling up each time the screen resumes; each row shows
        // the name over the address, e.g. "Home\n1 Main St".
        adapter.clear();
        for (Alert alert : alerts) adapter.add(alert.getName() + "\n" + alert.getAddress());
    }
}
