/*
 * Drives SignUpEmailActivity, which receives a User from the info step as the "user" extra, enters
 * email, phone and PIN, and then submits. With a server from StandIn running, a known person gets
 * an id and the PIN saved, the contact data reaches the server lowercased or as raw digits, and
 * the main tabs open. An unknown person gets the not-found dialog, and with no server a toast
 * reports the failure. Other tests cover validation, the phone mask and the biometric prompt, none
 * of which need the server.
 */
package com.privilia.healthworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privilia.healthworks.R;
import com.privilia.healthworks.StandIn;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;
import com.privilia.healthworks.utils.maskedEditText.MaskedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HealthWorksServer;

/** Contact details, PIN and the server's lookup of the person. */
@RunWith(RobolectricTestRunner.class)
public class SignUpEmailActivityTest {

    private SignUpEmailActivity activity;

    /**
     * Builds the User the info step would pass as the "user" extra. Only the first name varies
     * between tests, and it decides whether the server finds the person.
     */
    private void open(String firstName) {
        User user = new User();
        user.setFirstName(firstName);
        user.setLastName("Lopez");
        user.setDob("04/12/1985");
        user.setSsn("1234");
        user.setLocationCode("NYC01");
        Intent intent = new Intent().putExtra("user", user);
        activity = Robolectric.buildActivity(SignUpEmailActivity.class, intent).setup().get();
    }

    /**
     * Phone digits are appended one at a time, as typing would add them, so the masked field
     * handles one change per digit.
     */
    private void fill(String email, String phone, String pin) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        EditText phoneField = activity.findViewById(R.id.et_phone);
        for (char c : phone.toCharArray()) {
            phoneField.append(String.valueOf(c));
        }
        ((EditText) activity.findViewById(R.id.et_pincode)).setText(pin);
    }

    private void submit() {
        activity.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void knownPersonIsSignedUpAndMainTabsOpen() throws Exception {
        // The server is stopped in finally so a failed assertion does not leave it running into
        // the next test.
        HealthWorksServer server = StandIn.startServer();
        try {
            open("maria");
            // The mixed-case email is expected on the server in lower case, and the phone is
            // expected as its ten raw digits rather than the masked text.
            fill("Maria@Example.com", "5551234567", "2468");
            submit();
            // Submitting is asynchronous, so the test waits for a started activity. peek leaves
            // that intent queued for the getNextStartedActivity call below.
            StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

            assertEquals(MainTabActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("U1001", User.load().getId());
            assertEquals("2468", SharedPrefHelper.getPref(Constants.prefPinCode, ""));
            // The contact data can reach the server after the main tabs are already started, so
            // the test waits for the email field before reading it.
            StandIn.idleUntil(() -> server.getPerson("U1001").has("email"));
            assertEquals("maria@example.com", server.getPerson("U1001").get("email").getAsString());
            assertEquals("5551234567", server.getPerson("U1001").get("phone").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unknownPersonGetsTheNotFoundDialog() throws Exception {
        HealthWorksServer server = StandIn.startServer();
        try {
            open("Nobody");
            fill("nobody@example.com", "5551234567", "2468");
            submit();
            // A rejected lookup shows an AlertDialog, so the test waits until that dialog is the
            // latest one before reading its message.
            StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.user_not_found), message.getText().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // No user id is stored for a person the server does not know.
            assertNull(User.load().getId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverNotRunningToastsTheFailure() throws Exception {
        // No server is started here, so the request fails and the activity shows this failure text
        // as a toast.
        open("Maria");
        fill("maria@example.com", "5551234567", "2468");
        submit();
        StandIn.idleUntil(() -> "Invalid API Key...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneIsMaskedAndSubmitWaitsForAllFields() {
        // With six of ten phone digits and no PIN, submit stays unselected and a click shows the
        // PIN toast. The mask shows "(555) 123" while getRawText keeps only the digits.
        open("Maria");
        TextView submit = activity.findViewById(R.id.tv_submit);
        MaskedEditText phone = activity.findViewById(R.id.et_phone);
        fill("maria@example.com", "555123", "");
        assertEquals("(555) 123", phone.getText().toString());
        assertEquals("555123", phone.getRawText());
        assertFalse(submit.isSelected());
        submit();
        assertEquals("Enter your pin code.", ShadowToast.getTextOfLatestToast());

        // fill appends to the phone field, so "45678" brings "555123" up to the full ten digits,
        // which produces the complete mask and selects submit.
        fill("maria@example.com", "45678", "2468");
        assertEquals("(555) 123-4567", phone.getText().toString());
        assertEquals("5551234567", phone.getRawText());
        assertTrue(submit.isSelected());
    }

    @Test
    public void badEmailOrPhoneToastsAndSendsNothing() throws Exception {
        open("Maria");
        // An address with no dot after the @ part fails the email check before any request is
        // made.
        fill("maria@example", "5551234567", "2468");
        submit();
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_email)).setText("maria@example.com");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("555123456");
        // Nine digits, one short of a full number, fail the phone check.
        submit();
        assertEquals(activity.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());

        // After waiting and draining the main looper, the phone error is still the latest toast
        // and no PIN was saved, so neither rejected submit went further.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefHelper.getPref(Constants.prefPinCode, ""));
    }

    @Test
    public void biometricButtonRunsThePromptAndItsCallbacksToast() {
        open("Maria");
        fill("maria@example.com", "5551234567", "2468");
        // ll_scan_photo opens the biometric prompt. Successful authentication shows a toast and,
        // with all fields filled, leaves submit selected.
        activity.findViewById(R.id.ll_scan_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Authentication succeeded!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.tv_submit).isSelected());

        // A new prompt is opened for the error case, and its error callback's toast begins with
        // the error text it was given.
        activity.findViewById(R.id.ll_scan_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication error: Too many attempts"));
    }
}
