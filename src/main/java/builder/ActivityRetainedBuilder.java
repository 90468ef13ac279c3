package builder;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import printer2.BaseActivity;

/**
 * Builds an activity-retained component for the saved-state holder of its activity.
 */
public interface ActivityRetainedBuilder extends ActivityRetainedComponentBuilder {

    ActivityRetainedBuilder setManager(SavedStateHandleHolder manager);

    @Override
    BaseActivity build();

    /** The name under which Hilt's component manager sets the holder. */
    @Override
    default ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return setManager(holder);
    }
}
