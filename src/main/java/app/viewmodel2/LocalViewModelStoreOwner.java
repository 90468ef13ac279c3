package app.viewmodel2;

import K.w_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ProvidableCompositionLocal;

import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

public final class LocalViewModelStoreOwner {
    private static final ProvidableCompositionLocal LocalOwnerKey;
    public static final LocalViewModelStoreOwner INSTANCE = new LocalViewModelStoreOwner();
    public static final int $stable = 0;

    private LocalViewModelStoreOwner() {
    }

    static {
        // Built with NullStoreOwnerSupplier, whose invoke() always returns null, so the key holds
        // no owner until one is provided.
        LocalOwnerKey = w_2.d(null, NullStoreOwnerSupplier.INSTANCE, 1, null);
    }

    /**
     * May still return null when neither a provided owner nor the view tree has one, so callers
     * must check.
     */
    public final ViewModelStoreOwner currentOwner(Composer composer, int changed) {
        // Every startReplaceableGroup(...) here is matched by endReplaceableGroup() before the
        // return; keep them paired.
        composer.startReplaceableGroup(-584162872);
        ViewModelStoreOwner owner = (ViewModelStoreOwner) composer.consume(LocalOwnerKey);
        // Without a provided owner, fall back to the one attached to the current view.
        ViewModelStoreOwner current = owner == null
                ? ViewTreeViewModelStoreOwner.get((View) composer.consume(AndroidCompositionLocals_androidKt.getLocalView()))
                : owner;
        composer.endReplaceableGroup();
        return current;
    }
}
