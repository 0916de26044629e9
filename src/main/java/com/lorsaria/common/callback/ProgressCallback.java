package com.lorsaria.common.callback;

/**
 * 方法回调
 */
public interface ProgressCallback {
	/**
	 * onStart carries a description; onSuccess and onFailure each carry a message.
	 */
	void onStart(String describe); // 开始
	void onSuccess(String message); // 成功
	void onFailure(String message); // 失败
}
