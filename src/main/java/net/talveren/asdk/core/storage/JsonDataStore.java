/*
 * SQLiteOpenHelper opens gree_json_data.db on first use and runs onCreate when the file is new.
 * Other code reads the rows through getDatabase, and insert writes them in batches.
 */
package net.talveren.asdk.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import net.talveren.asdk.core.inject.Inject;

/**
 * Cached JSON items (notifications) in the table json_data, one row per filter and key.
 */
public final class JsonDataStore extends SQLiteOpenHelper {
    private static final String[] COLUMNS = {"_id", "_filter", "_date", "_image", "_json_string", "_filtersub", "_key"};

    @Inject
    JsonDataStore(Context context) {
        super(context, "gree_json_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // REPLACE deletes the clashing row and inserts the new one, so a replaced notification
        // gets a new _id.
        db.execSQL("CREATE TABLE json_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, _filter TEXT, _date TEXT,"
                + " _image BLOB, _json_string TEXT, _filtersub TEXT, _key TEXT, UNIQUE (_filter, _key) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static String[] getColumns() {
        return COLUMNS;
    }

    /** Writes the rows in one transaction; a row with a stored filter and key replaces it. */
    public void insert(List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so one
                // bad row does not roll back the others.
                db.insert("json_data", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, as when an exception escapes the loop, this rolls
            // every row back.
            db.endTransaction();
        }
    }
}
