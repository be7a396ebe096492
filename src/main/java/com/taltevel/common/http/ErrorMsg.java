package com.taltevel.common.http;

/**
 * Holds a numeric error code and its message, which toString prints together.
 */
public class ErrorMsg {
	public int errorCode;
	public String errorMessage;

	@Override
	public String toString() {
		return "errorCode : " + errorCode + " || errorMsg : " + errorMessage;
	}
}
