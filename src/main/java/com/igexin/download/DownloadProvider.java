/*
 * Stores download rows in one SQLite table and serves them through the four ContentProvider calls.
 * A URI with a second path segment names a single row. where and whereArgs then add an _id test
 * bound to that segment, so query, update and delete share one code path for the table and for one
 * row. insert ignores the given URI and always adds a new row to the table.
 */
package com.igexin.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The downloads provider: the rows of Downloads.CONTENT_URI in SQLite, the whole table or one row
 * by its id appended. Every change is told to the observers of CONTENT_URI.
 */
public class DownloadProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column defaults give a new row status 190 (pending), total_bytes -1 (unknown)
                // and current_bytes 0, so an insert need only supply the values that differ.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
                        + " no_integrity INTEGER DEFAULT 0, hint TEXT, _data TEXT, mimetype TEXT,"
                        + " destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 0, control INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT 190, numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0,"
                        + " lastmod INTEGER DEFAULT 0, createmod INTEGER DEFAULT 0, extras TEXT, cookiedata TEXT,"
                        + " useragent TEXT, referer TEXT, total_bytes INTEGER DEFAULT -1,"
                        + " current_bytes INTEGER DEFAULT 0, etag TEXT, data_1 TEXT, data_2 TEXT, data_3 TEXT,"
                        + " data_4 TEXT, data_5 TEXT, data_6 TEXT, data_7 TEXT, data_8 TEXT, data_9 TEXT,"
                        + " data_10 INTEGER DEFAULT 0, iswebicon INTEGER DEFAULT 0, scanned INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot bypass
        // the id test: status = 190 on download/7 gives "_id = ? AND (status = 190)".
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id fills the leading placeholder, so the caller's arguments shift by one: download/7
        // with {"190"} gives {"7", "190"}.
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite returns -1 when the insert fails; the caller then gets null and no observer is
        // notified.
        if (id < 0) {
            return null;
        }
        notifyChange();
        // The new row's address is built from CONTENT_URI, not from the given URI: id 12 gives
        // .../download/12.
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        // Only a write that changed a row notifies, so an update or delete that matches nothing
        // wakes no observer.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }
}
