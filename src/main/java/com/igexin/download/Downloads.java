package com.igexin.download;

import android.net.Uri;

/**
 * The downloads provider's address and its statuses: 190 pending, 192 running, 193 waiting to
 * retry, 200 success, 490 cancelled; 4xx and 5xx are errors.
 */
public final class Downloads {
    public static final String AUTHORITY = "com.igexin.download";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

    public static boolean isStatusCompleted(int status) {
        // 490 falls between 400 and 600, so a cancelled download counts as completed. 190, 192 and
        // 193 do not.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }
}
