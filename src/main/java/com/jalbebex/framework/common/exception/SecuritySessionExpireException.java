/*
 * Exception carrying an error code for an expired security session.
 */
package com.jalbebex.framework.common.exception;

public class SecuritySessionExpireException extends BaseException {

	public SecuritySessionExpireException(int errorCode, String msg) {
		super(errorCode, msg);
	}

	public final static int ENCRYPT_DECRYPT_FAILED = 256;
}
