/*
 * Answers yes/no questions about the device's active network, and each call reads
 * ConnectivityManager afresh.
 */
package com.igexin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public class NetworkChecker {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, all three checks return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkRoaming(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isRoaming();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi counts only while it is connected; an active Wi-Fi network that is not yet
        // connected gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
