package com.lenovo.cloudPrint.crm;

import java.security.MessageDigest;

/**
 * The CRM requests' signature: the MD5 of the two values joined, as lower-case hex. The server
 * computes the same from the values it receives.
 */
public class EncryptHandle {

	public static String getMD5Str(String first, String second) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest((first + second).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
