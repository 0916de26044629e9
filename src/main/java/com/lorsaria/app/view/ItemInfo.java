/*
 * Plain holder for one item's object, position, scrolling flag, height factor and offsets.
 */
package com.lorsaria.app.view;

class ItemInfo {
    Object object;
    int position;
    boolean scrolling;
    float heightFactor;
    float offset;
    float endOffset;

    ItemInfo() {
    }
}
