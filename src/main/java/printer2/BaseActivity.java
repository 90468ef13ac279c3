package printer2;

import builder.ActivityBuilder;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component that outlives configuration changes of one activity. It holds the retained
 * lifecycle and makes the builders of the activity components.
 */
public abstract class BaseActivity implements ActivityRetainedComponent, GeneratedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    public abstract ActivityRetainedLifecycle getActivityRetainedManager();

    @Override
    public abstract ActivityBuilder activityComponentBuilder();

    /**
     * Hilt's activity-retained component manager clears the lifecycle through this entry point.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return getActivityRetainedManager();
    }
}
