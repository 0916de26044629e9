package com.lorsaria.app.view;

import android.os.Parcel;

final class SavedStateCreator2 implements android.support.v4.a.c {
    SavedStateCreator2() {
    }

    public VerticalViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new VerticalViewPager.SavedState(parcel, classLoader);
    }

    public VerticalViewPager.SavedState[] newArray(int i) {
        return new VerticalViewPager.SavedState[i];
    }

    @Override
    public Object a(Parcel parcel, ClassLoader classLoader) {
        return createFromParcel(parcel,classLoader);
    }

    @Override
    public Object[] a(int i) {
        return newArray(i);
    }
}
