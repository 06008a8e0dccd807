package com.igexin.push.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work on the push database; TaskManager sets database before it calls execute.
 */
public abstract class DbTask {
    /**
     * This is null until setDatabase. TaskManager sets it before each execute.
     */
    protected SQLiteDatabase database;

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public abstract void execute();
}
