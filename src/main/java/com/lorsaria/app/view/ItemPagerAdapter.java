/*
 * Abstract adapter that supplies pages to a scrolling container. Subclasses must implement
 * getCount and isViewFromObject and must override instantiateItem and destroyItem. Each ViewGroup
 * method casts its container to View and delegates to the matching View method, so overriding the
 * View version covers both. Observers are registered on a private DataSetObservable.
 */
package com.lorsaria.app.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚动页面的数据适配器
 */
public abstract class ItemPagerAdapter {
    private DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Width and weight default to one full unit for every position.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    public float getPageWeight(int position) {
        return 1.f;
    }

    public void startUpdateView(View container) {}

    public void startUpdateGroup(ViewGroup container) {
        startUpdateView((View) container);
    }

    /**
     * This throws until a subclass overrides it, so a subclass that leaves it out fails on the
     * first page it is asked to create.
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public Object instantiateItemInGroup(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItemInGroup(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, (Object) object);
    }

    public void setPrimaryItem(View container, int position, Object object) {}

    public void setPrimaryItemInGroup(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, (Object) object);
    }

    public void finishUpdateView(View container) {}

    public void finishUpdateGroup(ViewGroup container) {
        finishUpdateView((View) container);
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * Returns -1 for every object unless a subclass overrides it.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Package-private registration for the owning container; each registered observer stays until
     * unRegisterDataSetObserver removes it.
     */
    void setDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unRegisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
