package com.taltevel.common.http;

/**
 * Turns a response body into the object handed to the listener; runs on the worker thread.
 */
public interface ParseInfo {
	Object parseInBackgroud(Object obj);
}
