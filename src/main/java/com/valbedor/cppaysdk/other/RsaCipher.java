/*
 * Encrypts data with an RSA public key given as X.509 bytes, using PKCS#1 v1.5 padding. doFinal
 * refuses input longer than the key size less 11 bytes, which is 245 bytes for a 2048-bit key.
 */
package com.valbedor.cppaysdk.other;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	// key: X.509编码的公钥
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
