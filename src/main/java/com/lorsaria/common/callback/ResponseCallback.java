/*
 * Reports a request's outcome: an exception, or the response string.
 */
package com.lorsaria.common.callback;

public interface ResponseCallback {
	void onError(Exception e);

	void onFinish(String json);
}
