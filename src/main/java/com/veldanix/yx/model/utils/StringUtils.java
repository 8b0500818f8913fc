/*
 * String checks: a test for a space, a two-digit lowercase hex formatter for one byte, and a test
 * for any character above U+00FF other than a byte-order mark.
 */
package com.veldanix.yx.model.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    public static boolean containsSpace(String text) {
        return text.indexOf(" ") >= 0;
    }

    public static String toHex(byte value) {
        // >> binds tighter than &, so the high digit is (value >> 4) & 0xF, which masks sign
        // extension; (byte) 0xFE gives 15 and 14, so "fe".
        return "" + "0123456789abcdef".charAt(0xF & value >> 4) + "0123456789abcdef".charAt(value & 0xF);
    }

    public static boolean hasNonBomChars(String text)
            throws UnsupportedEncodingException {
        try {
            // UnicodeBig is UTF-16 big-endian with a leading FE FF mark, so the length is even and
            // bytes[i + 1] stays in range.
            byte[] bytes = text.getBytes("UnicodeBig");

            // 每次按两个字节（一个 UTF-16 字符）前进
            for (int i = 0; i < bytes.length; i++) {
                // A zero high byte means U+0000 to U+00FF, so that pair is skipped. "abc" returns
                // false, while "中" gives 4e2d and returns true.
                if (bytes[i] == 0)
                    i++;
                else if (!(toHex(bytes[i]) + toHex(bytes[i + 1])).equals("feff")){
                    return true;
                } else {
                    i++;
                }
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }
}
