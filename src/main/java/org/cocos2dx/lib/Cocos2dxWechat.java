package org.cocos2dx.lib;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WeChat sharing helper; it keeps the registered API and the default share thumbnail.
 */
public class Cocos2dxWechat {
    /**
     * This is null until setWechatApi.
     */
    static IWXAPI mWxApi;
    static byte[] mDefaultThumbData;

    public static void setWechatApi(IWXAPI api) {
        mWxApi = api;
    }

    public static void setDefaultThumbData(byte[] thumbData) {
        // The array is kept as given, so later changes to it show here.
        mDefaultThumbData = thumbData;
    }
}
