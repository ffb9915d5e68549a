/*
 * Stand-in for the kankan wheel picker's change listener (the library is not served): told each
 * time a wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
