/*
 * Routes Activity.showDialog(id, args) under Robolectric to the activity's own two-argument
 * onCreateDialog, then shows the dialog that method returns. A null dialog makes the call return
 * false and nothing is shown.
 */
package com.mellelor.pos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Activity.showDialog(id, args) as Android has it: it asks onCreateDialog(id, args), where
 * Robolectric's own shadow asks onCreateDialog(id) and drops the arguments.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    /**
     * Robolectric injects the activity being shadowed, so the call below reaches the app's
     * subclass and its override of onCreateDialog.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // The call goes by reflection because onCreateDialog is protected on the activity; the
        // Bundle is passed on unchanged.
        Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
        if (dialog == null) {
            return false;
        }
        dialog.show();
        return true;
    }
}
