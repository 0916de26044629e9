/*
 * Callback signalling completion through one method that carries no data.
 */
package com.lorsaria.common.callback;

/**
 * 方法回调
 */
public interface VoidCallback {
	void onDone();
}
