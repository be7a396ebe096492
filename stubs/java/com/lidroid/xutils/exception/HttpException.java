// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is served by no
// registry): the failure handed to RequestCallBack.onFailure (a non-2xx answer or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
