/*
 * Checks that ConfigStore writes the static PushConfig values to the config table and that
 * DataManager.open reads them back. Each test sets one group of values with setValues(true), saves
 * them, resets them with setValues(false), then reopens and compares. The reset values differ from
 * the saved ones, so a match can only come from the table. Asynchronous saves go through
 * TaskManager, and awaitTasks queues a marker task to wait for them. One test changes the stored
 * version and checks that the server config and its files are dropped.
 */
package com.igexin.push.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.common.util.task.TaskManager;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.bean.ConfigFileEntry;
import com.igexin.push.core.bean.ServerConfig;
import com.igexin.push.core.data.DataManager;
import com.igexin.push.database.DbTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private Context context;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        // These and the reset values are set before DataManager.open, so opening runs with a known
        // key and file directory.
        CoreContext.configKey = "install-key";
        CoreContext.fileDir = context.getFilesDir().getPath();
        setValues(false);
        DataManager.open(context);
    }

    private static void setValues(boolean saved) {
        // intConfig1 is saved as null and reset to 100, so restoring must put null back in place
        // of 100.
        PushConfig.intConfig1 = saved ? null : 100;
        PushConfig.intConfig2 = saved ? 2 : null;
        PushConfig.longConfig3 = saved ? 3L : null;
        PushConfig.boolConfig4 = PushConfig.boolConfig5 = PushConfig.boolConfig6 = PushConfig.boolConfig7 = saved;
        PushConfig.boolConfig8 = PushConfig.boolConfig9 = PushConfig.boolConfig10 = PushConfig.boolConfig11 = saved;
        PushConfig.boolConfig13 = PushConfig.boolConfig14 = PushConfig.boolConfig17 = PushConfig.boolConfig18 = saved;
        PushConfig.boolConfig19 = PushConfig.boolConfig23 = saved;
        PushConfig.longConfig12 = saved ? 12 : 0;
        PushConfig.intConfig15 = saved ? 15 : null;
        PushConfig.intConfig16 = saved ? 16 : null;
        PushConfig.stringConfig21 = saved ? "twenty-one" : "";
        PushConfig.stringConfig22 = saved ? "二十二" : "";
        // Cleared in both cases; only the saved case builds a ServerConfig, with two entries
        // naming the files a.bin and b.bin.
        PushConfig.serverConfig = null;
        if (saved) {
            PushConfig.serverConfig = new ServerConfig();
            PushConfig.serverConfig.getEntries().put("a", new ConfigFileEntry("a.bin"));
            PushConfig.serverConfig.getEntries().put("b", new ConfigFileEntry("b.bin"));
        }
    }

    /**
     * Covers what saveTable alone must bring back. boolConfig23, the two strings and serverConfig
     * are checked only after the asynchronous saves.
     */
    private static void assertTextRowsRestored() {
        assertNull(PushConfig.intConfig1);
        assertEquals(Integer.valueOf(2), PushConfig.intConfig2);
        assertEquals(Long.valueOf(3), PushConfig.longConfig3);
        assertTrue(PushConfig.boolConfig4 && PushConfig.boolConfig5 && PushConfig.boolConfig6 && PushConfig.boolConfig7);
        assertTrue(PushConfig.boolConfig8 && PushConfig.boolConfig9 && PushConfig.boolConfig10 && PushConfig.boolConfig11);
        assertTrue(PushConfig.boolConfig13 && PushConfig.boolConfig14 && PushConfig.boolConfig17);
        assertTrue(PushConfig.boolConfig18 && PushConfig.boolConfig19);
        assertEquals(12, PushConfig.longConfig12);
        assertEquals(Integer.valueOf(15), PushConfig.intConfig15);
        assertEquals(Integer.valueOf(16), PushConfig.intConfig16);
    }

    /** Waits until the tasks queued so far have run. */
    private static void awaitTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TaskManager.getInstance().addTask(new DbTask() {
            @Override
            public void execute() {
                done.countDown();
            }
        }, false, false);
        // Fails the test if the marker has not run within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static boolean hasRow(int id) {
        // True when the config table has a row with that id.
        Cursor c = DataManager.getInstance().getReadableDatabase().rawQuery(
                "select id from config where id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Test
    public void saveTableRestoresTheTextRows() {
        setValues(true);
        // Written on this thread to the writable database, so no wait is needed before reopening.
        ConfigStore.getInstance().saveTable(DataManager.getInstance().getWritableDatabase());
        setValues(false);
        DataManager.open(context);
        assertTextRowsRestored();
    }

    @Test
    public void asyncSavesRestoreEveryRowWithTheEncryptedOnes() throws Exception {
        setValues(true);
        ConfigStore store = ConfigStore.getInstance();
        store.saveBasicConfigAsync();
        store.saveSpeedConfigAsync();
        store.saveSlotConfigAsync();
        store.saveCountConfigAsync();
        store.saveServerConfigAsync();
        // Six saves are queued in this order; one awaitTasks covers them all because its marker is
        // queued after them.
        store.saveAllConfigAsync();
        awaitTasks();
        setValues(false);
        DataManager.open(context);
        assertTextRowsRestored();
        assertTrue(PushConfig.boolConfig23);
        assertEquals("twenty-one", PushConfig.stringConfig21);
        assertEquals("二十二", PushConfig.stringConfig22);
        assertEquals("a.bin", PushConfig.serverConfig.getEntries().get("a").getFileName());
        assertEquals("b.bin", PushConfig.serverConfig.getEntries().get("b").getFileName());
    }

    @Test
    public void anotherVersionDropsTheServerConfigAndItsFiles() throws Exception {
        setValues(true);
        File a = new File(CoreContext.fileDir, "a.bin");
        File b = new File(CoreContext.fileDir, "b.bin");
        // Both files must be newly created, so their later absence shows that the reopen deleted
        // them.
        assertTrue(a.createNewFile() && b.createNewFile());
        ConfigStore.getInstance().saveServerConfigAsync();
        awaitTasks();
        DataManager.getInstance().setVersion("2.2.0.0");
        DataManager.getInstance().setTimestamp(5L);
        // Cleared so that a non-null value after reopening could only come from the table.
        PushConfig.serverConfig = null;

        DataManager.open(context);
        // Waits so that any work the reopen queued has run before the files are checked.
        awaitTasks();
        assertFalse(a.exists() || b.exists());
        assertNull(PushConfig.serverConfig);
        // The config row with id 20 must be gone along with the files.
        assertFalse(hasRow(20));
        SharedPreferences prefs = context.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        assertEquals("2.3.0.0", prefs.getString("version", null));
        assertEquals(0L, prefs.getLong("timestamp", -1));
    }

    @Test
    public void loadTableStopsAtABadRow() {
        SQLiteDatabase db = DataManager.getInstance().getWritableDatabase();
        ConfigStore store = ConfigStore.getInstance();
        store.saveStringConfig(db, 2, "2");
        store.saveStringConfig(db, 3, "three");
        // "three" is not a number, so row 3 cannot be read into longConfig3.
        store.saveStringConfig(db, 4, "true");
        // Row 2 is applied and row 3 fails. Row 4 is not applied even though "true" is valid, so
        // boolConfig4 keeps the false set in open.
        store.loadTable(db);
        assertEquals(Integer.valueOf(2), PushConfig.intConfig2);
        assertNull(PushConfig.longConfig3);
        assertFalse(PushConfig.boolConfig4);
    }
}
