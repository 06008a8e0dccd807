/*
 * Runs one HTTP GET for a DownloadInfo and records the result both in that object and in its
 * provider row. After each 4096-byte chunk it checks whether the row has been paused or cancelled.
 * Whatever the outcome, the file is deleted unless the status is 200, the row is rewritten,
 * mHasActiveThread is cleared, and the service is asked for a new update pass.
 */
package com.igexin.download;

import android.content.ContentUris;
import android.content.ContentValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one download over HTTP into its file (the _data path, else the hint) and writes the
 * outcome back to its row: 200 when done, the server's status for an error answer, 193 with one
 * more failure when the network fails, 193 when paused, 490 when cancelled.
 */
class DownloadThread extends Thread {
    private final DownloadService mService;
    private final DownloadInfo mInfo;

    DownloadThread(DownloadService service, DownloadInfo info) {
        mService = service;
        mInfo = info;
    }

    @Override
    public void run() {
        // The chosen name is written back to _data at the end, so a row that started with only a
        // hint keeps that path afterwards.
        String fileName = mInfo.mFileName != null ? mInfo.mFileName : mInfo.mHint;
        int status;
        int numFailed = mInfo.mNumFailed;
        int currentBytes = 0;
        // Stays -1 when there was no 200 answer, or when the server gave no length, since
        // getContentLength returns -1 then.
        int totalBytes = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mInfo.mUri).openConnection();
            // A non-200 answer skips the body, and its code becomes the stored status: a 404
            // leaves a 404 row, which Downloads.isStatusCompleted counts as finished.
            status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                totalBytes = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(fileName);
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        currentBytes += n;
                        synchronized (mInfo) {
                            if (mInfo.mControl == DownloadInfo.CONTROL_PAUSED) {
                                // A pause stores 193, and the partial file is deleted below, so
                                // the next start fetches again from byte 0.
                                status = 193;
                                break;
                            }
                        }
                        if (mInfo.mStatus == 490) {
                            status = 490;
                            break;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            status = 193;
            // Any I/O failure, whether on connect or mid-read, adds one failure; restartTime
            // multiplies this count by RETRY_DELAY, so a third failure waits 90000 ms after
            // lastmod.
            numFailed++;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (status != 200) {
            new File(fileName).delete();
        }
        mInfo.mFileName = fileName;
        mInfo.mStatus = status;
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("numfailed", numFailed);
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);
        values.put("_data", fileName);
        values.put("lastmod", System.currentTimeMillis());
        mService.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, mInfo.mId), values, null, null);
        // The flag is cleared before the pass is requested, so that pass sees the row as free to
        // start again.
        mInfo.mHasActiveThread = false;
        mService.startUpdateThread();
    }
}
