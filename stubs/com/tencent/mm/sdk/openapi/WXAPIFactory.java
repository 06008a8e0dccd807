package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's factory (old package). The handle it makes logs the app id it is
 * registered with; nothing is sent to WeChat.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        Log.i(TAG, "createWXAPI " + appId + " checkSignature=" + checkSignature);
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return appId.equals(id);
            }
        };
    }
}
