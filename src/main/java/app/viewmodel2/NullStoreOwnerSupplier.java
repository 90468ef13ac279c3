/*
 * A no-argument Kotlin function whose invoke always returns null; its shared INSTANCE gives
 * LocalViewModelStoreOwner's composition-local key no owner by default.
 */
package app.viewmodel2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.ViewModelStoreOwner;

final class NullStoreOwnerSupplier extends Lambda implements Function0 {
    public static final NullStoreOwnerSupplier INSTANCE = new NullStoreOwnerSupplier();

    NullStoreOwnerSupplier() {
        super(0);
    }

    @Override
    public final ViewModelStoreOwner invoke() {
        return null;
    }
}
