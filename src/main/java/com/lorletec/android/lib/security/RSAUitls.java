/*
 * Holds the four RSA key parts as hexadecimal text in static fields, filled lazily from the native
 * library through LuluyouSecurityUtils. From these it builds Java RSA keys for PKCS#1 encryption
 * with the client public key and decryption with the server private key. initParams must run
 * before rsaPublicEncrypt or rsaPrivateDecrypt, which read the fields directly.
 * setApplicationContext, called from LuluyouSecurityUtils.getInstance, supplies the context used
 * when fetching.
 */
package com.lorletec.android.lib.security;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUitls {
	private static final String TAG = "RSAUitls";
	/**
	 * 客户端公钥指数
	 */
	public static String clientExponent = null;
	
	/**
	 * 客户端公钥模数
	 */
	public static String clientModulus = null;
	/**
	 * 服务端私钥模数
	 */
	public static String serverModulus = null;
	/**
	 * 服务端私钥指数
	 */
	public static String serverExponent = null;

	private static Context sContext = null;
	
	/**
	 * These values are the key types that getRsaKeyByType accepts.
	 */
	public static final int RSA_KEY_TYPE_CLIENT_EXPONENT = 0;// 客户端公钥指数
	public static final int RSA_KEY_TYPE_CLIENT_MODULUS = 1;// 客户端公钥模数
	public static final int RSA_KEY_TYPE_SERVER_EXPONENT = 2;// 服务端私钥指数
	public static final int RSA_KEY_TYPE_SERVER_MODULUS = 3;// 服务端私钥模数

	/**
	 * 从Native层读取尚未加载的RSA密钥参数
	 */
	public static boolean initParams() {
		// All four keys are fetched again when any one is null or empty, so a partial load is
		// redone on the next call; the method returns true whatever the fetch yields.
		if (TextUtils.isEmpty(clientExponent)
				|| TextUtils.isEmpty(clientModulus)
				|| TextUtils.isEmpty(serverModulus)
				|| TextUtils.isEmpty(serverExponent)) {
			// Passing sContext back into getInstance re-stores the same context rather than
			// replacing it.
			clientExponent = LuluyouSecurityUtils
					.getInstance(sContext)
					.getRsaKeyByType(RSA_KEY_TYPE_CLIENT_EXPONENT);
			clientModulus = LuluyouSecurityUtils
					.getInstance(sContext)
					.getRsaKeyByType(RSA_KEY_TYPE_CLIENT_MODULUS);

			serverExponent = LuluyouSecurityUtils
					.getInstance(sContext)
					.getRsaKeyByType(RSA_KEY_TYPE_SERVER_EXPONENT);

			serverModulus = LuluyouSecurityUtils
					.getInstance(sContext)
					.getRsaKeyByType(RSA_KEY_TYPE_SERVER_MODULUS);
		}

		return true;
	}

	public static void setApplicationContext(Context appContext) {
		sContext = appContext;
	}

	private static PublicKey getPublicKey(String modulus, String exponent)
			throws Exception {
		// Both parts are parsed as base 16; a null or non-hex string throws, which the callers
		// turn into a null result.
		BigInteger b1 = new BigInteger(modulus, 16);
		BigInteger b2 = new BigInteger(exponent, 16);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}

	private static PrivateKey getPrivateKey(String modulus, String exponent)
			throws Exception {
		BigInteger b1 = new BigInteger(modulus, 16);
		BigInteger b2 = new BigInteger(exponent, 16);
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(b1, b2);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(keySpec);
	}

	public static byte[] rsaPublicEncrypt(byte[] content) {
		byte[] result = null;
		try {
			PublicKey publicKey = getPublicKey(clientModulus, clientExponent);
			// PKCS#1 padding limits one call to the modulus size minus 11 bytes, e.g. 117 bytes
			// for a 1024-bit key; longer content makes doFinal throw and the method return null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] rsaPrivateDecrypt(byte[] decryptedcontent) {
		byte[] result = null;
		try {
			PrivateKey privateKey = getPrivateKey(serverModulus, serverExponent);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			result = cipher.doFinal(decryptedcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Throws NullPointerException if no context has been set yet.
	 */
	public static Context getCurrentApplicationContext() {
		return sContext.getApplicationContext();
	}
	
}
