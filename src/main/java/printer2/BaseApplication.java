package printer2;

import builder.ActivityRetainedBuilder;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The application component that AppComponents builds. It initializes the application and makes
 * the builders of the activity-retained components.
 */
public abstract class BaseApplication implements AppInitializer, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {

    public abstract ActivityRetainedBuilder activityRetainedComponentBuilder();

    /**
     * Hilt's activity-retained component manager reaches the builder through this entry point.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return activityRetainedComponentBuilder();
    }
}
