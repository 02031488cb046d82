/*
 * Stores location fixes in one SQLite table whose columns are all TEXT, so values keep exactly the
 * strings the caller passes. insertData appends a row; getGeoData returns every row in id order,
 * while getFirstRowID, checkRowDataPresentOrNot, getTableRowGeoData and deleteTableRow let a
 * caller work through rows one id at a time. Each method opens the database through the helper on
 * every call, and the Cursors it returns must be closed by the caller.
 */
package com.obnovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Queue of location fixes kept while the server can't be reached; rows go out oldest first.
 */
public class LocationDataDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "LocationData.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "geo_data";

    public LocationDataDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted one, so the lowest id is
        // always the oldest row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timeStamp TEXT, lat TEXT, lng TEXT, speed TEXT, battery TEXT, ischarging TEXT, signal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every queued fix rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String timeStamp, String lat, String lng, String speed,
                              String signal, String battery, String isCharging) {
        ContentValues values = new ContentValues();
        values.put("timeStamp", timeStamp);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("speed", speed);
        values.put("signal", signal);
        values.put("battery", battery);
        values.put("ischarging", isCharging);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }

    public long getRowCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
    }

    /**
     * The id of the oldest row, 0 when the table is empty.
     */
    public int getFirstRowID() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MIN(id) FROM " + TABLE_NAME, null);
        try {
            // MIN over an empty table still yields one row holding NULL, and reading that NULL as
            // an int gives the 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The id is bound as an argument, not concatenated into the SQL; at most one row matches.
     */
    public Cursor getTableRowGeoData(String id) {
        return getReadableDatabase().query(TABLE_NAME, null, "id = ?", new String[]{id}, null, null, null);
    }

    public Cursor getGeoData() {
        return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "id ASC");
    }

    public int deleteTableRow(String id) {
        return getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{id});
    }

    public int deleteTableRows() {
        return getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * True while a row with this id is stored.
     */
    public boolean checkRowDataPresentOrNot(String id) {
        // Counts matching rows with the same bound selection as getTableRowGeoData, without
        // opening a cursor.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME, "id = ?", new String[]{id}) > 0;
    }
}
