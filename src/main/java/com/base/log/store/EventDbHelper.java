/*
 * Opens the event database, which holds one table whose rows each have an autoincrement id, a uuid
 * and a text content. onUpgrade does nothing, so raising the version number leaves the existing
 * table unchanged.
 */
package com.base.log.store;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper  extends SQLiteOpenHelper {

    EventDbHelper(Context context) {
        this(context, null);
    }

    EventDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, "AnalyzeEvent.db", null, 1, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String sql = "create table if not exists tb_event(" +
                "_id integer primary key autoincrement," +
                "uuid text,content text" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
