/*
 * Reconciles the provider's rows with the service's in-memory mDownloads list, and the merge
 * relies on both being in id order. Each pass walks the cursor and the list side by side. A known
 * id missing from the cursor is removed, a matching id is refreshed from its row, and a new id is
 * loaded at the current position. Passes repeat while mUpdatePending is set, and mUpdateThread is
 * cleared under the service lock just before the thread ends.
 */
package com.igexin.download;

import android.database.Cursor;

/**
 * Update passes of the service: while one is pending, the provider's rows are read in _id order
 * and walked against mDownloads, and the earliest retry is given to the status checker.
 */
class DownloadUpdateThread extends Thread {
    private final DownloadService mService;

    DownloadUpdateThread(DownloadService service) {
        super("DownloadUpdateThread");
        mService = service;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (mService) {
                if (!mService.mUpdatePending) {
                    mService.mUpdateThread = null;
                    return;
                }
                // The flag is cleared under the same lock that a new request takes, so a request
                // made during a pass leads to one more pass instead of being lost.
                mService.mUpdatePending = false;
            }
            boolean available = NetworkChecker.isNetworkAvailable(mService);
            boolean roaming = NetworkChecker.isNetworkRoaming(mService);
            long now = System.currentTimeMillis();
            long wakeUp = Long.MAX_VALUE;
            Cursor cursor = mService.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, "_id");
            if (cursor == null) {
                // A null cursor skips this pass; the loop then ends unless another request has
                // come in meanwhile.
                continue;
            }
            try {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int pos = 0;
                boolean more = cursor.moveToFirst();
                while (more || pos < mService.mDownloads.size()) {
                    // MAX_VALUE marks a side that has run out, so once the cursor ends every
                    // remaining known id compares smaller and is removed.
                    int id = more ? cursor.getInt(idColumn) : Integer.MAX_VALUE;
                    int knownId = pos < mService.mDownloads.size()
                            ? mService.mDownloads.get(pos).mId : Integer.MAX_VALUE;
                    if (knownId < id) {
                        mService.removeDownload(pos);
                        // pos stays the same because the next known download has shifted into this
                        // position.
                        continue;
                    }
                    if (knownId == id) {
                        mService.updateDownloadFromCursor(cursor, pos, available, roaming, now);
                    } else {
                        mService.loadDownload(cursor, pos, available, roaming, now);
                    }
                    long delay = mService.getRestartDelay(pos, now);
                    // Delays of zero or less need no wake-up; the smallest positive delay wins, so
                    // 30000 and 5000 give 5000.
                    if (delay > 0 && delay < wakeUp) {
                        wakeUp = delay;
                    }
                    pos++;
                    more = cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            if (wakeUp != Long.MAX_VALUE) {
                mService.mStatusChecker.checkAfter(wakeUp);
            }
        }
    }
}
