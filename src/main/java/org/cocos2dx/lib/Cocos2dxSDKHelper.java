package org.cocos2dx.lib;

/**
 * Static bridge the native game calls into; each request is handed to the delegate given to Init.
 */
public class Cocos2dxSDKHelper {
    /**
     * This is null until Init, so every call before Init throws NullPointerException. Init again
     * replaces the delegate.
     */
    private static SDKProtocal mDelegate;

    public static void Init(SDKProtocal delegate) {
        mDelegate = delegate;
    }

    public static void callMethodCallback(String method_name, String methon_param) {
        mDelegate.callMethodCallback(method_name, methon_param);
    }

    public static boolean callMethodBool(String method_name, String methon_param) {
        return mDelegate.callMethodBool(method_name, methon_param);
    }

    public static float callMethodFloat(String method_name, String methon_param) {
        return mDelegate.callMethodFloat(method_name, methon_param);
    }

    public static int callMethodInt(String method_name, String methon_param) {
        return mDelegate.callMethodInt(method_name, methon_param);
    }

    public static String callMethodString(String method_name, String methon_param) {
        return mDelegate.callMethodString(method_name, methon_param);
    }

    /**
     * Answer to an asynchronous request, sent to the engine.
     */
    public static native void nativeSDKCallMethodResp(String method_name, String resp);
}
