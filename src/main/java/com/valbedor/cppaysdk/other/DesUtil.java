/*
 * Triple DES (ECB, PKCS5 padding) encryption and decryption, each building a fresh Cipher through
 * one shared helper.
 */
package com.valbedor.cppaysdk.other;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密，密钥取前24字节
 */
public class DesUtil {
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// A key shorter than 24 bytes is padded with zero bytes, so a 16-byte key gets 8 zeros
		// appended.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 24), "DESede"));
		return cipher;
	}
}
