/*
 * Hashes a string's UTF-8 bytes with MD5. Every Java platform must provide both MD5 and UTF-8, so
 * their checked exceptions are rethrown unchecked.
 */
package com.zalmetor.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Code {

	/** MD5摘要, 32位小写十六进制 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives a value from 0 to 255, so each byte prints as two hex digits; byte
				// -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
