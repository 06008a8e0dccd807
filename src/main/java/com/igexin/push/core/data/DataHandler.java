package com.igexin.push.core.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * A part of the push core that keeps its data in a table of the push database.
 */
public interface DataHandler {
    /**
     * DataManager calls this for ConfigStore only when the database file is new.
     */
    void createTable(SQLiteDatabase db);

    void loadTable(SQLiteDatabase db);

    void saveTable(SQLiteDatabase db);
}
