/*
 * Sorts ItemInfo records by ascending position: 5 against 2 gives 3, so 2 comes first.
 */
package com.lorsaria.app.view;

import java.util.Comparator;

final class ItemInfoComparator implements Comparator<ItemInfo> {
    ItemInfoComparator() {
    }

    public int compare(ItemInfo itemInfo1, ItemInfo itemInfo2) {
        return itemInfo1.position - itemInfo2.position;
    }
}
