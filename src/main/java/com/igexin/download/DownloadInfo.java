package com.igexin.download;

/**
 * One row of the downloads provider as the service knows it. The running DownloadThread reads
 * mControl under this object's lock and stops when mStatus turns 490.
 */
class DownloadInfo {
    /** Control value that pauses a download. */
    static final int CONTROL_PAUSED = 1;
    /** Destination that may not use a roaming network. */
    static final int DESTINATION_NO_ROAMING = 3;
    /** Visibility that asks for a notification once the download completes. */
    static final int VISIBILITY_NOTIFY_COMPLETED = 1;
    /** Wait after each failure when the server named no retry-after. */
    static final long RETRY_DELAY = 30000;

    int mId;
    String mUri;
    boolean mNoIntegrity;
    String mHint;
    String mFileName;
    String mMimeType;
    int mDestination;
    int mVisibility;
    int mControl;
    /**
     * Volatile because DownloadThread reads it without the lock while another thread may set 490.
     */
    volatile int mStatus;
    int mNumFailed;
    /** Seconds to wait before a retry, 0 when the server named none. */
    int mRetryAfter;
    int mRedirectCount;
    long mLastMod;
    long mCreateMod;
    String mExtras;
    String mCookies;
    String mUserAgent;
    String mReferer;
    int mTotalBytes;
    int mCurrentBytes;
    String mETag;
    String mData1;
    String mData2;
    String mData3;
    String mData4;
    String mData5;
    String mData6;
    String mData7;
    String mData8;
    String mData9;
    long mData10;
    int mIsWebIcon;
    boolean mMediaScanned;
    /**
     * DownloadThread clears this from its own thread once the row is written.
     */
    volatile boolean mHasActiveThread;
    boolean mNotice;

    DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName, String mimeType,
                 int destination, int visibility, int control, int status, int numFailed, int retryAfter,
                 int redirectCount, long lastMod, long createMod, String extras, String cookies,
                 String userAgent, String referer, int totalBytes, int currentBytes, String eTag,
                 String data1, String data2, String data3, String data4, String data5, String data6,
                 String data7, String data8, String data9, long data10, int isWebIcon, boolean mediaScanned) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        mDestination = destination;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mCreateMod = createMod;
        mExtras = extras;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mData1 = data1;
        mData2 = data2;
        mData3 = data3;
        mData4 = data4;
        mData5 = data5;
        mData6 = data6;
        mData7 = data7;
        mData8 = data8;
        mData9 = data9;
        mData10 = data10;
        mIsWebIcon = isWebIcon;
        mMediaScanned = mediaScanned;
    }

    /**
     * With no network, nothing may run. Roaming blocks only destination 3.
     */
    boolean canUseNetwork(boolean available, boolean roaming) {
        return available && !(roaming && mDestination == DESTINATION_NO_ROAMING);
    }

    /** When a download that failed may be tried again: its last change plus the wait. */
    long restartTime() {
        if (mRetryAfter > 0) {
            // Seconds become milliseconds; 1000L keeps the product from overflowing an int.
            // Example: 60 gives mLastMod + 60000.
            return mLastMod + mRetryAfter * 1000L;
        }
        // The wait grows with the failure count. Example: 2 failures give mLastMod + 60000.
        return mLastMod + RETRY_DELAY * mNumFailed;
    }

    /** A row the service has just found: pending, left running, or waiting with its wait over. */
    boolean isReadyToStart(long now) {
        return (mStatus == 192 && mControl != CONTROL_PAUSED) || isReadyToRestart(now);
    }

    /** A known row: pending, or waiting to retry with its wait over. */
    boolean isReadyToRestart(long now) {
        if (mControl == CONTROL_PAUSED) {
            return false;
        }
        if (mStatus == 190) {
            return true;
        }
        // A 193 row with no failures, as a pause leaves it, restarts at once. With failures it
        // waits for restartTime().
        return mStatus == 193 && (mNumFailed == 0 || restartTime() <= now);
    }

    boolean hasCompletionNotification() {
        // Error statuses count as completed too, so a failed download with visibility 1 also gets
        // a notification.
        return Downloads.isStatusCompleted(mStatus) && mVisibility == VISIBILITY_NOTIFY_COMPLETED;
    }
}
