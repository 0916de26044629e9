/*
 * Callback that receives an int page index to select.
 */
package com.lorsaria.app.frag;

public interface PageIndexListener {
	void selectPage(int page);
}
