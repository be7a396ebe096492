package com.taltevel.common.http;

/**
 * Shared int constants for request results: zero for HTTP_OK and a distinct nonzero value for each
 * failure kind.
 */
public interface HttpErrorCode {

	public static final int HTTP_OK = 0;
	public static final int HTTP_NETWORK_DISCONN = 101;
	public static final int HTTP_CLIENT_PROTOCOL_ERR = 201;
	public static final int HTTP_IO_ERR = 301;
	public static final int HTTP_NULL_POINTER = 404;

}
