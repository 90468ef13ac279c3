package printer2;

import builder.ViewModelBuilder;

import com.mellelor.pos.BaseDialogActivity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

/**
 * The component of one activity: it injects the activity and makes its view-model factory.
 */
public abstract class BaseFragment implements ActivityComponent, GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint {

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
}
