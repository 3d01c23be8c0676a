/*
 * Encrypts and decrypts strings with AES in ECB mode with zero-byte padding, and returns
 * ciphertext as Base64 with no line breaks. encrypt and decrypt use the UTF-8 bytes of key
 * directly as the AES key. encryptWithSeed instead derives a 128-bit key from a SHA1PRNG generator
 * seeded with seed. All failures are caught and printed, and the public methods then return null
 * instead of throwing.
 */
package com.soldador.iwifi.util;

import android.text.TextUtils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {

	public static final String	ALGORITHM			= "AES";
	public static final String	RANDOM_ALGORITHM	= "SHA1PRNG";
	public static final String	PROVIDER			= "Crypto";
	public static final String	TRANSFORMATION		= "AES/ECB/ZeroBytePadding";

	public static String encrypt(String content, String key) {
		String miwen = null;
		try {
			// The UTF-8 bytes of key must be 16, 24 or 32 long; any other length makes cipher init
			// fail inside encryptWithKey, which then returns null.
			miwen = encryptWithKey(content, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return miwen;
	}

	public static String encryptWithSeed(String content, String seed) {
		String miwen = null;

		try {
			KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
			SecureRandom secureRandom = SecureRandom.getInstance(RANDOM_ALGORITHM, PROVIDER);

			// The generator is seeded before it produces any output, so the key depends on seed. A
			// missing Crypto provider throws here, and the method then returns null.
			secureRandom.setSeed(seed.getBytes());
			kgen.init(128, secureRandom);

			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Unlike encrypt, the content and seed bytes here use the platform default charset
			// instead of UTF-8.
			byte[] byteContent = content.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] result = cipher.doFinal(byteContent);
			miwen = Base64.encodeToString(result, Base64.NO_WRAP);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return miwen;
	}

	public static String decrypt(String content, String key) {
		String mingwen = null;
		// Null or empty content returns null without using key.
		if (!TextUtils.isEmpty(content)) {
			try {
				mingwen = decryptWithKey(content, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return mingwen;
	}

	/**
	 * 使用key加密
	 */
	private static String encryptWithKey(String content, SecretKeySpec key) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			result = cipher.doFinal(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * 使用key解密
	 */
	private static String decryptWithKey(String content, SecretKeySpec key) {
		String mingwen = null;
		try {
			// DEFAULT decoding also accepts the unwrapped text that encryptWithKey produces.
			byte[] bytecontent = Base64.decode(content, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
			mingwen = new String(cipher.doFinal(bytecontent), "UTF-8");
		} catch (Exception e) {
		}
		// Any failure, such as bad Base64 or a wrong key length, is ignored and yields null.
		return mingwen;
	}

	/**
	 * 将二进制转换成16进制
	 */
	private static String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking maps negative bytes into 0-255, and a single digit gets a leading zero, so
			// 0x0A becomes 0a and every byte takes two characters.
			int value = buf[i] & 0xFF;
			String hex = Integer.toHexString(value);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			result.append(hex.toLowerCase());
		}
		return result.toString();
	}

	/**
	 * 将16进制转换成二进制
	 */
	private static byte[] fromHex(String hex) {
		byte[] result = null;
		if (hex.length() < 1) {
			result = null;
		} else {
			result = new byte[hex.length() / 2];
			for (int i = 0; i < hex.length() / 2; i++) {
				// Each output byte comes from two hex characters, e.g. "1f" gives 1*16+15 = 31.
				// With an odd length the last character is dropped, and an empty string returns
				// null.
				int value = Integer.parseInt(hex.substring(i * 2, 1 + i * 2), 16);
				int value1 = Integer.parseInt(hex.substring(1 + i * 2, 2 + i * 2), 16);
				byte temp = (byte) (value * 16 + value1);
				result[i] = temp;
			}
		}
		return result;
	}
}
