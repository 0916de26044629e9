/*
 * Callback with one no-argument method for reacting to a click.
 */
package com.lorsaria.common.callback;

/**
 * 方法回调
 */
public interface ClickListener {
	void onClick();
}
