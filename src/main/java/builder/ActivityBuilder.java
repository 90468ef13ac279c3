package builder;

import android.app.Activity;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

import printer2.BaseFragment;

/**
 * Builds the component of one activity.
 */
public interface ActivityBuilder extends ActivityComponentBuilder {

    ActivityBuilder setActivity(Activity activity);

    @Override
    BaseFragment build();

    /** The name under which Hilt's component manager sets the activity. */
    @Override
    default ActivityComponentBuilder activity(Activity activity) {
        return setActivity(activity);
    }
}
