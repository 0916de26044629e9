/*
 * Receives the response map when a request task finishes on the UI thread.
 */
package com.lorsaria.common.request;

import java.util.Map;

public interface ResultHandler {
	void onResult(Map result);
}
