/*
 * Holds one alert's fields as plain state, with a constructor that takes every column in table
 * order. Only the ringtone, the sound flag, the SMS text and the SMS flag have setters, so the
 * place, radius, vibrate and enabled flags are fixed once the object is built.
 */
package models;

/**
 * One location alert as kept in AlertDatabase: the place, its radius in metres and what happens
 * when the device enters it.
 */
public class Alert {
    /**
     * AlertDatabase never writes this field, so an Alert built for insert can carry 0; the real id
     * comes back only when the Alert is read from a row.
     */
    int id;
    String name;
    String address;
    /**
     * Stored as the URI's string form, as AddAlertTest checks against picked.toString().
     */
    String ringtoneUri;
    double latitude;
    double longitude;
    /**
     * Whole metres; the add screen offers it from a spinner whose items include "300" and "1000".
     */
    int radius;
    boolean soundEnabled;
    String smsText;
    boolean vibrate;
    boolean smsEnabled;
    boolean enabled;

    public Alert(int id, String name, String address, String ringtoneUri, double latitude, double longitude, int radius, boolean soundEnabled, String smsText, boolean vibrate, boolean smsEnabled, boolean enabled) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.ringtoneUri = ringtoneUri;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.soundEnabled = soundEnabled;
        this.smsText = smsText;
        this.vibrate = vibrate;
        this.smsEnabled = smsEnabled;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
