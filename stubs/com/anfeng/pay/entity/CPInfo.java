package com.anfeng.pay.entity;

/**
 * Stand-in for the payment SDK's developer info: the private key the game signs in with.
 */
public class CPInfo {
    public final String privateKey;

    public CPInfo(String privateKey) {
        this.privateKey = privateKey;
    }
}
