package util;

import kotlin.math.MathKt;

public abstract class Interpolation {
    
    /**
     * Fraction 0 gives start and 1 gives stop; values outside 0..1 extrapolate.
     */
    public static final float lerp(float start, float stop, float fraction) {
	return (1 - fraction) * start + fraction * stop;
    }
    
    /**
     * The span is scaled in double and handed to MathKt.roundToInt to become the int offset.
     */
    public static final int lerpInt(int start, int stop, float fraction) {
	return start + MathKt.roundToInt((double) (stop - start) * fraction);
    }
}
