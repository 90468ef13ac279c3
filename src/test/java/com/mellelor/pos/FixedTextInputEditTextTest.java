package com.mellelor.pos;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources: a Material view of the app reads its styleables from the packaged apk. */
@RunWith(RobolectricTestRunner.class)
public class FixedTextInputEditTextTest {

    @Test
    public void materialFieldKeepsItsHintUnderTheAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FixedTextInputEditText field = new FixedTextInputEditText(context, null);
        field.setHint(context.getString(R.string.app_name));
        assertEquals("POS", field.getHint().toString());
    }
}
