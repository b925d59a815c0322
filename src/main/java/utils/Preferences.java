/*
 * Reads string values from the context's default shared preferences; getString returns
 * defaultValue when the key has never been set.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences: default_ringtone, default_msg and default_radius.
 */
public class Preferences {
    SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
