package com.igexin.common.util.task;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.igexin.push.core.data.DataManager;
import com.igexin.push.database.DbTask;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs database tasks one at a time on its own thread, against the push database.
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    private static TaskManager sInstance;
    private final BlockingDeque<Runnable> mQueue = new LinkedBlockingDeque<Runnable>();

    /**
     * The first call creates the instance and starts its worker thread.
     */
    public static synchronized TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    private TaskManager() {
        Thread worker = new Thread("TaskManager") {
            @Override
            public void run() {
                while (true) {
                    try {
                        // A task that throws a RuntimeException is logged and dropped, and the
                        // next one runs. An interrupt ends the worker.
                        mQueue.take().run();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        Log.w(TAG, "task failed", e);
                    }
                }
            }
        };
        // As a daemon, the worker never keeps the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues the task. first puts it ahead of the tasks already waiting; transaction runs it in
     * one database transaction, so its writes land together or not at all.
     */
    public void addTask(final DbTask task, boolean first, final boolean transaction) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // DataManager.getInstance() is null until DataManager.open has run, so a task run
                // before then fails and is logged.
                SQLiteDatabase db = DataManager.getInstance().getWritableDatabase();
                task.setDatabase(db);
                if (!transaction) {
                    task.execute();
                    return;
                }
                // If execute throws, setTransactionSuccessful is skipped and endTransaction rolls
                // the writes back. The exception still reaches the worker loop.
                db.beginTransaction();
                try {
                    task.execute();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        };
        if (first) {
            // Tasks added first run last-in first-out among themselves: two queued this way run in
            // the reverse of the order they were added.
            mQueue.addFirst(run);
        } else {
            mQueue.addLast(run);
        }
    }
}
