/*
 * Callback interface that receives two ItemPagerAdapter values when an adapter change is reported.
 */
package com.lorsaria.app.view;

interface OnAdapterChangeListener {
    void onAdapterChanged(ItemPagerAdapter itemPagerAdapter, ItemPagerAdapter itemPagerAdapter2);
}
