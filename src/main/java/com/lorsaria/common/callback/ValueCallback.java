/*
 * Callback delivering an int count, a boolean flag or text separately.
 */
package com.lorsaria.common.callback;

/**
 * 方法回调
 */
public interface ValueCallback {
	void onCount(int count);

	void onFlag(boolean flag);

	void onText(String text);
}
