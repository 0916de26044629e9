/*
 * Parcelable creator that rebuilds LockPatternView.SavedState objects from a Parcel. The untyped
 * createFromParcel and newArray delegate to typed helpers that construct one state or an empty
 * array of the requested size.
 */
package com.lorsaria.app.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    public LockPatternView.SavedState fromParcel(Parcel indata) {
        return new LockPatternView.SavedState(indata);
    }

    public LockPatternView.SavedState[] createArray(int size) {
        return new LockPatternView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel indata) {
        return fromParcel(indata);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
