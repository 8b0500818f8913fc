/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. Returns "" if
 * the encoding or the algorithm is unavailable.
 */
package com.veldanix.pay.model.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类描述：通用的md5计算工具类
 */

public class Md5Util2 {

	public static String md5(String string) {

		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return "";
		} catch (NoSuchAlgorithmException e){
			return "";
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// toHexString drops leading zeros, so bytes below 0x10 get a '0' prefix: 0x0A becomes
			// "0a", not "a".
			if ((0xFF & hash[i]) < 0x10) {
				hex.append("0" + Integer.toHexString((0xFF & hash[i])));
			} else {
				hex.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		return hex.toString();
	}
}
