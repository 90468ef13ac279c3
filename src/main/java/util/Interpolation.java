package util;

import V6.a_2;

public abstract class Interpolation {
    
    /**
     * Fraction 0 gives start and 1 gives stop; values outside 0..1 extrapolate.
     */
    public static final float lerp(float start, float stop, float fraction) {
	return (1 - fraction) * start + fraction * stop;
    }
    
    /**
     * The span is scaled in double and handed to a_2.c to become the int offset.
     */
    public static final int lerpInt(int start, int stop, float fraction) {
	return start + a_2.c((double) (stop - start) * fraction);
    }
}
