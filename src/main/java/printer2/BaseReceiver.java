package printer2;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

import javax.inject.Provider;

/**
 * The component of one view model: it holds the providers of the view models it makes.
 */
public abstract class BaseReceiver implements ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /** Providers of the view models, keyed by view-model class. */
    public abstract Map viewModelProviderMap();

    /** Further view-model providers beyond the keyed ones. */
    public abstract Map extraViewModelProviders();

    /**
     * Hilt's view-model factory reads the providers through this entry point.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        return (Map<Class<?>, Provider<ViewModel>>) viewModelProviderMap();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return (Map<Class<?>, Object>) extraViewModelProviders();
    }
}
