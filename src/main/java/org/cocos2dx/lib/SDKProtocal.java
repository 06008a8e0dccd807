package org.cocos2dx.lib;

/**
 * What the engine asks of the SDK delegate: a call whose answer comes back later through
 * Cocos2dxSDKHelper.nativeSDKCallMethodResp, and calls that answer at once.
 */
public interface SDKProtocal {
    /**
     * The reply may never come: in ClientAppTest a failed or cancelled login sends the engine
     * nothing.
     */
    void callMethodCallback(String method_name, String methon_param);

    boolean callMethodBool(String method_name, String methon_param);

    float callMethodFloat(String method_name, String methon_param);

    int callMethodInt(String method_name, String methon_param);

    String callMethodString(String method_name, String methon_param);
}
