/*
 * Keeps alerts in a single table through SQLiteOpenHelper, which creates the table on first open.
 * toValues and fromCursor convert between an Alert and a row. toValues leaves id out, so SQLite
 * assigns the id on insert and update keeps it, while fromCursor reads columns by their position
 * in CREATE TABLE order. Each public method opens the database on demand through
 * getWritableDatabase or getReadableDatabase.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import models.Alert;
import models.DuplicateAlertQuery;

/**
 * The alerts, kept in a SQLite database on the device, one row per alert.
 */
public class AlertDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alerts.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "alerts";

    public AlertDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are kept as INTEGER 0 or 1. The column order here fixes the indexes that
        // fromCursor uses, so a new column belongs at the end.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, "
                + "ringtone_uri TEXT, latitude REAL, longitude REAL, radius INTEGER, sound_enabled INTEGER, "
                + "sms_text TEXT, vibrate INTEGER, sms_enabled INTEGER, enabled INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues toValues(Alert alert) {
        ContentValues values = new ContentValues();
        values.put("name", alert.getName());
        values.put("address", alert.getAddress());
        values.put("ringtone_uri", alert.getRingtoneUri());
        values.put("latitude", alert.getLatitude());
        values.put("longitude", alert.getLongitude());
        values.put("radius", alert.getRadius());
        // ContentValues binds a Boolean as 1 or 0, which fromCursor reads back as != 0.
        values.put("sound_enabled", alert.isSoundEnabled());
        values.put("sms_text", alert.getSmsText());
        values.put("vibrate", alert.isVibrate());
        values.put("sms_enabled", alert.isSmsEnabled());
        values.put("enabled", alert.isEnabled());
        return values;
    }

    private static Alert fromCursor(Cursor cursor) {
        // Indexes follow the table order: 0 id, 1 name, 2 address, 3 ringtone_uri, 4 latitude, 5
        // longitude, 6 radius, 7 sound_enabled, 8 sms_text, 9 vibrate, 10 sms_enabled, 11 enabled.
        // The queries pass null columns, which selects all of them in that order.
        return new Alert(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6), cursor.getInt(7) != 0,
                cursor.getString(8), cursor.getInt(9) != 0, cursor.getInt(10) != 0, cursor.getInt(11) != 0);
    }

    /**
     * Returns the new row id, or -1 when nothing was stored.
     */
    public long insert(Alert alert) {
        return getWritableDatabase().insert(TABLE, null, toValues(alert));
    }

    /**
     * Rewrites the row of that id in place; says whether a row changed.
     */
    public boolean update(int id, Alert alert) {
        return getWritableDatabase().update(TABLE, toValues(alert), "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Returns the stored alert, or null when there is none with that id.
     */
    public Alert getAlert(int id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    public List<Alert> getAlerts() {
        List<Alert> alerts = new ArrayList<>();
        // Ordering by id keeps the list in insertion order, and LocationAlert's row positions
        // depend on that order.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) alerts.add(fromCursor(cursor));
        }
        return alerts;
    }

    /**
     * Says whether an alert other than the query's own id stands at the same address or the same
     * coordinates.
     */
    public boolean hasDuplicate(DuplicateAlertQuery query) {
        // LIMIT 1 is enough because only existence matters; the query's own id is excluded, so an
        // alert being edited does not count as its own duplicate.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE
                        + " WHERE id != ? AND (address = ? OR (latitude = ? AND longitude = ?)) LIMIT 1",
                new String[]{String.valueOf(query.getId()), query.getAddress(),
                        String.valueOf(query.getLatitude()), String.valueOf(query.getLongitude())})) {
            return cursor.moveToFirst();
        }
    }
}
