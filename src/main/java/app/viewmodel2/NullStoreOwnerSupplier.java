package app.viewmodel2;

import S6.a_2;
import T6.t_2;

import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Always supplies null; LocalOwnerKey is built with it.
 */
final class NullStoreOwnerSupplier extends t_2 implements a_2 {
    public static final NullStoreOwnerSupplier INSTANCE = new NullStoreOwnerSupplier();

    NullStoreOwnerSupplier() {
        super(0);
    }

    @Override
    public final ViewModelStoreOwner c() {
        return null;
    }
}
