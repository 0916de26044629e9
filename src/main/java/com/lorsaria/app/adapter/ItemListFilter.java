package com.lorsaria.app.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters the adapter's maps by word prefix, ignoring case.
 */
class ItemListFilter extends Filter {
	final DeviceListAdapter adapter;
	
	ItemListFilter(DeviceListAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = new FilterResults();
		// The first run keeps a copy of the unfiltered data, so every later filter starts from the
		// full list.
		if (adapter.originalValues == null) {
			adapter.originalValues = new ArrayList(adapter.data);
		}
		if (constraint == null || constraint.length() == 0) {
			result.values = adapter.originalValues;
			result.count = adapter.originalValues.size();
		} else {
			String prefixString = constraint.toString().toLowerCase();
			ArrayList values = adapter.originalValues;
			final int count = values.size();
			final ArrayList newValues = new ArrayList(count);
			for (int i = 0; i < count; i++) {
				final Map value = (Map) values.get(i);
				if (value != null) {					
					// Each keys[j] value must be a String and is split on spaces. A row matches if
					// any word starts with the typed text, e.g. "ab" matches "Xy Abc". A row is
					// added once, however many keys match.
					keyLoop:
					for(int j=0; j<adapter.viewIds.length; j++){
						final String[] strs = ((String) value.get(adapter.keys[j])).split(" ");
						for (String str : strs) {
							if (str.toLowerCase().startsWith(prefixString)) {
								newValues.add(value);
								break keyLoop;
							}
						}
					}
				}
			}
			result.values = newValues;
			result.count = newValues.size();
		}
		return result;
	}
	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		adapter.data = (List) results.values;
		// An empty result invalidates the list instead of only refreshing it.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}

	}
	
	
}
