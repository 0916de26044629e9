package kankan.wheel.widget;

/**
 * Stand-in for the wheel picker library, which no registry serves: only the members this app calls.
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
