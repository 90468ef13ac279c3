package app.compose;

import J0.m_2;
import J0.v_2;

import S6.l_2;

/**
 * Reads density and layout direction from a state object that can be swapped. Until setState is
 * called, it uses DefaultDensity's fixed values.
 */
public final class DensityImpl implements J0.e_2 {

    private CallbackHolder measurer;
    private Z.b_2 state = DefaultDensity.INSTANCE;

    /**
     * The overrides below pass this to shared static helpers, so each result depends on this
     * object's current state.
     */
    @Override
    public long F(float value) {
        return m_2.b(this, value);
    }

    @Override
    public long G(long value) {
        return J0.d_2.e(this, value);
    }

    @Override
    public int H0(long value) {
        return J0.d_2.a(this, value);
    }

    @Override
    public float L(long value) {
        return m_2.a(this, value);
    }

    @Override
    public int O0(float value) {
        return J0.d_2.b(this, value);
    }

    @Override
    public long a1(long value) {
        return J0.d_2.h(this, value);
    }

    public final CallbackHolder getMeasurer() {
        return measurer;
    }

    @Override
    public long c0(float value) {
        return J0.d_2.i(this, value);
    }

    public final long getSize() {
        return state.d();
    }

    @Override
    public float e1(long value) {
        return J0.d_2.f(this, value);
    }

    /**
     * Replaces any existing holder and returns the new one.
     */
    public final CallbackHolder attach(l_2 listener) {
        return this.measurer = new CallbackHolder(listener);
    }

    public final void setState(Z.b_2 state) {
        this.state = state;
    }

    /**
     * Reads through state on every call, so a later setState takes effect at once.
     */
    @Override
    public float getDensity() {
        return state.getDensity().getDensity();
    }

    public final v_2 getLayoutDirection() {
        return state.getLayoutDirection();
    }

    @Override
    public float h0(int value) {
        return J0.d_2.d(this, value);
    }

    /**
     * Replaces whatever attach installed. Null is stored as given.
     */
    public final void setMeasurer(CallbackHolder holder) {
        this.measurer = holder;
    }

    @Override
    public float k0(float value) {
        return J0.d_2.c(this, value);
    }

    @Override
    public float q0() {
        return state.getDensity().q0();
    }

    @Override
    public float y0(float value) {
        return J0.d_2.g(this, value);
    }
}
