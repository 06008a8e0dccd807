/*
 * Keeps the mDownloads list of DownloadInfo entries in step with rows of the Downloads content
 * provider, and starts a DownloadThread for each entry that is allowed to run. onCreate registers
 * a DownloadObserver on Downloads.CONTENT_URI, and onStart calls startUpdateThread, which flags
 * that an update is wanted and starts at most one DownloadUpdateThread. The per-row methods take
 * an index into mDownloads and, where they also take a cursor, read the row that cursor is on.
 * loadDownload inserts a new entry, updateDownloadFromCursor refreshes an existing one and
 * removeDownload drops one. Both loading paths check network access, the wifi rule and a
 * running-slot limit before writing status 192 back to the provider.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class DownloadService extends Service {
    static boolean sRunning = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the same instance must be passed to
     * both calls for the unregister to match.
     */
    private DownloadObserver mObserver;
    /**
     * Each method here reads, inserts or removes by the index it is given, so that index must be
     * in range or the list throws IndexOutOfBoundsException.
     */
    ArrayList<DownloadInfo> mDownloads;
    /**
     * Read and written only while holding this service's monitor in startUpdateThread; a second
     * thread is never started while this field is non-null.
     */
    DownloadUpdateThread mUpdateThread;
    /**
     * Set to true under the same lock on every start request, even when the update thread already
     * exists.
     */
    boolean mUpdatePending;
    boolean mMediaScanEnabled;
    /**
     * Held as a plain Object and used only through reflection; onCreate sets it to null, so
     * hasMediaScanner reports false until it is assigned elsewhere.
     */
    Object mMediaScanner;
    DownloadStatusChecker mStatusChecker;

    /**
     * Scratch buffer kept across calls by readStringColumn; it receives the cursor's text so the
     * column can be compared without building a new String.
     */
    CharArrayBuffer mTempBuffer;
    /**
     * Holds the old string's characters for that comparison and is replaced when readStringColumn
     * decides it is too small.
     */
    CharArrayBuffer mCachedBuffer;

    /**
     * Returns -1 for a completed download, 0 when it may restart now, otherwise the milliseconds
     * left. Only status 193 with at least one failure can wait. With restartTime 5000 and now 3000
     * the result is 2000.
     */
    final long getRestartDelay(int index, long now) {
        DownloadInfo downloadInfo = this.mDownloads.get(index);
        if (Downloads.isStatusCompleted(downloadInfo.mStatus)) {
            return -1;
        }
        if (downloadInfo.mStatus != 193) {
            return 0;
        }
        if (downloadInfo.mNumFailed == 0) {
            return 0;
        }
        // Past the early returns the result is either 0 or a positive wait, so -1 only ever marks
        // a completed download.
        long restartTime = downloadInfo.restartTime();
        if (restartTime <= now) {
            return 0;
        }
        return restartTime - now;
    }

    // Keeps the existing string when the column still holds the same characters.
    private String readStringColumn(String old, Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndexOrThrow(column);
        // With no old string there is nothing to reuse, so the column is read straight from the
        // cursor.
        if (old == null) {
            return cursor.getString(columnIndex);
        }
        // Created lazily at 128 chars on the first comparison and kept for later calls.
        if (this.mTempBuffer == null) {
            this.mTempBuffer = new CharArrayBuffer(128);
        }
        cursor.copyStringToBuffer(columnIndex, mTempBuffer);
        int length = mTempBuffer.sizeCopied;
        // A length difference already proves the text changed, so no character comparison is
        // needed.
        if (length != old.length()) {
            return cursor.getString(columnIndex);
        }
        if (mCachedBuffer == null || mCachedBuffer.sizeCopied < length) {
            mCachedBuffer = new CharArrayBuffer(length);
        }
        char[] oldChars = mCachedBuffer.data;
        char[] newChars = mTempBuffer.data;
        // Copies the old string into the cached array so both sides can be compared char by char.
        old.getChars(0, length, oldChars, 0);
        // Scans from the last char backwards and returns a new String from the cursor's chars at
        // the first mismatch. Example: old "abc" against column "abd" fails at pos 2 and returns
        // "abd"; against "abc" pos runs down to -1 and the loop ends.
        int pos = length - 1;
        while (pos >= 0) {
            if (oldChars[pos] == newChars[pos]) {
                pos--;
            } else {
                return new String(newChars, 0, length);
            }
        }
        // Returning the same instance lets the caller keep its reference unchanged when nothing
        // differs.
        return old;
    }

    /**
     * Marks an update as pending and starts the update thread on first use; later calls made while
     * mUpdateThread is non-null only set the flag.
     */
    final void startUpdateThread() {
        synchronized (this) {
            this.mUpdatePending = true;
            if (this.mUpdateThread == null) {
                this.mUpdateThread = new DownloadUpdateThread(this);
                this.mUpdateThread.start();
            }
        }
    }

    /**
     * Builds a DownloadInfo from the current row and inserts it into mDownloads at index. It
     * starts the download only when the network, wifi rule, readiness and running-slot limit all
     * allow.
     */
    final void loadDownload(Cursor cursor, int index, boolean networkAvailable, boolean roaming, long now) {
        boolean networkAllowed = false;
        // The method column packs retry-after in the low 28 bits and the redirect count above them.
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        // Every column is looked up with getColumnIndexOrThrow, so a cursor lacking any of them
        // throws IllegalArgumentException before the entry is added. no_integrity and scanned
        // count as true only when stored as 1. Example of the method split: 0x30000064 gives
        // retry-after 100 and redirect count 3.
        DownloadInfo downloadInfo = new DownloadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("uri")), cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("hint")), cursor.getString(cursor.getColumnIndexOrThrow("_data")), cursor.getString(cursor.getColumnIndexOrThrow("mimetype")), cursor.getInt(cursor.getColumnIndexOrThrow("destination")), cursor.getInt(cursor.getColumnIndexOrThrow("visibility")), cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(cursor.getColumnIndexOrThrow("status")), cursor.getInt(cursor.getColumnIndexOrThrow("numfailed")), method & 268435455, method >> 28, cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")), cursor.getLong(cursor.getColumnIndexOrThrow("createmod")), cursor.getString(cursor.getColumnIndexOrThrow("extras")), cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")), cursor.getString(cursor.getColumnIndexOrThrow("useragent")), cursor.getString(cursor.getColumnIndexOrThrow("referer")), cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getString(cursor.getColumnIndexOrThrow("data_1")), cursor.getString(cursor.getColumnIndexOrThrow("data_2")), cursor.getString(cursor.getColumnIndexOrThrow("data_3")), cursor.getString(cursor.getColumnIndexOrThrow("data_4")), cursor.getString(cursor.getColumnIndexOrThrow("data_5")), cursor.getString(cursor.getColumnIndexOrThrow("data_6")), cursor.getString(cursor.getColumnIndexOrThrow("data_7")), cursor.getString(cursor.getColumnIndexOrThrow("data_8")), cursor.getString(cursor.getColumnIndexOrThrow("data_9")), cursor.getLong(cursor.getColumnIndexOrThrow("data_10")), cursor.getInt(cursor.getColumnIndexOrThrow("iswebicon")), cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1);
        // The entry is added before any start check, so it stays in the list even when no download
        // begins.
        this.mDownloads.add(index, downloadInfo);
        if (downloadInfo.canUseNetwork(networkAvailable, roaming)) {
            // An entry whose mData9 is "wifi" may use the network only while NetworkChecker
            // reports wifi connected; any other entry passes once canUseNetwork agrees.
            if ("wifi".equals(downloadInfo.mData9)) {
                networkAllowed = NetworkChecker.isWifiConnected(this);
            } else {
                networkAllowed = true;
            }
            if (networkAllowed && downloadInfo.isReadyToStart(now)) {
                // The slot count comes from the provider, so SdkDownLoader.maxDownloads caps every
                // row in status 192, not just those in this list.
                if (canStartMoreDownloads(SdkDownLoader.maxDownloads)) {
                    // An entry that already has a thread is left alone, so a second DownloadThread
                    // is never started on the same DownloadInfo.
                    if (!downloadInfo.mHasActiveThread) {
                        // The provider is updated only when the status actually changes.
                        if (downloadInfo.mStatus != 192) {
                            downloadInfo.mStatus = 192;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("status", downloadInfo.mStatus);
                            getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), contentValues, null, null);
                        }
                        DownloadThread downloadThread = new DownloadThread(this, downloadInfo);
                        // The flag is set before start so that a later pass over this entry finds
                        // it running.
                        downloadInfo.mHasActiveThread = true;
                        downloadThread.start();
                        downloadInfo.mNotice = false;
                        return;
                    }
                    return;
                } else if (downloadInfo.mStatus != 190) {
                    downloadInfo.mStatus = 190;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", downloadInfo.mStatus);
                    getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), contentValues, null, null);
                }
            }
        }
    }

    /**
     * Counts provider rows whose status is 192 and allows a start only while that count is below
     * limit; a null cursor counts as no room. Example: limit 3 with 2 such rows gives true, with 3
     * rows gives false.
     */
    private boolean canStartMoreDownloads(int limit) {
        boolean canStart;
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, new String[]{"_id"}, "status == '192'", null, null);
        if (cursor != null) {
            canStart = cursor.getCount() < limit;
            cursor.close();
        } else {
            canStart = false;
        }
        return canStart;
    }

    private boolean scanDownloadedFile(Cursor cursor, int index) {
        DownloadInfo downloadInfo = this.mDownloads.get(index);
        synchronized (this) {
            if (this.mMediaScanner != null) {
                try {
                    this.mMediaScanner.getClass().getMethod("scanFile", String.class, String.class).invoke(this.mMediaScanner, downloadInfo.mFileName, downloadInfo.mMimeType);
                    downloadInfo.mMediaScanned = true;
                    if (cursor != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("scanned", 1);
                        getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), contentValues, null, null);
                    }
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }
    }

    /**
     * Accepts every MIME type, null included.
     */
    private boolean isMimeTypeScannable(String mimeType) {
        return true;
    }

    /**
     * An entry in status 192 is only set to 490 and its file is kept; any other entry with a
     * non-zero destination and a file name has that file deleted, ignoring whether the delete
     * succeeds. The entry leaves the list in both cases.
     */
    final void removeDownload(int index) {
        DownloadInfo downloadInfo = this.mDownloads.get(index);
        if (downloadInfo.mStatus == 192) {
            downloadInfo.mStatus = 490;
        } else if (!(downloadInfo.mDestination == 0 || downloadInfo.mFileName == null)) {
            new File(downloadInfo.mFileName).delete();
        }
        this.mDownloads.remove(index);
    }

    /**
     * Refreshes the entry at index in place, reusing unchanged strings through readStringColumn.
     * It then applies the same start rules as loadDownload, but checks isReadyToRestart.
     */
    final void updateDownloadFromCursor(Cursor cursor, int index, boolean networkAvailable, boolean roaming, long now) {
        boolean networkAllowed = false;
        DownloadInfo downloadInfo = this.mDownloads.get(index);
        // Numeric columns are copied directly, and text columns go through readStringColumn so an
        // unchanged String keeps its instance.
        downloadInfo.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        downloadInfo.mUri = readStringColumn(downloadInfo.mUri, cursor, "uri");
        downloadInfo.mNoIntegrity = cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1;
        downloadInfo.mHint = readStringColumn(downloadInfo.mHint, cursor, "hint");
        downloadInfo.mFileName = readStringColumn(downloadInfo.mFileName, cursor, "_data");
        downloadInfo.mMimeType = readStringColumn(downloadInfo.mMimeType, cursor, "mimetype");
        downloadInfo.mDestination = cursor.getInt(cursor.getColumnIndexOrThrow("destination"));
        downloadInfo.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        // mControl is written while holding the entry's own monitor, pairing with any code that
        // locks the same DownloadInfo.
        synchronized (downloadInfo) {
            downloadInfo.mControl = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        }
        downloadInfo.mStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        downloadInfo.mNumFailed = cursor.getInt(cursor.getColumnIndexOrThrow("numfailed"));
        // Same packing as in loadDownload: retry-after in the low 28 bits, redirect count above
        // them.
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        downloadInfo.mRetryAfter = method & 268435455;
        downloadInfo.mRedirectCount = method >> 28;
        downloadInfo.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        downloadInfo.mCreateMod = cursor.getLong(cursor.getColumnIndexOrThrow("createmod"));
        downloadInfo.mCookies = readStringColumn(downloadInfo.mCookies, cursor, "cookiedata");
        downloadInfo.mExtras = readStringColumn(downloadInfo.mExtras, cursor, "extras");
        downloadInfo.mUserAgent = readStringColumn(downloadInfo.mUserAgent, cursor, "useragent");
        downloadInfo.mReferer = readStringColumn(downloadInfo.mReferer, cursor, "referer");
        downloadInfo.mTotalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        downloadInfo.mCurrentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        downloadInfo.mETag = readStringColumn(downloadInfo.mETag, cursor, "etag");
        if (downloadInfo.canUseNetwork(networkAvailable, roaming)) {
            // mData9 is not reread here, so the wifi rule uses the value from when the entry was
            // loaded.
            if ("wifi".equals(downloadInfo.mData9)) {
                networkAllowed = NetworkChecker.isWifiConnected(this);
            } else {
                networkAllowed = true;
            }
            if (networkAllowed && downloadInfo.isReadyToRestart(now)) {
                // Unlike loadDownload, the no-slot branch comes first, and the start branch below
                // writes status 192 even when the row already holds it.
                if (!canStartMoreDownloads(SdkDownLoader.maxDownloads)) {
                    if (downloadInfo.mStatus != 190) {
                        downloadInfo.mStatus = 190;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("status", downloadInfo.mStatus);
                        getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), contentValues, null, null);
                    }
                } else if (!downloadInfo.mHasActiveThread) {
                    downloadInfo.mStatus = 192;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", downloadInfo.mStatus);
                    getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadInfo.mId), contentValues, null, null);
                    DownloadThread downloadThread = new DownloadThread(this, downloadInfo);
                    downloadInfo.mHasActiveThread = true;
                    downloadThread.start();
                    downloadInfo.mNotice = false;
                }
            }
        }
    }

    final boolean hasMediaScanner() {
        return this.mMediaScanner != null;
    }

    final boolean needsCompletionNotice(int index) {
        return this.mDownloads.get(index).hasCompletionNotification();
    }

    final boolean needsMediaScan(int index) {
        DownloadInfo downloadInfo = this.mDownloads.get(index);
        // True only for an unscanned entry with destination 0, a success status and a MIME type
        // that isMimeTypeScannable rejects.
        return !downloadInfo.mMediaScanned && downloadInfo.mDestination == 0 && Downloads.isStatusSuccess(downloadInfo.mStatus) && !isMimeTypeScannable(downloadInfo.mMimeType);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven through start requests that reach onStart.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A plain list is created first so that mDownloads stays non-null if the reflective
        // Lists.newArrayList call fails; each failure is caught and the plain list kept.
        this.mDownloads = new ArrayList<DownloadInfo>();
        try {
            this.mDownloads = (ArrayList) Class.forName("com.google.android.collect.Lists").getMethod("newArrayList").invoke(null);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        this.mObserver = new DownloadObserver(this);
        // notifyForDescendants is true, so changes to any row URI under CONTENT_URI also reach the
        // observer.
        getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, this.mObserver);
        this.mMediaScanner = null;
        this.mMediaScanEnabled = false;
        this.mStatusChecker = new DownloadStatusChecker(this);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(this.mObserver);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Every start request, repeated ones included, marks an update as pending and ensures the
        // update thread exists.
        startUpdateThread();
    }
}
