/*
 * Saves PushConfig's static fields in a SQLite table named config, one row per numeric id, and
 * loads them back. loadTable reads the rows in id order, parsing the plain ids from text and
 * decrypting ids 20 to 22 with CoreContext.configKey. It then deletes the stored server config and
 * its files when CoreContext.configVersion differs from the version string in the code. saveTable
 * writes ids 1 to 19 at once, while the save...Async methods queue DbTask subclasses on
 * TaskManager that write smaller sets of ids. Rows are written with replace on the id primary key,
 * so saving an id again overwrites its row.
 */
package com.igexin.push.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.common.util.crypto.CryptoUtil;
import com.igexin.common.util.task.TaskManager;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.bean.ConfigFileEntry;
import com.igexin.push.core.data.DataHandler;
import com.igexin.push.core.data.DataManager;
import com.igexin.push.core.parser.ConfigJsonParser;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigStore implements DataHandler {

    private static ConfigStore sInstance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ConfigStore getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigStore();
        }
        return sInstance;
    }

    /**
     * Removes the row for configId; an id with no row deletes nothing.
     */
    final void deleteConfig(SQLiteDatabase db, int configId) {
        db.delete("config", "id = ?", new String[]{String.valueOf(configId)});
    }

    /**
     * Stores value as text; replace inserts a row or overwrites the one with the same id, so
     * repeated saves keep one row per id.
     */
    void saveStringConfig(SQLiteDatabase db, int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        db.replace("config", null, values);
    }

    /**
     * Like saveStringConfig but stores a blob; this is the form used for the encrypted ids 20 to
     * 22.
     */
    void saveBytesConfig(SQLiteDatabase db, int id, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        db.replace("config", null, values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The value column has no declared type, so a row holds text or a blob depending on which
        // save method wrote it.
        db.execSQL("create table if not exists config (id integer primary key, value)");
    }

    public void saveBasicConfigAsync() {
        // Queues SaveBasicConfigTask, which writes ids 1 and 2.
        TaskManager.getInstance().addTask(new SaveBasicConfigTask(this), false, true);
    }

    @Override
    public void loadTable(SQLiteDatabase db) {
        Cursor c = null;
        // Any exception, such as a non-numeric value, a null value or a failed decryption, ends
        // the loop at that row; fields already set keep their values and the version check below
        // still runs.
        try {
            c = db.rawQuery("select id, value from config order by id", null);
            if (c != null) {
                // Rows arrive in ascending id order; an id with no case below is ignored.
                while (c.moveToNext()) {
                    String strValue = null;
                    byte[] value = null;

                    int id = c.getInt(0);
                    // Rows 20 to 22 hold encrypted blobs, the others plain strings.
                    if (id == 20 || id == 21 || id == 22) {
                        value = c.getBlob(1);
                    } else {
                        // The save methods store fields with String.valueOf, so a null field is
                        // read back as the text "null".
                        strValue = c.getString(1);
                    }

                    switch (id) {
                        case 1:
                            // For ids 1 to 3 the text "null" sets the field back to null; from id
                            // 4 on it leaves the current value unchanged.
                            PushConfig.intConfig1 = strValue.equals("null") ? null : Integer.valueOf(strValue);
                            break;
                        case 2:
                            PushConfig.intConfig2 = strValue.equals("null") ? null : Integer.valueOf(strValue);
                            break;
                        case 3:
                            PushConfig.longConfig3 = strValue.equals("null") ? null : Long.valueOf(strValue);
                            break;
                        case 4:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig4 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 5:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig5 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 6:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig6 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 7:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig7 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 8:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig8 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 9:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig9 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 10:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig10 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 11:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig11 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 12:
                            if (!strValue.equals("null")) {
                                PushConfig.longConfig12 = Long.valueOf(strValue);
                            }
                            break;
                        case 13:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig13 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 14:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig14 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 15:
                            if (!strValue.equals("null")) {
                                PushConfig.intConfig15 = Integer.valueOf(strValue);
                            }
                            break;
                        case 16:
                            if (!strValue.equals("null")) {
                                PushConfig.intConfig16 = Integer.valueOf(strValue);
                            }
                            break;
                        case 17:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig17 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 18:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig18 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 19:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig19 = Boolean.valueOf(strValue);
                            }
                            break;
                        case 20:
                            if (value != null) {
                                // Id 20 is the reverse of SaveServerConfigTask: the blob is
                                // decrypted, turned into text with the platform default charset,
                                // parsed as a JSONObject and converted by ConfigJsonParser.
                                byte[] content = CryptoUtil.decrypt(value, CoreContext.configKey);
                                String servers = new String(content);
                                PushConfig.serverConfig = ConfigJsonParser.getInstance().fromJson(new JSONObject(servers));
                            }
                            break;
                        case 21:
                            if (value != null) {
                                // Ids 21 and 22 are decrypted the same way and kept as plain
                                // strings, matching the encryption in SaveAllConfigTask.
                                PushConfig.stringConfig21 = new String(CryptoUtil.decrypt(value, CoreContext.configKey));
                            }
                            break;
                        case 22:
                            if (value != null) {
                                PushConfig.stringConfig22 = new String(CryptoUtil.decrypt(value, CoreContext.configKey));
                            }
                            break;
                        case 23:
                            if (!strValue.equals("null")) {
                                PushConfig.boolConfig23 = Boolean.valueOf(strValue);
                            }
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor even when parsing throws partway through.
            if (c != null) {
                c.close();
            }
        }

        // On a version change, drop the stored server config and its files.
        if (!"2.3.0.0".equals(CoreContext.configVersion)) {
            // When a server config is loaded, the file of each entry under CoreContext.fileDir is
            // deleted if it exists; then the field is cleared and a save is queued.
            if (PushConfig.serverConfig != null) {
                Map<String, ConfigFileEntry> entries;
                if (PushConfig.serverConfig.getEntries().size() > 0) {
                    entries = PushConfig.serverConfig.getEntries();
                    for (Iterator<String> keys = entries.keySet().iterator(); keys.hasNext();) {
                        String key = keys.next();
                        String entryFileName = entries.get(key).getFileName();
                        String fileName = CoreContext.fileDir + "/" + entryFileName;
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                PushConfig.serverConfig = null;
                // Queued through TaskManager rather than written here, so the database changes
                // after loadTable returns.
                saveJsonConfigAsync();
            }
            // The version from the code and a zero timestamp are recorded whether or not a server
            // config existed.
            DataManager.getInstance().setVersion("2.3.0.0");
            DataManager.getInstance().setTimestamp(0L);
        }
    }

    public void saveSlotConfigAsync() {
        TaskManager.getInstance().addTask(new SaveSlotConfigTask(this), false, true);
    }

    @Override
    public void saveTable(SQLiteDatabase db) {
        // Writes ids 1 to 19 as text into the caller's database; ids 20 to 23 are written only by
        // the queued tasks.
        saveStringConfig(db, 1, String.valueOf(PushConfig.intConfig1));
        saveStringConfig(db, 2, String.valueOf(PushConfig.intConfig2));
        saveStringConfig(db, 3, String.valueOf(PushConfig.longConfig3));
        saveStringConfig(db, 4, String.valueOf(PushConfig.boolConfig4));
        saveStringConfig(db, 5, String.valueOf(PushConfig.boolConfig5));
        saveStringConfig(db, 6, String.valueOf(PushConfig.boolConfig6));
        saveStringConfig(db, 7, String.valueOf(PushConfig.boolConfig7));
        saveStringConfig(db, 8, String.valueOf(PushConfig.boolConfig8));
        saveStringConfig(db, 9, String.valueOf(PushConfig.boolConfig9));
        saveStringConfig(db, 10, String.valueOf(PushConfig.boolConfig10));
        saveStringConfig(db, 11, String.valueOf(PushConfig.boolConfig11));
        saveStringConfig(db, 12, String.valueOf(PushConfig.longConfig12));
        saveStringConfig(db, 13, String.valueOf(PushConfig.boolConfig13));
        saveStringConfig(db, 14, String.valueOf(PushConfig.boolConfig14));
        saveStringConfig(db, 15, String.valueOf(PushConfig.intConfig15));
        saveStringConfig(db, 16, String.valueOf(PushConfig.intConfig16));
        saveStringConfig(db, 17, String.valueOf(PushConfig.boolConfig17));
        saveStringConfig(db, 18, String.valueOf(PushConfig.boolConfig18));
        saveStringConfig(db, 19, String.valueOf(PushConfig.boolConfig19));
    }

    /**
     * Queues SaveCountConfigTask, which writes id 16.
     */
    public void saveCountConfigAsync() {
        TaskManager.getInstance().addTask(new SaveCountConfigTask(this), false, true);
    }


    /**
     * Queues SaveSpeedConfigTask, which writes id 3.
     */
    public void saveSpeedConfigAsync() {
        TaskManager.getInstance().addTask(new SaveSpeedConfigTask(this), false, true);
    }

    /**
     * Queues SaveAllConfigTask, which writes ids 4 to 19 and 21 to 23.
     */
    public void saveAllConfigAsync() {
        TaskManager.getInstance().addTask(new SaveAllConfigTask(this), false, true);
    }

    /**
     * Queues SaveServerConfigTask for the encrypted id 20; the two flags passed to addTask are the
     * reverse of those used by the text-only saves.
     */
    public void saveServerConfigAsync() {
        TaskManager.getInstance().addTask(new SaveServerConfigTask(this), true, false);
    }

    /**
     * Queues SaveJsonConfigTask with the same flags as the server save; loadTable calls this after
     * clearing the server config.
     */
    public void saveJsonConfigAsync() {
        TaskManager.getInstance().addTask(new SaveJsonConfigTask(this), true, false);
    }
}
