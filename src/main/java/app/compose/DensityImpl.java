/*
 * Implements Compose's Density by reading from a replaceable Z.b_2 state object, which starts as
 * the shared DefaultDensity. Density and font scale are read from that state on every call, so
 * after setState every later conversion uses the new values. Size and layout direction also come
 * from the state. A CallbackHolder, made by attach or set directly, is stored alongside it but
 * plays no part in any conversion.
 */
package app.compose;

import J0.m_2;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;

public final class DensityImpl implements Density {

    private CallbackHolder measurer;
    private Z.b_2 state = DefaultDensity.INSTANCE;

    /**
     * The conversions below (Java-named forms of Density's own) pass this to shared static
     * helpers, so each result depends on this object's current state.
     */
    public long F(float value) {
        return m_2.b(this, value);
    }

    public long G(long value) {
        return J0.d_2.e(this, value);
    }

    public int H0(long value) {
        return J0.d_2.a(this, value);
    }

    public float L(long value) {
        return m_2.a(this, value);
    }

    public int O0(float value) {
        return J0.d_2.b(this, value);
    }

    public long a1(long value) {
        return J0.d_2.h(this, value);
    }

    public final CallbackHolder getMeasurer() {
        return measurer;
    }

    public long c0(float value) {
        return J0.d_2.i(this, value);
    }

    /**
     * The value comes from state.d(); with the default state it is DefaultDensity's fixed size
     * constant.
     */
    public final long getSize() {
        return state.d();
    }

    public float e1(long value) {
        return J0.d_2.f(this, value);
    }

    /**
     * Replaces any earlier holder and returns the new one, which is the same object getMeasurer
     * returns afterwards.
     */
    public final CallbackHolder attach(Function1 listener) {
        return this.measurer = new CallbackHolder(listener);
    }

    /**
     * The state must not be null, because every density, font-scale, size and layout-direction
     * read dereferences it.
     */
    public final void setState(Z.b_2 state) {
        this.state = state;
    }

    @Override
    public float getDensity() {
        return state.getDensity().getDensity();
    }

    public final LayoutDirection getLayoutDirection() {
        return state.getLayoutDirection();
    }

    public float h0(int value) {
        return J0.d_2.d(this, value);
    }

    public final void setMeasurer(CallbackHolder holder) {
        this.measurer = holder;
    }

    public float k0(float value) {
        return J0.d_2.c(this, value);
    }

    @Override
    public float getFontScale() {
        return state.getDensity().getFontScale();
    }

    public float y0(float value) {
        return J0.d_2.g(this, value);
    }
}
