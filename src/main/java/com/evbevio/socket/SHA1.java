/*
 * Computes SHA-1 digests (20 bytes) and holds the salt shared with the relay server. Returns null
 * only if the runtime lacks SHA-1.
 */
package com.evbevio.socket;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	// 与转发服务器约定的盐
	public static final byte[] salt = "evbevio-shp10".getBytes();

	public static byte[] SHA_1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
