package org.dravirel.clientapp;

import com.anfeng.pay.AnFengPaySDK;

import org.cocos2dx.lib.Cocos2dxSDKHelper;
import org.cocos2dx.lib.ShadowCocos2dxSDKHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start, run by the README's start command and not part of the test run: Robolectric
 * hosts the activity clientapp, then this plays the native game, sending requests through
 * Cocos2dxSDKHelper as libgame would and printing what the engine gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void request(String method, String param) {
        // Cleared per request, so each line shows only that request's replies.
        ShadowCocos2dxSDKHelper.replies.clear();
        Cocos2dxSDKHelper.callMethodCallback(method, param);
        // The toast is the latest of the whole run and can repeat from an earlier request.
        System.out.println(method + " " + param + " -> engine got " + ShadowCocos2dxSDKHelper.replies
                + (ShadowToast.getTextOfLatestToast() != null ? ", toast " + ShadowToast.getTextOfLatestToast() : ""));
    }

    @Test
    public void start() {
        Robolectric.buildActivity(clientapp.class).setup();
        System.out.println("clientapp started; push client id " + clientapp.getuiCID);

        // A non-empty uid makes the login succeed.
        AnFengPaySDK.setAccount("10001", "player-uuid", "player-ucid");
        request("LoginRequest", "");
        request("RoleEnterGame", "{\"role_name\":\"hero\",\"role_id\":\"7\",\"role_level\":\"30\","
                + "\"serverNanme\":\"east\",\"server\":\"s1\"}");
        request("PayRequest", "{\"money\":600,\"product_name\":\"60 gems\",\"order_num\":\"A-1\","
                + "\"notify_url\":\"http://localhost/notify\"}");
        // Negative money draws the "param error" reply.
        request("PayRequest", "{\"money\":-1}");
        System.out.println("GeTuiCID -> " + Cocos2dxSDKHelper.callMethodString("GeTuiCID", ""));

        // Only logs under these three tags are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("AnFengPaySDK") || item.tag.equals("FMODAudioDevice") || item.tag.equals("PushManager")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
    }
}
