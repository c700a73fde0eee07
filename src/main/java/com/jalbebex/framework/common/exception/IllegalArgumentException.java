package com.jalbebex.framework.common.exception;

/**
 * A framework call was given a missing or wrong argument (e.g. -201: no registration callback).
 */
public class IllegalArgumentException extends BaseException {

	public IllegalArgumentException(int errorCode, String message) {
		super(errorCode, message);
	}
}
