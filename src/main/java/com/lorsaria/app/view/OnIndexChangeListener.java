/*
 * Callback interface that receives a new integer index.
 */
package com.lorsaria.app.view;

public interface OnIndexChangeListener {
    public void onIndexChanged(int index);
}
