/*
 * Adapts a list of maps to inflated rows, binding by two parallel arrays of keys and view ids.
 * With checkable set, each row's CheckBox follows checkedItems, keyed by position, through a
 * CheckChangeListener made for that position. The filter from getFilter is built on this adapter.
 */
package com.lorsaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a list of maps to rows like SimpleAdapter: the value under keys[i] goes to the view
 * viewIds[i], text to a TextView and an Integer drawable id to an ImageView. A checkable list also
 * keeps the ticked rows (CheckBox R.id.check_bind) by position in checkedItems. getFilter filters by
 * word prefix (ItemListFilter).
 */
public class DeviceListAdapter extends BaseAdapter implements Filterable {

	/**
	 * The rows now shown; getCount, getItem and getView all read it.
	 */
	List data;
	ArrayList originalValues;
	/**
	 * keys[i] pairs with viewIds[i]. Binding walks viewIds, so keys must be at least as long.
	 */
	String[] keys;
	int[] viewIds;
	/**
	 * A position counts as ticked only while it is a key here; getView never reads the value.
	 */
	Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

	private LayoutInflater inflater;
	private int resource;
	private boolean checkable;

	public DeviceListAdapter(Context context, List data, int resource, String[] from, int[] to) {
		this(context, data, resource, from, to, false);
	}

	public DeviceListAdapter(Context context, List data, int resource, String[] from, int[] to,
			boolean checkable) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.keys = from;
		this.viewIds = to;
		this.checkable = checkable;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever data is reordered or filtered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		if (checkable) {
			// Only checkable rows get a CheckBoxHolder tag, so a recycled view reuses the CheckBox
			// found when it was first inflated.
			CheckBoxHolder holder = (CheckBoxHolder) view.getTag();
			if (holder == null) {
				holder = new CheckBoxHolder(this);
				holder.checkBox = (CheckBox) view.findViewById(R.id.check_bind);
				view.setTag(holder);
			}
			// A recycled row shows this position's tick, not the one of the row it was before.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedItems.containsKey(position));
			holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, position));
		}
		Map item = (Map) data.get(position);
		for (int i = 0; i < viewIds.length; i++) {
			View target = view.findViewById(viewIds[i]);
			Object value = item.get(keys[i]);
			// TextView is tested first, so a CheckBox, which is a TextView, gets text; null
			// becomes empty text. A non-Integer value leaves an ImageView untouched, so a recycled
			// row keeps its earlier image.
			if (target instanceof TextView) {
				((TextView) target).setText(value == null ? "" : value.toString());
			} else if (target instanceof ImageView && value instanceof Integer) {
				((ImageView) target).setImageResource((Integer) value);
			}
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new ItemListFilter(this);
	}
}
