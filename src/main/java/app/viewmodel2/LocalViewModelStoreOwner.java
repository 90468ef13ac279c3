package app.viewmodel2;

import K.G0_2;
import K.m_2;
import K.w_2;

import android.view.View;

import androidx.compose.ui.platform.e0_2;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

public final class LocalViewModelStoreOwner {
    private static final G0_2 LocalOwnerKey;
    public static final LocalViewModelStoreOwner INSTANCE = new LocalViewModelStoreOwner();
    public static final int $stable = 0;

    private LocalViewModelStoreOwner() {
    }

    static {
        // Built with NullStoreOwnerSupplier, whose c() always returns null, so the key holds no
        // owner until one is provided.
        LocalOwnerKey = w_2.d(null, NullStoreOwnerSupplier.INSTANCE, 1, null);
    }

    /**
     * May still return null when neither a provided owner nor the view tree has one, so callers
     * must check.
     */
    public final ViewModelStoreOwner currentOwner(m_2 composer, int changed) {
        // Every e(...) here is matched by M() before the return; keep them paired.
        composer.e(-584162872);
        ViewModelStoreOwner owner = (ViewModelStoreOwner) composer.R(LocalOwnerKey);
        // Without a provided owner, fall back to the one attached to the current view.
        ViewModelStoreOwner current = owner == null
                ? ViewTreeViewModelStoreOwner.get((View) composer.R(e0_2.k()))
                : owner;
        composer.M();
        return current;
    }
}
