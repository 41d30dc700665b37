/*
 * Checks that PinCodeActivity compares the typed PIN with the one stored in shared preferences. A
 * wrong PIN shows a toast and starts nothing, while the matching PIN starts MainTabActivity.
 */
package com.privilia.healthworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.privilia.healthworks.R;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The PIN gate. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

    @Test
    public void onlyTheSavedPinOpensTheMainTabs() {
        SharedPrefHelper.putPref(Constants.prefPinCode, "2468");
        PinCodeActivity activity = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        EditText pin = activity.findViewById(R.id.et_pincode);

        // 2469 differs from the saved 2468 only in its last digit, so the check must match the
        // whole PIN and not just its length or a prefix.
        pin.setText("2469");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("Invalid Pin Code.", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes the intent it returns, so the assertion after the
        // second click sees only the intent that click started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        pin.setText("2468");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
