/*
 * Persists events in SQLite for EventManager. insert writes a row keyed by the event's uuid,
 * loadAll reads every content back, and delete and deleteAll remove rows by uuid. All instances
 * share one static EventDbHelper, which is replaced only when the database path changes.
 */
package com.base.log.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.base.log.comman.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores events in AnalyzeEvent.db / tb_event as (uuid = log_id, content = event JSON). One open
 * helper is shared while the database file stays the same, as JMData.init may run several times.
 */
class EventDatabase {

    /**
     * The shared helper and the database path it was opened for, both guarded by the EventDatabase
     * class lock.
     */
    private static EventDbHelper sHelper;
    private static String sPath;

    private final EventDbHelper helper;

    EventDatabase(Context context) {
        String path = context.getDatabasePath("AnalyzeEvent.db").getPath();
        synchronized (EventDatabase.class) {
            // The same path reuses the open helper, so a repeated init does not open the file
            // again. A different path closes the old helper before replacing it.
            if (sHelper == null || !path.equals(sPath)) {
                if (sHelper != null) {
                    sHelper.close();
                }
                // The application context is used so the helper does not hold on to an Activity.
                sHelper = new EventDbHelper(context.getApplicationContext());
                sPath = path;
            }
            this.helper = sHelper;
        }
    }

    /** Every stored event, oldest first. Unreadable storage gives an empty list. */
    List<Event> loadAll() {
        List<Event> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("tb_event", new String[]{"content"},
                    null, null, null, null, "_id asc");
            while (cursor.moveToNext()) {
                // Rows whose content does not give a valid Event are skipped but stay in the
                // table.
                Event event = new Event(cursor.getString(0));
                if (event.isValidate()) {
                    list.add(event);
                }
            }
        } catch (Exception e) {
            // An exception stops the read; events already read are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    void insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("uuid", event.getUuid());
        values.put("content", event.getData().toString());
        // The row id returned by insert (-1 on failure) is not checked.
        helper.getWritableDatabase().insert("tb_event", null, values);
    }

    void delete(Event event) {
        // Removes every row with this uuid, so duplicate rows of one log_id go together.
        helper.getWritableDatabase().delete("tb_event", "uuid=?", new String[]{event.getUuid()});
    }

    void deleteAll(List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction, so a batch's rows are removed together or not at all. An empty list
        // commits with no change.
        db.beginTransaction();
        try {
            for (Event event : events) {
                db.delete("tb_event", "uuid=?", new String[]{event.getUuid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
