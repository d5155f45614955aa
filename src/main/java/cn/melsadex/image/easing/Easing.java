/*
 * Contract mapping elapsed time within a duration to an eased value, three ways.
 */
package cn.melsadex.image.easing;

public interface Easing {
	public double easeIn(double time, double start, double end, double duration);
	
	public double easeOut(double time, double start, double end, double duration);
	
	public double easeInOut(double time, double start, double end, double duration);
}
