/*
 * Rebuilds VerticalViewPager.SavedState objects from a Parcel, using the class loader it is given,
 * and makes typed arrays of them for the support library's ParcelableCompat creator.
 */
package com.lorsaria.app.view;

import android.os.Parcel;

final class VerticalViewPagerStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks<VerticalViewPager.SavedState> {
    VerticalViewPagerStateCreator() {
    }

    public VerticalViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new VerticalViewPager.SavedState(parcel, classLoader);
    }

    public VerticalViewPager.SavedState[] newArray(int i) {
        return new VerticalViewPager.SavedState[i];
    }
}
