package com.lordalix.cremica.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a key fixed in the class. encrypt gives Base64 text of a random
 * 16-byte IV followed by the cipher text, on one line; decrypt reverses it.
 */
public class svEncoder {

	static final byte[] gKEY = "cremica.sv.key16".getBytes(StandardCharsets.UTF_8);
	static final String gTRANSFORMATION = "AES/CBC/PKCS5Padding";

	public svEncoder() {
	}

	public String encrypt(String pText) throws Exception {
		byte[] lIV = new byte[16];
		new SecureRandom().nextBytes(lIV);

		Cipher lCipher = Cipher.getInstance(gTRANSFORMATION);
		lCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(gKEY, "AES"), new IvParameterSpec(lIV));
		byte[] lEncrypted = lCipher.doFinal(pText.getBytes(StandardCharsets.UTF_8));

		byte[] lAll = new byte[lIV.length + lEncrypted.length];
		System.arraycopy(lIV, 0, lAll, 0, lIV.length);
		System.arraycopy(lEncrypted, 0, lAll, lIV.length, lEncrypted.length);
		return Base64.encodeToString(lAll, Base64.NO_WRAP);
	}

	public String decrypt(String pText) throws Exception {
		byte[] lAll = Base64.decode(pText, Base64.DEFAULT);

		Cipher lCipher = Cipher.getInstance(gTRANSFORMATION);
		lCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(gKEY, "AES"), new IvParameterSpec(lAll, 0, 16));
		byte[] lDecrypted = lCipher.doFinal(lAll, 16, lAll.length - 16);
		return new String(lDecrypted, StandardCharsets.UTF_8);
	}
}
