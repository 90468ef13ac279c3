/*
 * Returns the ViewModel of a given class for a composable, resolving defaulted parameters first.
 * viewModel opens a replaceable group and fills in each parameter whose bit is set in defaultMask:
 * the owner from LocalViewModelStoreOwner, a null key, a null factory, or the owner's default
 * creation extras. It then delegates to createViewModel, which picks a ViewModelProvider and
 * fetches the model by key or by class.
 */
package app.viewmodel2;

import androidx.compose.runtime.Composer;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ComposeViewModels {
    // Set bits of defaultMask mark the parameters that take their default values.
    public static final ViewModel viewModel(final Class modelClass, ViewModelStoreOwner owner, String key, ViewModelProvider.Factory factory, CreationExtras extras, Composer composer, int changed, int defaultMask) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Must stay paired with the endReplaceableGroup call just before the return.
        composer.startReplaceableGroup(-1439476281);
        // Bit 2 is the owner, 4 the key, 8 the factory and 16 the extras. For example, a mask of 6
        // looks up the owner and clears the key but keeps the given factory and extras.
        if ((defaultMask & 2) != 0) {
            owner = LocalViewModelStoreOwner.INSTANCE.currentOwner(composer, 6);
            // Neither a provided owner nor one attached to the current view was found.
            if (owner == null) {
                throw new IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
            }
        }
        if ((defaultMask & 4) != 0) {
            key = null;
        }
        if ((defaultMask & 8) != 0) {
            factory = null;
        }
        if ((defaultMask & 16) != 0) {
            // The extras default is resolved after the owner, so an owner looked up under bit 2
            // also supplies these extras.
            if (owner instanceof HasDefaultViewModelProviderFactory) {
                extras = ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras();
            } else {
                extras = CreationExtras.Empty.INSTANCE;
            }
        }
        final ViewModel viewModel = createViewModel(owner, modelClass, key, factory, extras);
        composer.endReplaceableGroup();
        return viewModel;
    }

    private static final ViewModel createViewModel(ViewModelStoreOwner owner, Class cls, String key, ViewModelProvider.Factory factory, CreationExtras extras) {
        ViewModelProvider provider;
        // An explicit factory is used first, then the owner's default factory, then the plain
        // owner constructor; the first two also get the given extras.
        if (factory != null) {
            provider = new ViewModelProvider(owner.getViewModelStore(), factory, extras);
        } else {
            if (owner instanceof HasDefaultViewModelProviderFactory) {
                provider = new ViewModelProvider(owner.getViewModelStore(), ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory(), extras);
            } else {
                provider = new ViewModelProvider(owner);
            }
        }
        // A key keeps separate instances of the same class in one store; without one, the
        // provider's class-based default key is used.
        if (key != null) {
            return provider.get(key, cls);
        }
        return provider.get(cls);
    }
}
