/*
 * Supplies BonusSystemViewModel instances wired to the owner's saved-state handle and to the one
 * BonusService passed in at construction.
 */
package app.bonus;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

final class BonusViewModelFactory extends AbstractSavedStateViewModelFactory {
    private final BonusService service;

    public BonusViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs, BonusService service) {
        super(owner, defaultArgs);
        this.service = service;
    }

    @Override
    protected ViewModel create(String key, Class modelClass, SavedStateHandle handle) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(handle, "handle");
        // key and modelClass are only null-checked, so whatever class is requested, a
        // BonusSystemViewModel using AppSettingsEffects.INSTANCE comes back.
        return new BonusSystemViewModel(handle, service, BonusSystemViewModel.AppSettingsEffects.INSTANCE);
    }
}
