// Stand-in for the scheme inside the native libLuluyouSecurity (its own keys); stubs/c calls it, the server (backend) reuses it.
package com.lorletec.android.lib.security;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * JDK classes only (no android.*): it is loaded next to the native library, outside the Robolectric sandbox.
 * AES-128/ECB/PKCS5Padding over UTF-8, Base64 URL-safe without padding; sign = lower-hex MD5(content + SIGN_KEY);
 * token = AES("(uid ^ 0x400)\t<seconds>"); one RSA-1024 pair serves as both the client and the server key.
 * The native methods answer {status, payload}: "0" and the result, or "1" and the error text.
 */
public final class SecurityScheme {
	public static final String AES_KEY = "iwifi-standin-k1";
	public static final String SIGN_KEY = "iwifi-standin-sign-2026";
	public static final String RSA_MODULUS = "af6dc51fb6132e94e4ac314ca6808a5fce14925236bd7c4d1b63f005a6da163bb2213e56629993aa3fd8d12b423ea7ebcca5384e61c569f0fd80d984cb93304e74784c1e2b50e8a3758f49d451ea093d24b74d0731b0d1b1309c9a4c704d9828b539bac2e4d8cc60173a32d6e8fdacc9a99520568d80ff7fdf996f39223d8e85";
	public static final String RSA_PUBLIC_EXPONENT = "10001";
	public static final String RSA_PRIVATE_EXPONENT = "2cff88a94e305469ffd005634670414e3ad3bf0694a0fd21e02d3dd38d4d729784650f92e3fec5c84d5145b2056f81ee33938bc25b44e29c5cc230c965d88ef29c0d9a24f3c1d032965b56c9910ba35912dddcd4aab86a681a16ba163d78b1ed41c5fc9556f09cb75bf2a693b04e05926d91d235378a8b909b388d3bb1c7529f";

	private SecurityScheme() {
	}

	public static String sign(String content) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((content + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String aesEncrypt(String plain) throws Exception {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String aesDecrypt(String encrypted) throws Exception {
		return new String(aes(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] aes(int mode, byte[] in) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return c.doFinal(in);
	}

	/** The login token the client decodes: its first tab field is the user id XOR 0x400. */
	public static String makeToken(int uid) throws Exception {
		return aesEncrypt((uid ^ 0x400) + "\t" + System.currentTimeMillis() / 1000);
	}

	/** The user id in a token, or 0 when it can't be read. */
	public static int tokenUid(String token) {
		try {
			return Integer.parseInt(aesDecrypt(token).split("\t")[0]) ^ 0x400;
		} catch (Exception e) {
			return 0;
		}
	}

	/** RSA/ECB/PKCS1Padding with the public key, in 117-byte blocks; upper-case hex. */
	public static String rsaEncrypt(String plain) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(RSA_MODULUS, 16), new BigInteger(RSA_PUBLIC_EXPONENT, 16))));
		byte[] in = plain.getBytes(StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < in.length || i == 0; i += 117) {
			for (byte b : c.doFinal(in, i, Math.min(117, in.length - i))) {
				out.append(String.format("%02X", b & 0xff));
			}
		}
		return out.toString();
	}

	public static String rsaDecrypt(String hex) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(new BigInteger(RSA_MODULUS, 16), new BigInteger(RSA_PRIVATE_EXPONENT, 16))));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += 256) {
			byte[] block = new byte[128];
			for (int j = 0; j < 128; j++) {
				block[j] = (byte) Integer.parseInt(hex.substring(i + 2 * j, i + 2 * j + 2), 16);
			}
			out.write(c.doFinal(block));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// Entry points of the JNI stand-in: the native methods of LuluyouSecurityUtils, by the same names.

	static String getSign(String content, int type) {
		return sign(content);
	}

	static String getRsaKeyByType(int type) {
		// 0: client public exponent, 2: server private exponent, 1 and 3: the modulus (one key pair)
		return type == 0 ? RSA_PUBLIC_EXPONENT : type == 2 ? RSA_PRIVATE_EXPONENT : RSA_MODULUS;
	}

	static String getDeviceUniqueId() {
		return sign(System.getProperty("user.name") + "@" + System.getProperty("user.home")).substring(0, 16);
	}

	static String[] nativeEncrypt(String content, int keytype, Object obj) {
		try {
			return new String[] { "0", rsaEncrypt(content) };
		} catch (Exception e) {
			return new String[] { "1", String.valueOf(e) };
		}
	}

	static String[] nativeDecrypt(String content, int keytype) {
		try {
			return new String[] { "0", rsaDecrypt(content) };
		} catch (Exception e) {
			return new String[] { "1", String.valueOf(e) };
		}
	}

	static String[] nativeAESEncrypt(String content) {
		try {
			return new String[] { "0", aesEncrypt(content) };
		} catch (Exception e) {
			return new String[] { "1", String.valueOf(e) };
		}
	}

	static String[] nativeAESDecrypt(String content) {
		try {
			return new String[] { "0", aesDecrypt(content) };
		} catch (Exception e) {
			return new String[] { "1", String.valueOf(e) };
		}
	}
}
