/*
 * Computes cubic easing values: each method divides time by duration and returns start plus end
 * times a cubic factor.
 */
package cn.melsadex.image.easing;

public class Cubic implements Easing{

	@Override
	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;  
	}

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
		// Time is rescaled to half-durations; below 1 means the first half.
		if (((time /= duration / 2) < 1)) 
			return end / 2 * time * time * time + start;
	    return end / 2 * ((time -= 2) * time * time + 2) + start;
	}

}
