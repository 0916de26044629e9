/*
 * Callbacks that report a list load's start, its replacement or appended data, and its finish.
 */
package com.lorsaria.app.view;

import java.util.List;

public interface DataCallback {
    void onDataLoaded(List data);
    void onDataAppended(List data);

    void onLoadStart();

    void onLoadFinished();
}
