package com.anfeng.pay;

import android.app.Activity;
import android.util.Log;

import com.anfeng.pay.entity.CPInfo;
import com.anfeng.pay.entity.OrderInfo;
import com.anfeng.pay.inter.LoginCallback;
import com.anfeng.pay.inter.LogoutCallback;
import com.anfeng.pay.inter.PayCallback;

/**
 * Stand-in for the payment and sign-in SDK. Nothing reaches a billing or account server: every
 * call logs what it is handed. Pay always answers unpaid. Sign-in uses only the account that the
 * caller's own setAccount gave: none given is a cancelled sign-in, an account without a uid is
 * refused, any other signs in.
 */
public class AnFengPaySDK {
    private static final String TAG = "AnFengPaySDK";
    private static final AnFengPaySDK sInstance = new AnFengPaySDK();
    private static String[] sAccount;

    public static AnFengPaySDK getInstance() {
        return sInstance;
    }

    /** The account the player enters at the next sign-in; null uid, uuid and ucid clear it. */
    public static void setAccount(String uid, String uuid, String ucid) {
        sAccount = uid == null && uuid == null && ucid == null ? null : new String[]{uid, uuid, ucid};
    }

    public void checkGameUpdate(Activity activity) {
        Log.i(TAG, "checkGameUpdate: no update");
    }

    public void init(Activity activity, CPInfo cpInfo) {
        Log.i(TAG, "init privateKey=" + cpInfo.privateKey);
    }

    public void anfanLogin(Activity activity, LoginCallback callback) {
        String[] account = sAccount;
        if (account == null) {
            Log.i(TAG, "login cancelled: no account entered");
            callback.onLoginCancel();
        } else if (account[0] == null || account[0].isEmpty()) {
            Log.i(TAG, "login refused: account without uid");
            callback.onLoginFailure();
        } else {
            Log.i(TAG, "login uid=" + account[0]);
            callback.onLoginSuccess(account[0], account[1], account[2]);
        }
    }

    public void addFloatBall(Activity activity) {
        Log.i(TAG, "addFloatBall");
    }

    public void removeFloatball(Activity activity) {
        Log.i(TAG, "removeFloatball");
    }

    public void gameLogout(Activity activity, LogoutCallback callback) {
        Log.i(TAG, "gameLogout");
        callback.onLogout();
    }

    public void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
                            String server, String serverName) {
        Log.i(TAG, "setRoleData id=" + roleId + " name=" + roleName + " level=" + roleLevel
                + " server=" + server + " serverName=" + serverName);
    }

    public void anFanPay(Activity activity, OrderInfo orderInfo, String notifyUrl, PayCallback callback) {
        Log.i(TAG, "anFanPay " + orderInfo + " notify " + notifyUrl);
        callback.onPayFailure("unpaid");
    }
}
