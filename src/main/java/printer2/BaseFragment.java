package printer2;

import builder.ViewModelBuilder;

import com.mellelor.pos.BaseDialogActivity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

/**
 * The component of one activity: it injects the activity and makes its view-model factory.
 */
public abstract class BaseFragment implements ActivityComponent, GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {

    public abstract DefaultViewModelFactories.InternalFactoryFactory createViewModelFactory();

    /** The view-model classes (keys) this activity can make. */
    public abstract Map viewModelKeyMap();

    public abstract void onAction(BaseDialogActivity activity);

    public abstract ViewModelBuilder viewModelComponentBuilder();

    /**
     * Hilt's default view-model factories reach the factory through this entry point.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return createViewModelFactory();
    }

    /**
     * The factory of hiltViewModel (Compose) reads the keys and the view-model component builder
     * through this entry point.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Class<?>, Boolean> getViewModelKeys() {
        return (Map<Class<?>, Boolean>) viewModelKeyMap();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return viewModelComponentBuilder();
    }
}
