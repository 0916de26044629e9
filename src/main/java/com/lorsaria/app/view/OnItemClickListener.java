/*
 * Callback interface for a click that receives the item's index and its view.
 */
package com.lorsaria.app.view;

import android.view.View;

public interface OnItemClickListener {
    void onClick(int index,View v);
}
