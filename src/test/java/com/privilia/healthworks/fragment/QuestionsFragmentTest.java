/*
 * Robolectric tests that drive the health assessment in MainTabActivity by clicking views by id
 * and idling the main looper after each click, then read back view state, the saved User and what
 * the server recorded. One test runs two rounds against a local HealthWorksServer: a fever answer
 * that is denied, then a clean answer that is approved with a QR pass. The other tests cover a
 * pending status and the rule that each step's next or submit button is only selected once its
 * required answers are in.
 */
package com.privilia.healthworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privilia.healthworks.R;
import com.privilia.healthworks.StandIn;
import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.model.CodeStatus;
import com.privilia.healthworks.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.HealthWorksServer;

/** The three steps of the health assessment, its submission and the pass it gives. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsFragmentTest {

    private MainTabActivity activity;

    /**
     * The user is stored before the activity is built, so the Health tab opens for a signed-up
     * user rather than the sign-up flow.
     */
    private void openHealthTab() {
        StandIn.signedUpUser();
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(R.id.ll_health);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Work posted by the click runs before the method returns, so callers can assert on the
        // resulting screen straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Readiness of the next and submit buttons shows in their selected state, so the tests read
     * isSelected rather than isEnabled.
     */
    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Fills all three steps with no travel, no contact and no extra conditions, and sets fever to
     * the given value. With fever true, "asthma" is typed under yes, but the no click that follows
     * always runs, so the first submission still carries an empty underlyingconditions.
     */
    private void answerAndSubmit(boolean fever) {
        click(R.id.tv_travel_no);
        click(R.id.tv_covid_no);
        click(R.id.tv_next_1);
        // The symptom boxes keep their state from an earlier round.
        ((CheckBox) activity.findViewById(R.id.cb_fever)).setChecked(fever);
        if (fever) {
            click(R.id.tv_addition_yes);
            type(R.id.et_addition, "asthma");
        }
        click(R.id.tv_addition_no);
        click(R.id.tv_next_2);
        click(R.id.cb_confirm_privacy);
        click(R.id.tv_submit);
    }

    @Test
    public void answersAreSubmittedAndGiveThePassOrTheAttentionPanel() throws Exception {
        // Stopped in finally so the listening socket is released even when an assertion fails.
        HealthWorksServer server = StandIn.startServer();
        try {
            openHealthTab();
            answerAndSubmit(true);
            // The panel only appears after the server's answer arrives, so the test waits for it
            // instead of asserting at once.
            StandIn.idleUntil(() -> visible(R.id.ll_attention));
            assertFalse(visible(R.id.ll_qr_code));
            // The server denies any submission with a Y symptom, travel or contact, and the fever
            // round gets its denied status and message.
            assertEquals(CodeStatus.DENIED, User.load().getCodeStatus());
            assertEquals("Please stay home and contact your HR manager.", User.load().getMessage());
            click(R.id.tv_access_qrcode);
            // The button on the attention panel leads away from the Health tab to the help screen.
            assertTrue(StandIn.shownTab(activity) instanceof HelpFragment);

            click(R.id.ll_health);
            // After a denial, opening the tab again starts a fresh assessment at step 1.
            assertTrue(visible(R.id.ll_step_1));
            answerAndSubmit(false);
            StandIn.idleUntil(() -> visible(R.id.ll_qr_code));
            assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
            // The server sets expiry 24 hours after submission, and a few seconds have passed
            // since then. For example, 23 h 59 m 55 s remaining shows as a value starting with
            // "Expires in 23 hrs".
            assertTrue(((TextView) activity.findViewById(R.id.tv_expires_in)).getText().toString().startsWith("Expires in 23 hrs"));
            assertEquals(CodeStatus.APPROVED, User.load().getCodeStatus());
            assertTrue(User.load().isValid());
            // The valid pass stays on the Health tab when it is opened again.
            click(R.id.ll_health);
            assertTrue(visible(R.id.ll_qr_code));
            assertFalse(visible(R.id.ll_step_1));

            List<JsonObject> submissions = server.getSubmissions();
            // Both rounds are recorded in order: index 0 is the fever round and index 1 is the
            // clean one.
            assertEquals(2, submissions.size());
            assertEquals("Y", submissions.get(0).get("fever1004").getAsString());
            assertEquals("", submissions.get(0).get("underlyingconditions").getAsString());
            assertEquals("N", submissions.get(0).get("travelhistory").getAsString());
            assertEquals("U1001", submissions.get(0).get("userid").getAsString());
            assertEquals("Y", submissions.get(0).get("acceptprivacystatement").getAsString());
            assertEquals("N", submissions.get(1).get("fever1004").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPendingAssessmentShowsTheAttentionPanel() {
        User user = StandIn.signedUpUser();
        user.setStatus(CodeStatus.PENDING_WORK.getValue());
        // One hour ahead, so the stored pending status is still in force when the tab opens.
        user.setExpireAt(System.currentTimeMillis() + 3_600_000);
        user.save();
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(R.id.ll_health);
        assertTrue(visible(R.id.ll_attention));
        assertFalse(visible(R.id.ll_step_1));
    }

    @Test
    public void eachStepWaitsForItsAnswers() {
        openHealthTab();
        // Nothing is answered yet, so next stays unselected.
        assertFalse(selected(R.id.tv_next_1));
        click(R.id.tv_travel_yes);
        click(R.id.tv_covid_unknown);
        // A yes to travel reveals the when and where fields, and both must be filled before next
        // is selected.
        assertTrue(visible(R.id.et_travel_when));
        assertFalse(selected(R.id.tv_next_1));
        type(R.id.et_travel_when, "last week");
        assertFalse(selected(R.id.tv_next_1));
        type(R.id.et_travel_where, "Boston");
        assertTrue(selected(R.id.tv_next_1));
        click(R.id.tv_covid_yes);
        // A yes to contact blocks step 1 again even with travel fully answered.
        assertFalse(selected(R.id.tv_next_1));
        // Clicking next while it is unselected leaves the form on step 1.
        click(R.id.tv_next_1);
        assertTrue(visible(R.id.ll_step_1));

        click(R.id.tv_covid_no);
        click(R.id.tv_next_1);
        assertTrue(visible(R.id.ll_step_2));
        click(R.id.tv_addition_yes);
        assertFalse(selected(R.id.tv_next_2));
        type(R.id.et_addition, "asthma");
        assertTrue(selected(R.id.tv_next_2));
        ((CheckBox) activity.findViewById(R.id.cb_other)).setChecked(true);
        assertFalse(selected(R.id.tv_next_2));
        type(R.id.et_other, "rash");
        assertTrue(selected(R.id.tv_next_2));

        click(R.id.ll_back_2);
        assertTrue(visible(R.id.ll_step_1));
        // Going back keeps what was typed on step 1.
        assertEquals("Boston", ((EditText) activity.findViewById(R.id.et_travel_where)).getText().toString());
        click(R.id.tv_next_1);
        click(R.id.tv_addition_no);
        click(R.id.tv_next_2);
        assertTrue(visible(R.id.ll_step_3));
        assertFalse(selected(R.id.tv_submit));
        click(R.id.cb_confirm_privacy);
        assertTrue(selected(R.id.tv_submit));

        // performClick fires on this step-1 button even while step 3 is showing, and it leaves the
        // assessment for the home tab.
        click(R.id.ll_back_1);
        assertTrue(StandIn.shownTab(activity) instanceof HomeFragment);
    }
}
