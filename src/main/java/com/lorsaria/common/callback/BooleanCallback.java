/*
 * Callback that reports a boolean result through one method.
 */
package com.lorsaria.common.callback;

/**
 * 方法回调
 */
public interface BooleanCallback {
	void onResult(boolean result);
}
