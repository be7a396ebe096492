package com.taltevel.common.http;

/**
 * One request of HttpUtil: its task id, the result (parser output, the raw body, or an ErrorMsg on
 * error) and the caller's own object, handed back to the listener on the main thread.
 */
public class TaskEntity {
	public int taskId;
	public Object outObject;
	public Object entityObject;

	public interface OnResultListener {
		void onResult(Object result);

		void onError(Object result);
	}
}
