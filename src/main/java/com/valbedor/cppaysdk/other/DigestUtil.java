/*
 * Returns the 32-byte SHA-256 digest of a string's UTF-8 bytes and rethrows the checked exception
 * unchecked, so callers need no try block.
 */
package com.valbedor.cppaysdk.other;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
	public static byte[] hash(String data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
