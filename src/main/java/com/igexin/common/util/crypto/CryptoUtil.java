/*
 * Encrypts and decrypts byte arrays with AES-GCM, and both public methods go through crypt, which
 * derives the key from the key text and runs one cipher pass. encrypt puts a fresh 12-byte IV in
 * front of the sealed bytes, and decrypt reads those bytes back as the IV before it deciphers the
 * rest.
 */
package com.igexin.common.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM under a key made from the SHA-256 of the key text. The random IV leads the encrypted
 * bytes; decrypt throws when the key is wrong or the bytes were changed.
 */
public class CryptoUtil {
    /**
     * decrypt splits the IV from the ciphertext at this same length, so both sides must agree on
     * it.
     */
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(byte[] data, String key) {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] sealed = crypt(Cipher.ENCRYPT_MODE, key, iv, data, 0);
        // The output holds the IV and then the sealed bytes, which carry a 16-byte tag from the
        // 128-bit tag length: 100 input bytes give 12 + 116 = 128.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, String key) {
        return crypt(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH);
    }

    private static byte[] crypt(int mode, String key, byte[] iv, byte[] data, int offset) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Only the first 16 of the 32 digest bytes become the key, so the cipher runs AES-128.
            cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException e) {
            // A tag mismatch on decrypt is a GeneralSecurityException too, so it surfaces here
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
