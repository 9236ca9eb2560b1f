/*
 * Opens the single SQLite table of accounts at schema version 1, creating it on first use, and
 * answers whether a title is already taken. AccM does every other read and write through the
 * helper it keeps in AccM.accountDb.
 */
package com.bravanex.irukey.lghausys;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts table that AccM reads and writes.
 */
public class AccDb extends SQLiteOpenHelper {
    public static final String TABLE = "accounts";

    public AccDb(Context context) {
        super(context, "accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except desc and murl is NOT NULL, so an insert must supply title, icon,
        // period, seed and pin.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, "
                + "desc TEXT, murl TEXT, icon TEXT NOT NULL, period INTEGER NOT NULL, seed TEXT NOT NULL, pin TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean dataExists(String title) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "title = ?", new String[]{title}, null, null, null);
        try {
            // True when at least one row matches; SQLite's = on TEXT compares exactly, so "Mail"
            // and "mail" are different titles.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
