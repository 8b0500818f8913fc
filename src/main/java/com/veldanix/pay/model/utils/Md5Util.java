/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal text,
 * 32 characters for the 16-byte digest.
 */
package com.veldanix.pay.model.utils;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * 任意字符串生成 md5
     */
    public static String md5(String str) {
        return digest(str, "md5");
    }


    private static String digest(String data2Digest, String algorithm) {
        String result = null;
        try {
            // Null or whitespace-only input leaves the result null. So does any exception from the
            // algorithm lookup or the encoding, which is only printed.
            if ((data2Digest != null) && (data2Digest.trim().length() != 0)) {
                if ((algorithm == null) || (algorithm.trim().length() == 0)) {
                    algorithm = "MD5";
                }
                MessageDigest mDigest2Use = null;
                mDigest2Use = MessageDigest.getInstance(algorithm);
                mDigest2Use.reset();
                mDigest2Use.update(data2Digest.getBytes("UTF-8"));
                result = toHex(mDigest2Use.digest());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            byte b = input[i];
            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
            // pair: 0x0A becomes 0x10A, then "10a", then "0a".
            int d = b & 0XFF | 0X100;
            String hex = Integer.toHexString(d);
            hex = hex.substring(1, 3);
            sb.append(hex);
        }
        return sb.toString();
    }
}
