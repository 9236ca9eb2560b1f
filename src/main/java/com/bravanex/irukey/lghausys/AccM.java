/*
 * Keeps an in-memory copy of every account row, ordered by id, together with the one database
 * helper used to change them. getInstance creates both on its first call and loads the list. Each
 * add, delete or title edit writes to the database and then reloads the whole list, so positions
 * that callers pass always index the order just read. The bookmark edit is the exception and
 * leaves the list stale until refreshInfoList runs. getRid turns an account's seed and period into
 * its current code.
 */
package com.bravanex.irukey.lghausys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.innoaus.rainpass.RainpassJNIWrapper;

import java.util.ArrayList;

/**
 * The accounts in the order they were registered, read from and written to accountDb.
 */
public class AccM {
    private static AccM instance;
    public static AccDb accountDb;
    public ArrayList<AccI> accountInfoList = new ArrayList<>();

    public static synchronized AccM getInstance(Context context) {
        if (instance == null) {
            // The code generator gets the application context before any code is generated; the
            // application context rather than the caller's keeps these statics from holding an
            // activity.
            RainpassJNIWrapper.context = context.getApplicationContext();
            accountDb = new AccDb(context.getApplicationContext());
            instance = new AccM();
            instance.refreshInfoList();
        }
        return instance;
    }

    public synchronized void refreshInfoList() {
        ArrayList<AccI> list = new ArrayList<>();
        Cursor cursor = accountDb.getReadableDatabase().query(AccDb.TABLE,
                new String[]{"id", "title", "desc", "murl", "icon", "period", "seed", "pin"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                list.add(new AccI(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7)));
            }
        } finally {
            cursor.close();
        }
        // The list is swapped in whole rather than cleared and refilled, so a reader holding the
        // old reference still sees a complete list.
        accountInfoList = list;
    }

    public int getCount() {
        return accountInfoList.size();
    }

    public AccI getAccountInfo(int position) {
        return accountInfoList.get(position);
    }

    public String getRid(int position) {
        AccI account = getAccountInfo(position);
        // Based on the current wall-clock time, so two calls on either side of a period boundary
        // return different codes.
        return RainpassJNIWrapper.generateCode(account.getSeed(), account.getPeriod(), System.currentTimeMillis());
    }

    public void addAccount(String title, String desc, String murl, int period, String seed, String pin) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("desc", desc);
        values.put("murl", murl);
        // Every new account starts unbookmarked.
        values.put("icon", "1");
        values.put("period", period);
        values.put("seed", seed);
        values.put("pin", pin);
        accountDb.getWritableDatabase().insert(AccDb.TABLE, null, values);
        refreshInfoList();
    }

    public void deleteAccount(int position) {
        // The position is turned into the row id before deleting, so a position past the end
        // throws before anything is written.
        accountDb.getWritableDatabase().delete(AccDb.TABLE, "id = ?",
                new String[]{Integer.toString(getAccountInfo(position).getColumnId())});
        refreshInfoList();
    }

    public void editAccount(int position, String title, String desc) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("desc", desc);
        accountDb.getWritableDatabase().update(AccDb.TABLE, values, "id = ?",
                new String[]{Integer.toString(getAccountInfo(position).getColumnId())});
        refreshInfoList();
    }

    public void editAccountBookmark(String columnId, String value) {
        ContentValues values = new ContentValues();
        values.put("icon", value);
        // Unlike the other edits, this does not call refreshInfoList, so accountInfoList keeps the
        // old iconName until the next reload.
        accountDb.getWritableDatabase().update(AccDb.TABLE, values, "id = ?", new String[]{columnId});
    }
}
