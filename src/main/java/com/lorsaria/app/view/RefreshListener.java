/*
 * Called by RefreshTask on its background thread once the header is fully shown.
 */
package com.lorsaria.app.view;

public interface RefreshListener {
    void onRefresh();
}
