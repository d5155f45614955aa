/*
 * Callback contract with one method per screen orientation, including both reversed orientations.
 */
package com.melsadex.join.homed.mobile.dezhou.widget.Sensor;

public interface ChangeOrintationLisenner {
	public void on_PORTRAIT();
	public void on_LANDSCAPE();
	public void on_REVERSE_PORTRAITE();
	public void on_REVERSE_LANDSCAPE();
}
