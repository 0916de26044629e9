package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the wheel picker library, which no registry serves: only the members this app calls.
 * Wheel items taken from an array; each shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array or a null item gives an empty string here, unlike the wheel
        // library's ArrayWheelAdapter, which gives null for an index outside the array.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
