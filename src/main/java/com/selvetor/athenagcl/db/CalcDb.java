/*
 * Wraps one process-wide writable SQLite database that stores calculation history and the ordered
 * set of custom keys. getInstance lazily builds the single CalcDb, whose constructor opens the
 * database through OpenHelper. When the database is first created, the helper makes both tables
 * and seeds the custom keys for SIMPLE mode. Every read and write method then works on the shared
 * mDb and hands column layout and row conversion to Tables, so cursor column positions used here
 * must match the COLUMNS arrays there.
 */
package com.selvetor.athenagcl.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.model.History;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.RawInput;

public class CalcDb extends ContextWrapper {

    private static CalcDb instance;
    private SQLiteDatabase mDb;

    /**
     * Builds the schema when the database file does not exist yet, at version 1.
     */
    protected static class OpenHelper extends SQLiteOpenHelper {

        private static int DATABASE_VERSION = 1;
        private static String DATABASE_NAME = "athena.db";

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.HISTORY.CREATE);
            db.execSQL(Tables.CUSTOM.CREATE);

            // Seeds the custom table with the SIMPLE layout, so a new database starts with twelve
            // keys at indices 0 to 11.
            Tables.CUSTOM.createDefault(db, Config.MODE.SIMPLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static void tryClose(Cursor cur) {
        if (cur != null) cur.close();
    }

    /**
     * Locking on the class stops two threads that call at once from each building a helper. The
     * first caller's Context becomes the base for every later call, and later contexts are
     * ignored.
     */
    public static CalcDb getInstance(Context context) {
        synchronized (CalcDb.class) {
            if (instance == null) instance = new CalcDb(context);
        }
        return instance;
    }

    private CalcDb(Context base) {
        super(base);
        // Opens the database right away, creating it if needed, so building the singleton does
        // disk work and runs OpenHelper.onCreate on first use.
        mDb = new OpenHelper(this).getWritableDatabase();
    }

    public History loadHistory() {
        History history = new History();
        // Columns come back in HISTORY.COLUMNS order, which populateEntry reads by position. No
        // ORDER BY is given, so rows arrive in whatever order SQLite returns.
        Cursor cur = mDb.query(Tables.HISTORY.TABLE, Tables.HISTORY.COLUMNS, null, null, null, null, null);
        // moveToFirst returns false on an empty table, which yields an empty History.
        if (cur != null && cur.moveToFirst()) {
            do {
                HistoryEntry entry = Tables.HISTORY.populateEntry(cur);
                history.add(entry);
            } while (cur.moveToNext());
        }
        tryClose(cur);
        return history;
    }

    public long insertHistory(HistoryEntry entry) {
        // Returns the new row id, or -1 if the insert fails. Delete and update match rows by
        // entry.getId(), so an entry needs this id to be found again.
        return mDb.insert(Tables.HISTORY.TABLE, null, Tables.HISTORY.genValues(entry));
    }

    public void deleteHistory(HistoryEntry entry) {
        mDb.delete(Tables.HISTORY.TABLE, Tables.HISTORY._ID + "=" + entry.getId(), null);
    }

    public void updateHistory(HistoryEntry entry) {
        mDb.update(Tables.HISTORY.TABLE, Tables.HISTORY.genValues(entry), Tables.HISTORY._ID + "=" + entry.getId(), null);
    }

    public void clearNonNoteHistory() {
        // Removes rows whose label is the empty string and keeps labelled ones. Rows with a NULL
        // label do not match = '' in SQL and also stay.
        mDb.delete(Tables.HISTORY.TABLE, Tables.HISTORY.LABEL + "=''", null);
    }

    public void clearHistory() {
        mDb.delete(Tables.HISTORY.TABLE, null, null);
    }

    public SparseArray<RawInput> getAllCustomInputWithIndex() {
        SparseArray<RawInput> result = new SparseArray<>();
        Cursor cur = mDb.query(Tables.CUSTOM.TABLE, Tables.CUSTOM.COLUMNS, null, null, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            do {
                // Column 1 is INDEX because CUSTOM.COLUMNS lists _ID then INDEX. It becomes the
                // SparseArray key, so when two rows share an index, the one read later replaces
                // the earlier.
                int index = cur.getInt(1);
                RawInput input = Tables.CUSTOM.populateEntry(cur);
                result.put(index, input);
            } while (cur.moveToNext());
        }
        tryClose(cur);
        return result;
    }

    public void resetCustom(Config.MODE mode) {
        // Every custom row is wiped before reseeding, so old indices cannot linger beside the
        // defaults.
        mDb.delete(Tables.CUSTOM.TABLE, null, null);
        Tables.CUSTOM.createDefault(mDb, mode);
    }

    public void autoSet(Config.MODE mode) {
        mDb.delete(Tables.CUSTOM.TABLE, null, null);
        // Uses the same wipe-then-fill order as resetCustom, but with the 24-key autoSet layout. A
        // mode other than FULL or SIMPLE leaves the table empty.
        Tables.CUSTOM.autoSet(mDb, mode);
    }

    public void insertCustom(RawInput input, int index) {
        // Adds a row without touching any row already at that index. If one exists, the loaded
        // SparseArray keeps only whichever row is read last.
        mDb.insert(Tables.CUSTOM.TABLE, null, Tables.CUSTOM.genValues(input, index));
    }

    public void deleteCustom(int index) {
        // The index is passed as a bound argument rather than spliced into the SQL, and every row
        // at that index is removed.
        mDb.delete(Tables.CUSTOM.TABLE, Tables.CUSTOM.INDEX + "=?", new String[]{String.valueOf(index)});
    }
}
