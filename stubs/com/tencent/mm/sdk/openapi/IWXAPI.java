package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (old package): it only registers the app id.
 */
public interface IWXAPI {
    boolean registerApp(String appId);
}
