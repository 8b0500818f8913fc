package com.veldanix.pay.model.utils;

/**
 * Digests for what leaves the device: the password sent at sign-in and the web-page sign.
 */
public class CryptoUtils {

    /**
     * Both methods return Md5Util.md5 of the input, so the server must apply the same digest.
     */
    public static String encryptPassword(String password) {
        return Md5Util.md5(password);
    }

    public static String encrypt(String text) {
        return Md5Util.md5(text);
    }
}
