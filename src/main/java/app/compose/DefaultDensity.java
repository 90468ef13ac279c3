/*
 * Provides one shared fallback for the Z.b_2 contract: unit density with font scale 1,
 * left-to-right layout, and the size value from b0.Size.b.a(). All three are built once in static
 * fields.
 */
package app.compose;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;
import androidx.compose.ui.unit.LayoutDirection;

final class DefaultDensity extends Z.b_2 {

    public static final DefaultDensity INSTANCE = new DefaultDensity();

    private static final long unspecifiedSize = b0.Size.b.a();
    private static final LayoutDirection layoutDirection = LayoutDirection.Ltr;
    private static final Density density = DensityKt.Density(1.0f, 1.0f);

    /**
     * The private constructor leaves INSTANCE as the only object of this class.
     */
    private DefaultDensity() {}

    @Override
    public long d() {
        return unspecifiedSize;
    }

    @Override
    public Density getDensity() {
        return density;
    }

    @Override
    public LayoutDirection getLayoutDirection() {
        return layoutDirection;
    }
}
