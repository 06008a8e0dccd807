package com.anfeng.pay.inter;

/** Stand-in for the payment SDK's sign-out callback. */
public interface LogoutCallback {
    void onLogout();
}
