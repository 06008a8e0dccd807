/*
 * Holds the one push database helper that TaskManager's tasks write through, together with the
 * "pushsdk" preferences that keep the version and the timestamp. getInstance returns null until
 * open has run. open closes any earlier helper, restores the saved version into CoreContext, and
 * then loads ConfigStore's table.
 */
package com.igexin.push.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igexin.push.config.ConfigStore;
import com.igexin.push.core.CoreContext;

/**
 * The push database. Opening it creates ConfigStore's table when the database is new and then
 * loads the config, with the version stored last in CoreContext.configVersion.
 */
public class DataManager extends SQLiteOpenHelper {
    private static DataManager sInstance;
    private final SharedPreferences mPrefs;

    private DataManager(Context context) {
        super(context, "pushsdk.db", null, 1);
        mPrefs = context.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
    }

    public static DataManager getInstance() {
        return sInstance;
    }

    public static synchronized DataManager open(Context context) {
        if (sInstance != null) {
            sInstance.close();
        }
        sInstance = new DataManager(context);
        CoreContext.configVersion = sInstance.mPrefs.getString("version", null);
        // getWritableDatabase runs onCreate on a new file first, so the table exists before
        // loadTable reads it.
        ConfigStore.getInstance().loadTable(sInstance.getWritableDatabase());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigStore.getInstance().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setVersion(String version) {
        CoreContext.configVersion = version;
        // commit writes synchronously, so the version is on disk by the time this returns.
        mPrefs.edit().putString("version", version).commit();
    }

    public void setTimestamp(long timestamp) {
        mPrefs.edit().putLong("timestamp", timestamp).commit();
    }
}
