/*
 * Fills the personal-data form of SignUpInfoActivity and checks that Next stays unselected until
 * every field is complete. A click that comes too early shows a toast naming the first incomplete
 * field in form order. Otherwise the click starts SignUpEmailActivity with the filled User as the
 * "user" extra. The file also covers the birth-date mask, the SSN visibility toggle and the
 * language picker, which stores the choice and restarts the activity.
 */
package com.privilia.healthworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal data step of the sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignUpInfoActivityTest {

    private SignUpInfoActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SignUpInfoActivity.class).setup().get();
    }

    /**
     * Inserts each character at the cursor instead of calling setText, so the field's watchers see
     * one edit per character, as with typing. The birth-date mask below is built this way, digit
     * by digit.
     */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
    }

    private void fillAll() {
        type(R.id.et_first_name, "Maria");
        type(R.id.et_last_name, "Lopez");
        // Eight digits in month-day-year order end up as "04/12/1985" in the User's dob.
        type(R.id.et_birth, "04121985");
        type(R.id.et_ssn, "1234");
        type(R.id.et_location_code, "NYC01");
    }

    @Test
    public void nextOpensTheContactStepWithTheUser() {
        fillAll();
        assertTrue(activity.findViewById(R.id.tv_next).isSelected());
        activity.findViewById(R.id.tv_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpEmailActivity.class.getName(), next.getComponent().getClassName());
        User user = (User) next.getSerializableExtra("user");
        assertEquals("Maria", user.getFirstName());
        assertEquals("Lopez", user.getLastName());
        assertEquals("04/12/1985", user.getDob());
        assertEquals("1234", user.getSsn());
        assertEquals("NYC01", user.getLocationCode());
    }

    @Test
    public void nextStaysGrayAndToastsTheEmptyField() {
        type(R.id.et_first_name, "Maria");
        type(R.id.et_last_name, "Lopez");
        // Four birth digits leave the date incomplete and the location code is still empty, so
        // Next is not selected.
        type(R.id.et_birth, "0412");
        type(R.id.et_ssn, "1234");
        assertFalse(activity.findViewById(R.id.tv_next).isSelected());

        // Fields are checked in form order, so the partial birth date is reported before the empty
        // location code.
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals("Enter the birth date.", ShadowToast.getTextOfLatestToast());
        // Completing the year moves the toast on to the location code, and no activity has been
        // started.
        type(R.id.et_birth, "1985");
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals("Enter the location code.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_first_name)).setText("");
        // Once the first name is cleared, its toast comes first even though every later field is
        // now filled.
        type(R.id.et_location_code, "NYC01");
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals("Enter the first name.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void birthDateIsFormattedAsDigitsAreTyped() {
        EditText birth = activity.findViewById(R.id.et_birth);
        // After three digits, the unfilled day digit and the year keep their placeholder letters D
        // and YYYY.
        type(R.id.et_birth, "010");
        assertEquals("01/0D/YYYY", birth.getText().toString());
        // Typing continues from the cursor, so "010" followed by "22000" gives month 01, day 02
        // and year 2000.
        type(R.id.et_birth, "22000");
        assertEquals("01/02/2000", birth.getText().toString());

        birth.setText("");
        // Out-of-range values are clamped. Month 13 becomes 12, and day 31 in February 2021, which
        // is not a leap year, becomes 28.
        type(R.id.et_birth, "13312000");
        assertEquals("12/31/2000", birth.getText().toString());
        birth.setText("");
        type(R.id.et_birth, "02312021");
        assertEquals("02/28/2021", birth.getText().toString());
    }

    @Test
    public void eyeTogglesSsnMasking() {
        // The SSN starts masked, and each click on the eye switches between the password and plain
        // transformations.
        EditText ssn = activity.findViewById(R.id.et_ssn);
        assertTrue(ssn.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.iv_ssn_visible).performClick();
        assertTrue(ssn.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.iv_ssn_visible).performClick();
        assertTrue(ssn.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void languagePickerStoresTheChoiceAndRestarts() {
        activity.findViewById(R.id.tv_language).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the second entry of the picker. It stores false under prefLanguage, which is read
        // here with a default of true, then the activity finishes and starts itself again.
        picker.getListView().performItemClick(null, 1, 1);

        assertFalse(SharedPrefHelper.getPref(Constants.prefLanguage, true));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpInfoActivity.class.getName(), restart.getComponent().getClassName());
    }
}
