package com.anfeng.pay.inter;

/** Stand-in for the payment SDK's sign-in callback. */
public interface LoginCallback {
    void onLoginSuccess(String uid, String uuid, String ucid);

    void onLoginFailure();

    void onLoginCancel();
}
