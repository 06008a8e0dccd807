package com.anfeng.pay.inter;

/** Stand-in for the payment SDK's payment callback. */
public interface PayCallback {
    void onPayFailure(String message);

    void onPaySuccess(String message);

    void onPayCancel();
}
