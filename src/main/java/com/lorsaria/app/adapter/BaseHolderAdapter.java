/*
 * Base adapter for holder-based list rows: subclasses give createView, createHolder and bindView,
 * and getView hands bindView a holder taken from the recycled view's tag or newly made. Rows come
 * from one internal list that setItems refills in place.
 */
package com.lorsaria.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public abstract class BaseHolderAdapter extends BaseAdapter implements Filterable {
    public static final String TAG = BaseHolderAdapter.class.getSimpleName();

    protected ArrayList items = new ArrayList();

    protected abstract ViewHolder createHolder(View view);

    protected abstract View createView(ViewGroup parent);

    protected abstract void bindView(int position, View view, ViewHolder holder);

    public ArrayList getItems() {
        return items;
    }

    /**
     * Clears then copies, so null empties the adapter, and passing the list returned by getItems
     * leaves it empty too.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // An out-of-range position gives null instead of throwing.
        return pos >= 0 && pos < getCount() ? items.get(pos) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            Object obj = convertView.getTag();
            // A recycled view without a holder tag gets a fresh holder that is not saved to the
            // tag, so this repeats on each reuse.
            if (obj == null || !(obj instanceof ViewHolder)) {
                holder = createHolder(convertView);
            } else {
                holder = (ViewHolder) obj;
            }
        } else {
            convertView = createView(parent);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(position, convertView, holder);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
