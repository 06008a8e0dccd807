/*
 * Starts the clientapp activity under Robolectric and checks what it sets up and how it answers
 * engine requests made through Cocos2dxSDKHelper. ShadowCocos2dxSDKHelper.replies catches the
 * replies that would go back to the native engine. Calls into the payment, WeChat, push and audio
 * libraries are checked through their log lines, which logged matches by tag and exact text.
 * Toasts and dialogs are read from Robolectric's shadows.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.anfeng.pay.AnFengPaySDK;

import org.dravirel.clientapp.SDKDelegate;
import org.dravirel.clientapp.clientapp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientAppTest {
    private ActivityController<clientapp> controller;

    @Before
    public void start() {
        // The reply list is static and outlives each test, so it is emptied before the new
        // activity is set up.
        ShadowCocos2dxSDKHelper.replies.clear();
        // setup() runs create, start and resume, so each test begins with a resumed activity.
        controller = Robolectric.buildActivity(clientapp.class).setup();
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onCreateRunsEveryStep() {
        clientapp activity = controller.get();
        assertSame(activity, Cocos2dxPlayVideo.mActivity);
        assertEquals(clientapp.mServicesAction, shadowOf(activity).getNextStartedService().getAction());
        assertNotNull(Cocos2dxWechat.mWxApi);
        assertTrue(logged("WXAPIFactory", "registerApp " + clientapp.WX_APP_ID));
        byte[] thumb = Cocos2dxWechat.mDefaultThumbData;
        // A PNG file starts with one byte followed by the letters "PNG", so bytes 1 to 3 show that
        // the thumb data was encoded as PNG.
        assertEquals("PNG", new String(thumb, 1, 3));
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(80, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
        assertTrue(logged("AnFengPaySDK", "init privateKey=" + SDKDelegate.PRIVATEKEY));
        assertFalse(clientapp.getuiCID.isEmpty());
        assertEquals(clientapp.getuiCID, Cocos2dxSDKHelper.callMethodString("GeTuiCID", ""));
    }

    @Implements(value = SDKDelegate.class, isInAndroidSdk = false)
    public static class ShadowSDKDelegate {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void onPause() {
            calls.add("pause");
        }

        @Implementation
        protected void onResume() {
            calls.add("resume");
        }
    }

    @Test
    @Config(shadows = ShadowSDKDelegate.class)
    public void lifecycleReachesDelegateAndAudioDevice() {
        // setup has already resumed the activity, so the calls and logs are cleared before
        // pausing.
        ShadowSDKDelegate.calls.clear();
        ShadowLog.clear();
        // Pausing and stopping must reach the delegate's onPause and stop the audio device without
        // starting it.
        controller.pause().stop();
        assertEquals("[pause]", ShadowSDKDelegate.calls.toString());
        assertTrue(logged("FMODAudioDevice", "stop"));
        assertFalse(logged("FMODAudioDevice", "start"));
        controller.start().resume();
        assertEquals("[pause, resume]", ShadowSDKDelegate.calls.toString());
        assertTrue(logged("FMODAudioDevice", "start"));
    }

    @Test
    public void loginAnswersTheEngineOnlyOnSuccess() {
        // The login request reports back the account set here.
        AnFengPaySDK.setAccount("10001", "uuid-1", "ucid-1");
        Cocos2dxSDKHelper.callMethodCallback("LoginRequest", "");
        // A successful login answers the engine with uid, uuid and ucid as JSON and adds the
        // floating ball.
        assertEquals("[LoginRequest: {\"uid\":\"10001\",\"uuid\":\"uuid-1\",\"ucid\":\"ucid-1\"}]",
                ShadowCocos2dxSDKHelper.replies.toString());
        assertTrue(logged("AnFengPaySDK", "addFloatBall"));

        AnFengPaySDK.setAccount("", "uuid-2", "ucid-2");
        Cocos2dxSDKHelper.callMethodCallback("LoginRequest", "");
        // An empty uid shows "登录失败" (login failed) and sends no reply.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        AnFengPaySDK.setAccount(null, null, null);
        Cocos2dxSDKHelper.callMethodCallback("LoginRequest", "");
        // A null account shows "登录取消" (login cancelled); the single reply counted below is the one
        // from the successful login.
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowCocos2dxSDKHelper.replies.size());
    }

    @Test
    public void payHandsTheOrderOnOrAnswersParamError() {
        Cocos2dxSDKHelper.callMethodCallback("PayRequest",
                "{\"money\":1234,\"product_name\":\"gems\",\"order_num\":\"A1\",\"notify_url\":\"http://pay.test/n\"}");
        // A valid order is handed to the payment SDK and sends no reply of its own.
        assertTrue(logged("AnFengPaySDK", "anFanPay order A1 money 123.00 product gems (gems) notify http://pay.test/n"));
        assertTrue(ShadowCocos2dxSDKHelper.replies.isEmpty());

        Cocos2dxSDKHelper.callMethodCallback("PayRequest", "not json");
        // Text that is not JSON and a negative amount each answer "param error".
        Cocos2dxSDKHelper.callMethodCallback("PayRequest", "{\"money\":-10}");
        assertEquals("[PayRequest: param error, PayRequest: param error]", ShadowCocos2dxSDKHelper.replies.toString());
    }

    @Test
    public void roleDataIsHandedOnUnlessAKeyIsMissing() {
        // The string is left unclosed so both calls can share it; the first call closes it without
        // a "server" key.
        String role = "{\"role_name\":\"hero\",\"role_id\":\"7\",\"role_level\":\"30\",\"serverNanme\":\"east\"";
        Cocos2dxSDKHelper.callMethodCallback("RoleEnterGame", role + "}");
        Cocos2dxSDKHelper.callMethodCallback("RoleEnterGame", role + ",\"server\":\"s1\"}");
        // Only the call that has "server" reaches setRoleData.
        assertEquals(1, ShadowLog.getLogsForTag("AnFengPaySDK").stream().filter(l -> l.msg.startsWith("setRoleData")).count());
        assertTrue(logged("AnFengPaySDK", "setRoleData id=7 name=hero level=30 server=s1 serverName=east"));
    }

    @Test
    public void exitConfirmLogsOutAndFinishes() {
        Cocos2dxSDKHelper.callMethodCallback("SDKExit", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要离开游戏?", shadowOf(dialog).getMessage().toString());
        // The confirming action sits on the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("AnFengPaySDK", "gameLogout"));
        assertTrue(logged("AnFengPaySDK", "removeFloatball"));
        assertTrue(controller.get().isFinishing());
        // Exiting also kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void clientIdIsKeptAcrossStartsAndOtherNamesGetEmptyAnswers() {
        String cid = clientapp.getuiCID;
        // A second activity start must not change the client id.
        Robolectric.buildActivity(clientapp.class).setup();
        assertEquals(cid, Cocos2dxSDKHelper.callMethodString("GeTuiCID", ""));
        // Unknown names get an empty string, and the typed calls for a string-valued name get
        // false, 0 and 0f.
        assertEquals("", Cocos2dxSDKHelper.callMethodString("Other", ""));
        assertFalse(Cocos2dxSDKHelper.callMethodBool("GeTuiCID", ""));
        assertEquals(0, Cocos2dxSDKHelper.callMethodInt("GeTuiCID", ""));
        assertEquals(0f, Cocos2dxSDKHelper.callMethodFloat("GeTuiCID", ""), 0f);
    }
}
