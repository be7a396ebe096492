// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the library is served by no
// registry): the answer handed to RequestCallBack.onSuccess; the body is in the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
