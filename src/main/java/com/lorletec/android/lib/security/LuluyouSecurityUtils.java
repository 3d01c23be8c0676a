/*
 * Java side of a native security library, loaded once when the class initializes, exposing native
 * signing, key, hashing and encryption calls. securityOperation and AESOperation wrap native
 * routines that return a two-element array: element 0 is a numeric status, element 1 the payload
 * or error text. A nonzero status or a malformed array is turned into RSAOperationException.
 * getInstance passes its Context to RSAUitls, whose key loading inside securityOperation calls
 * back into getInstance.
 */
package com.lorletec.android.lib.security;

import android.content.Context;
import android.text.TextUtils;

import android.util.Base64;
import com.lorletec.android.lib.utils.Logger;

public class LuluyouSecurityUtils {
	/**
	 * Created eagerly, so getInstance rebuilds it only if it has been nulled; each getInstance
	 * call still re-stores the context in RSAUitls.
	 */
	private static LuluyouSecurityUtils _instance = new LuluyouSecurityUtils();

	public static final int SECURITY_OPERATION_ENCRYPT = 0;// 加密操作
	public static final int SECURITY_OPERATION_DECRYPT = 1;

	private LuluyouSecurityUtils() {
	}

	public static LuluyouSecurityUtils getInstance(Context context) {
		if (_instance == null) {
			_instance = new LuluyouSecurityUtils();
		}
		RSAUitls.setApplicationContext(context);
		return _instance;
	}

	static {
		try {
			// Runs once at class initialization, before any native method below can be called.
			System.loadLibrary("LuluyouSecurity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数字签名
	 */
	public native String getSign(String souceString, int type);
	
	/**
	 * 根据密钥类型得到RSA的密钥
	 * 0:客户端公钥指数
	 * 1:客户端公钥模数
	 * 2:服务端私钥指数
	 * 3:服务端私钥模数
	 */
	public native String getRsaKeyByType(int keytype);
	
	/**
	 * 对Bean的数据进行md5算法
	 */
	public native String getMD5ByEntity(Object obj, int signKeyId);

	/**
	 * 得到解密key
	 */
	public native String getDecrptKey(int type);
	
	/**
	 * 获取数据指纹
	 */
	public native String getDeviceUniqueId();

	/**
	 * 创建密码签名
	 */
	public native String getRegisterSign(String clientVerifierCode,String telephoneNo,String password);
	
	/**
	 * 创建验证码签名
	 */
	public native String getVerifiedCodeSign(String clientVerifierCode,String sign);
	
	/**
	 * 加密数据
	 */
	public native String EncryptData(byte[] contentByte);

	/**
	 * 解密数据
	 */
	public native String DecryptData(String content);
	
	public native String[] nativeEncrypt(String content, int keytype,Object obj);

	public native String[] nativeDecrypt(String content, int keytype);

	public native String[] nativeAESEncrypt(String content);

	public native String[] nativeAESDecrypt(String content);

	public String securityOperation(String content, int operationType, int keytype)
			throws RSAOperationException {
		return securityOperation(content, operationType, keytype, null);
	}

	/**
	 * RSA加解密操作
	 * 
	 * @param operationType
	 *            SECURITY_OPERATION_ENCRYPT 加密和 SECURITY_OPERATION_DECRYPT 解密
	 * @throws RSAOperationException
	 */
	public String securityOperation(String content, int operationType,
			int keytype,Object obj) throws RSAOperationException {
		// Only 0 (encrypt) and 1 (decrypt) are valid; the else branch below rejects any other
		// value even when assertions are off.
		assert (operationType == SECURITY_OPERATION_ENCRYPT || operationType == SECURITY_OPERATION_DECRYPT);
		String[] result = null;
		// Fills RSAUitls' key strings from native code if any of them is still empty.
		RSAUitls.initParams();
		if (operationType == SECURITY_OPERATION_ENCRYPT) {
			result = nativeEncrypt(content,keytype, obj);
		} else if (SECURITY_OPERATION_DECRYPT == operationType) {
			// Decryption input is upper-cased before it reaches the native routine; encryption
			// input is passed unchanged.
			result = nativeDecrypt(content.toUpperCase(), keytype);
		} else {
			throw new RSAOperationException("非法的操作类型");
		}
		// A null or one-element array can't hold both a status and a payload.
		if (result == null || result.length < 2) {
			throw new RSAOperationException("返回的数据格式错误");
		}

		try {
			// Worked cases: {"0", "abc"} returns "abc"; {"3", "bad key"} throws with message "bad
			// key"; {"x", ...} fails to parse and is rethrown as RSAOperationException carrying
			// the parse message.
			int code = Integer.parseInt(result[0]);
			if (code != 0) {
				throw new RSAOperationException(result[1]);
			}
			return result[1];
		} catch (NumberFormatException e) {
			throw new RSAOperationException(e.getMessage());
		}

	}

	/**
	 * Same result handling as securityOperation, but it does not load the RSA keys first.
	 */
	public String AESOperation(String content, int operationType)
			throws RSAOperationException {
		String[] result = null;
		if (operationType == SECURITY_OPERATION_ENCRYPT) {
			result = nativeAESEncrypt(content);
		} else if (SECURITY_OPERATION_DECRYPT == operationType) {
			result = nativeAESDecrypt(content);
		} else {
			throw new RSAOperationException("非法的操作类型");
		}
		if (result == null || result.length < 2) {
			throw new RSAOperationException("返回的数据格式错误");
		}

		try {
			int code = Integer.parseInt(result[0]);
			if (code != 0) {
				throw new RSAOperationException(result[1]);
			}
			return result[1];
		} catch (NumberFormatException e) {
			throw new RSAOperationException(e.getMessage());
		}
	}

	/**
	 * base64解码
	 */
	public static byte[] base64Decode(String sourceContent) {
		// Returns null for null or empty input rather than an empty array; malformed Base64 makes
		// Base64.decode throw IllegalArgumentException.
		byte[] base64Content = null;
		Logger.debug("wifisecurity", "enter base64Decode");
		if (!TextUtils.isEmpty(sourceContent)) {
			Logger.debug("wifisecurity", sourceContent);
			base64Content = Base64.decode(sourceContent, Base64.DEFAULT);
			Logger.debug("wifisecurity", "base64后的值是:"
					+ new String(base64Content));
		} else {
			Logger.debug("wifisecurity", "sourceContent == null");
		}

		return base64Content;
	}

	/**
	 * base64编码
	 */
	public static String base64Encode(byte[] sourceContent) {
		// Null input yields null; NO_WRAP keeps the output on a single line with no trailing
		// newline.
		String base64Encodestr = null;

		if (sourceContent != null) {
			base64Encodestr = Base64.encodeToString(sourceContent, Base64.NO_WRAP);
			Logger.debug("wifisecurity", "base64编码后的值为:" + base64Encodestr);
		}

		return base64Encodestr;
	}

}
