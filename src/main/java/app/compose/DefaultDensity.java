package app.compose;

import J0.v_2;

/**
 * Fallback state used by DensityImpl until setState replaces it. Layout direction is always Ltr,
 * and the size is the unspecified value.
 */
final class DefaultDensity implements Z.b_2 {

    public static final DefaultDensity INSTANCE = new DefaultDensity();

    private static final long unspecifiedSize = b0.l_2.b.a();
    private static final v_2 layoutDirection = v_2.Ltr;
    private static final J0.e_2 density = J0.g_2.a(1.0f, 1.0f);

    private DefaultDensity() {}

    @Override
    public long d() {
        return unspecifiedSize;
    }

    @Override
    public J0.e_2 getDensity() {
        return density;
    }

    @Override
    public v_2 getLayoutDirection() {
        return layoutDirection;
    }
}
