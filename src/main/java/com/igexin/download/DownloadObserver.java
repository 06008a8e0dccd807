package com.igexin.download;

import android.database.ContentObserver;

/**
 * Asks the service for an update pass whenever the downloads provider changes.
 */
class DownloadObserver extends ContentObserver {
    private final DownloadService mService;

    DownloadObserver(DownloadService service) {
        // With no Handler, onChange runs on the thread that delivers the notification.
        super(null);
        mService = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored. Every change, including the service's own row updates, asks for a
        // pass.
        mService.startUpdateThread();
    }
}
