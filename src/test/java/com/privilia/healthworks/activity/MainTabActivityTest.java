/*
 * Drives MainTabActivity in Robolectric through clicks, idling the main looper after each so
 * posted fragment transactions and dialogs take effect before the assertions. One test runs
 * against the local server started by StandIn to check that the start-up lookup saves the pass.
 * The others use only saved preferences to check tab switching and back history, the QR button's
 * fallback, the Help links and logout, the FAQ rows and the privacy policy page.
 */
package com.privilia.healthworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.R;
import com.privilia.healthworks.SplashActivity;
import com.privilia.healthworks.StandIn;
import com.privilia.healthworks.dialog.QRCodeDialog;
import com.privilia.healthworks.fragment.HRInfoFragment;
import com.privilia.healthworks.fragment.HelpFragment;
import com.privilia.healthworks.fragment.HomeFragment;
import com.privilia.healthworks.fragment.QuestionsFragment;
import com.privilia.healthworks.model.CodeStatus;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;
import com.privilia.healthworks.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HealthWorksServer;

/** The tab bar, and the Help and HR information tabs and the privacy policy it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * setup() creates, starts, resumes and shows the activity; the idle then runs whatever it
     * posted, such as the first tab's transaction.
     */
    private MainTabActivity start() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(MainTabActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tab counts as selected when its label has the appOrange1 text colour.
     */
    private static boolean highlighted(MainTabActivity activity, int tabText) {
        return ((TextView) activity.findViewById(tabText)).getCurrentTextColor() == activity.getColor(R.color.appOrange1);
    }

    @Test
    public void startLookupSavesThePassAndTheQrButtonShowsIt() throws Exception {
        HealthWorksServer server = StandIn.startServer();
        try {
            StandIn.signedUpUser();
            // Expiry set 26 hours ahead in the format the server sends; 26 hours is 1 day 2 hr,
            // and the expected dialog text, one minute less, assumes the remaining time reads just
            // under 26 hours when the dialog opens.
            String expiresOn = Global.dateFormat(Constants.DATE_FORMAT3).format(System.currentTimeMillis() + 26 * 3600 * 1000L);
            server.getPerson("U1001").addProperty("qrcode", "PASS-U1001");
            server.getPerson("U1001").addProperty("expireson", expiresOn);
            server.getPerson("U1001").addProperty("status", "approved");

            MainTabActivity activity = start();
            // The lookup answers off the main thread, so the looper is idled until the welcome
            // toast appears, which the test takes as the sign that the answer was saved.
            StandIn.idleUntil(() -> activity.getString(R.string.welcome_user).equals(ShadowToast.getTextOfLatestToast()));
            User user = User.load();
            assertTrue(user.isValid());
            assertEquals(CodeStatus.APPROVED, user.getCodeStatus());
            assertEquals("PASS-U1001", user.getQrCode());
            // The saved expiry must equal the server's date string parsed back with the same
            // format.
            assertEquals(Global.dateFormat(Constants.DATE_FORMAT3).parse(expiresOn).getTime(), user.getExpireAt());

            click(activity, R.id.iv_qr_code);
            QRCodeDialog dialog = (QRCodeDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
            assertEquals("Expires in 1 day 1 hr 59 min", ((TextView) dialog.findViewById(R.id.tv_expires_in)).getText().toString());
        } finally {
            // Stopping frees the server's fixed port for the next test that starts it.
            server.stop();
        }
    }

    @Test
    public void tabsSwapFragmentsAndBackWalksTheHistory() {
        MainTabActivity activity = start();
        assertTrue(StandIn.shownTab(activity) instanceof HomeFragment);
        assertTrue(highlighted(activity, R.id.tv_home));

        click(activity, R.id.ll_health);
        assertTrue(StandIn.shownTab(activity) instanceof QuestionsFragment);
        assertTrue(highlighted(activity, R.id.tv_health));
        assertFalse(highlighted(activity, R.id.tv_home));
        click(activity, R.id.ll_hr_info);
        assertTrue(StandIn.shownTab(activity) instanceof HRInfoFragment);
        click(activity, R.id.ll_help);
        assertTrue(StandIn.shownTab(activity) instanceof HelpFragment);
        assertTrue(highlighted(activity, R.id.tv_help));
        // Re-selecting Health and the back presses below show each tab kept once in the history:
        // Health moves to the top, so after HRInfo the next back reaches Home rather than the
        // first Health.
        click(activity, R.id.ll_health);

        activity.onBackPressed();
        assertTrue(StandIn.shownTab(activity) instanceof HelpFragment);
        activity.onBackPressed();
        assertTrue(StandIn.shownTab(activity) instanceof HRInfoFragment);
        assertTrue(highlighted(activity, R.id.tv_hr_info));
        activity.onBackPressed();
        assertTrue(StandIn.shownTab(activity) instanceof HomeFragment);
        // Back on Home, with no history left, keeps Home shown and the activity open.
        activity.onBackPressed();
        assertTrue(StandIn.shownTab(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qrButtonWithoutValidCodeToastsAndShowsHelp() {
        User user = StandIn.signedUpUser();
        // The saved user has a code and a message but valid stays false, so the QR button must
        // toast the message and switch to Help instead of opening the dialog.
        user.setQrCode("PASS-OLD");
        user.setMessage("Please stay home and contact your HR manager.");
        user.save();
        MainTabActivity activity = start();
        click(activity, R.id.iv_qr_code);
        assertEquals("Please stay home and contact your HR manager.", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.shownTab(activity) instanceof HelpFragment);
    }

    @Test
    public void helpLinksTheAssessmentTheGuidelinesAndLogsOut() {
        StandIn.signedUpUser();
        MainTabActivity activity = start();
        click(activity, R.id.ll_help);
        click(activity, R.id.tv_take_assessment);
        assertTrue(StandIn.shownTab(activity) instanceof QuestionsFragment);

        click(activity, R.id.ll_help);
        click(activity, R.id.tv_cdc_guidelines);
        // The CDC link leaves the app through an ACTION_VIEW intent carrying the guidelines URL.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Constants.urlCDC_Guidelines, link.getDataString());

        click(activity, R.id.ll_logout);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming logout must remove the saved user, restart at SplashActivity and finish the
        // tabs.
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPrefHelper.containsPref(Constants.prefUser));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hrInfoAnswersOpenAndCloseAndEntryTenLinksTheCaseCounts() {
        MainTabActivity activity = start();
        click(activity, R.id.ll_hr_info);
        RecyclerView list = activity.findViewById(R.id.recycler_faq);
        layOutAllRows(list);
        // The FAQ arrays hold eleven entries, so positions run from 0 to 10.
        assertEquals(11, list.getAdapter().getItemCount());

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, first.findViewById(R.id.tv_answer).getVisibility());
        // A tap on the question icon toggles the row; the holder is looked up again after the new
        // layout because rebinding may put the row in another view.
        first.findViewById(R.id.iv_question).performClick();
        layOutAllRows(list);
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_answer).getVisibility());
        // The first entry has no link, so its link view stays hidden even when the answer is open.
        assertEquals(View.GONE, first.findViewById(R.id.tv_link).getVisibility());
        first.findViewById(R.id.iv_question).performClick();
        layOutAllRows(list);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_answer).getVisibility());

        // The eleventh and last entry, once opened, shows the case-count URL as its link text, and
        // tapping it starts an activity for that URL.
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.iv_question).performClick();
        layOutAllRows(list);
        TextView link = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_link);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(Constants.urlCovidCases, link.getText().toString());
        link.performClick();
        assertEquals(Constants.urlCovidCases, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Idles first so pending adapter updates are applied, then measures and lays the list out 480
     * by 20000 px, tall enough for every row to be bound; findViewHolderForAdapterPosition returns
     * null for rows not laid out.
     */
    private static void layOutAllRows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    @Test
    public void privacyTileShowsThePolicyPage() {
        StandIn.signedUpUser();
        MainTabActivity activity = start();
        click(activity, R.id.rl_privacy_information);
        // The privacy tile starts PrivacyPolicyActivity, which is then built from that same
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals(Constants.urlPrivacyPolicy, shadowOf(findWebView(policy)).getLastLoadedUrl());
    }

    private static WebView findWebView(PrivacyPolicyActivity policy) {
        // PrivacyPolicyActivity passes its WebView to setContentView, so it is the first child of
        // the android.R.id.content frame.
        android.view.ViewGroup content = policy.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
