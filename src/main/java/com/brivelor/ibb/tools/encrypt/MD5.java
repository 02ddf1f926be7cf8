/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters. If the algorithm or
 * charset is unavailable, it returns the input unchanged.
 */
package com.brivelor.ibb.tools.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密（32 位小写十六进制）
 */
public class MD5 {

	public String encode(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns a negative byte such as -1 into 255, which prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return str;
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
