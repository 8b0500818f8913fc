package com.veldanix.yx.model.utils;

/** The form a password is sent in: its md5, lower-case hex. */
public class PasswordCipher {
    /**
     * The same password always gives the same 32 hex digits.
     */
    public static String encrypt(String password) {
        return CommonUtils.md5(password);
    }
}
