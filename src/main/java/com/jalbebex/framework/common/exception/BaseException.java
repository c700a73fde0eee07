package com.jalbebex.framework.common.exception;

/**
 * Base of the framework's checked exceptions: an error code with its message.
 */
public class BaseException extends Exception {
	private final int mErrorCode;

	public BaseException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
