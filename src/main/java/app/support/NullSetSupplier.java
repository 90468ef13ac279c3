/*
 * Zero-argument function whose invoke always returns a null Set; every caller shares the single
 * INSTANCE.
 */
package app.support;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import java.util.Set;

final class NullSetSupplier extends Lambda implements Function0 {
    public static final NullSetSupplier INSTANCE = new NullSetSupplier();

    NullSetSupplier() {
        super(0);
    }

    @Override
    public final Set invoke() {
        return null;
    }
}
