package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Video helper; it keeps the activity that videos are played over.
 */
public class Cocos2dxPlayVideo {
    private static Cocos2dxPlayVideo mInstance;
    /**
     * This holds the activity until SetActivity replaces it.
     */
    static Activity mActivity;

    public static Cocos2dxPlayVideo shareInstance() {
        if (mInstance == null) {
            mInstance = new Cocos2dxPlayVideo();
        }
        return mInstance;
    }

    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }
}
