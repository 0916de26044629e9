package kankan.wheel.widget.adapters;

/**
 * Stand-in for the wheel picker library, which no registry serves: only the members this app calls.
 * The items a WheelView shows: how many, and the text of each.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
