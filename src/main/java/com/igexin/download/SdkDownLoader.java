package com.igexin.download;

/**
 * Download settings of the SDK.
 */
public class SdkDownLoader {
    /** How many downloads may run at once. */
    public static int maxDownloads = 3;
}
