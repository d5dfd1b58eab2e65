package com.galdevia.server.common.utilities;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import biz.source_code.base64Coder.Base64Coder;

/**
 * Encrypts and decrypts strings with a passphrase (password based DES). The result is Base64 and
 * the same text always gives the same result under the same passphrase.
 */
public class StringEncrypter {
	private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35,
			(byte) 0xE3, (byte) 0x03 };
	private static final int ITERATION_COUNT = 19;
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public StringEncrypter(String passPhrase) {
		try {
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM)
					.generateSecret(new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATION_COUNT));
			PBEParameterSpec parameters = new PBEParameterSpec(SALT, ITERATION_COUNT);
			encryptCipher = Cipher.getInstance(ALGORITHM);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, parameters);
			decryptCipher = Cipher.getInstance(ALGORITHM);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the text can not be encrypted.
	 */
	public String encrypt(String text) {
		try {
			return new String(Base64Coder.encode(encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the text is not a value encrypted with this passphrase.
	 */
	public String decrypt(String text) {
		try {
			return new String(decryptCipher.doFinal(Base64Coder.decode(text.toCharArray())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
