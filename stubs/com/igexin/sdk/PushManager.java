package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.push.core.CoreContext;
import com.igexin.push.core.data.DataManager;

import java.util.UUID;

/**
 * Stand-in for the push SDK's entry point; no push server is reached. initialize registers a
 * client id (made once and kept across starts) and opens the project's push config store as the
 * SDK's service would, with that id as the key of its stored config.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager sInstance = new PushManager();
    private String mClientId;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
        mClientId = prefs.getString("cid", null);
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", mClientId).commit();
        }
        Log.i(TAG, "registered client id " + mClientId);
        CoreContext.configKey = mClientId;
        CoreContext.fileDir = context.getFilesDir().getPath();
        DataManager.open(context);
    }

    public synchronized String getClientid(Context context) {
        return mClientId;
    }
}
