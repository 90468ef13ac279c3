package builder;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

import printer2.BaseReceiver;

/**
 * Builds the component of one view model from its saved state and its lifecycle.
 */
public interface ViewModelBuilder extends ViewModelComponentBuilder {

    ViewModelBuilder setSavedStateOwner(SavedStateHandle savedStateHandle);

    ViewModelBuilder setSavedStateHandleHolder(ViewModelLifecycle viewModelLifecycle);

    @Override
    BaseReceiver build();

    /** The names under which Hilt's view-model factory sets the two values. */
    @Override
    default ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return setSavedStateOwner(handle);
    }

    @Override
    default ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        return setSavedStateHandleHolder(viewModelLifecycle);
    }
}
