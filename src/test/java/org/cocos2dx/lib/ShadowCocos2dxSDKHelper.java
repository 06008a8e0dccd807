package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the native game's side of the SDK bridge: what libgame would receive.
 */
@Implements(value = Cocos2dxSDKHelper.class, isInAndroidSdk = false)
public class ShadowCocos2dxSDKHelper {
    /** Replies the engine got, each as "method: reply". */
    public static final List<String> replies = new CopyOnWriteArrayList<String>();

    /**
     * Stands in for the native method, which has no loaded library in a JVM test run.
     */
    @Implementation
    protected static void nativeSDKCallMethodResp(String method_name, String resp) {
        replies.add(method_name + ": " + resp);
    }
}
