// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is served by no
// registry): the body parameters of a request, sent form-encoded (UTF-8) by HttpUtils.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public RequestParams() {
	}

	public void addBodyParameter(NameValuePair nameValuePair) {
		bodyParams.add(nameValuePair);
	}

	/** name=value pairs joined with '&', each part URL-encoded in UTF-8. */
	public String toFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
