package com.igexin.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Wakes the service for another update pass when a download that waits to retry may restart.
 */
class DownloadStatusChecker {
    private final DownloadService mService;
    /**
     * The wake-up runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            mService.startUpdateThread();
        }
    };

    DownloadStatusChecker(DownloadService service) {
        mService = service;
    }

    /** One pending wake-up at a time; a new one replaces the earlier. */
    void checkAfter(long delayMillis) {
        // Because the latest call wins, a later delay pushes back an earlier wake-up. Each update
        // pass posts only the earliest retry it found.
        mHandler.removeCallbacks(mCheck);
        mHandler.postDelayed(mCheck, delayMillis);
    }
}
