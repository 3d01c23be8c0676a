/*
 * Checked exception carrying the status or error text from the security helpers; the no-argument
 * form supplies a fixed default message.
 */
package com.lorletec.android.lib.security;

public class RSAOperationException extends Exception {

	public RSAOperationException() {
		super("未知错误");
	}

	public RSAOperationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RSAOperationException(String detailMessage) {
		super(detailMessage);
	}
}
