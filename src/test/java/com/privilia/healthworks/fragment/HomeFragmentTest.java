/*
 * Starts MainTabActivity for a user saved by StandIn.signedUpUser and checks the home tab: its
 * greeting, the company logo and event data loaded from the server, the tiles that switch tabs,
 * and the language picker. The event test compares what was stored in shared preferences with
 * stubs/server-data.json. Work locations must match exactly, while questionnaire entries are
 * compared key by key, with sub-question lists compared only by size.
 */
package com.privilia.healthworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.privilia.healthworks.R;
import com.privilia.healthworks.StandIn;
import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.HealthWorksServer;

/** The home tab, its event info from the server, its tiles and language switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The user is saved before the activity is built, and the main looper is drained after setup
     * so work queued during start-up has run before a test reads views.
     */
    private MainTabActivity start() {
        StandIn.signedUpUser();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeGreetsAndSavesTheEventInfo() throws Exception {
        HealthWorksServer server = StandIn.startServer();
        try {
            MainTabActivity activity = start();
            assertEquals("welcome Maria", ((TextView) activity.findViewById(R.id.tv_welcome)).getText().toString());

            ImageView logo = activity.findViewById(R.id.iv_company_logo);
            // The logo arrives asynchronously, so the test waits until it is a BitmapDrawable
            // before checking its 32-pixel width.
            StandIn.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
            assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

            // The path is relative to the working directory of the test run.
            String data = new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), "UTF-8");
            com.google.gson.JsonObject sent = new JsonParser().parse(data).getAsJsonObject();
            // Work locations are stored as a JSON string. Parsing it back makes the comparison
            // independent of formatting.
            assertEquals(sent.get("worklocations"),
                    new JsonParser().parse(SharedPrefHelper.getPref(Constants.prefWorkLocations, "")));
            JsonArray questions = sent.getAsJsonArray("questionnaire");
            JsonArray saved = new JsonParser().parse(SharedPrefHelper.getPref(Constants.prefQuestions, "")).getAsJsonArray();
            assertEquals(questions.size(), saved.size());
            // Only keys present in the sent questionnaire are checked, so extra keys in the saved
            // entries do not fail the test. subquestions are compared by count alone.
            for (int i = 0; i < questions.size(); i++) {
                for (String key : questions.get(i).getAsJsonObject().keySet()) {
                    JsonElement value = questions.get(i).getAsJsonObject().get(key);
                    JsonElement savedValue = saved.get(i).getAsJsonObject().get(key);
                    assertEquals(key.equals("subquestions") ? value.getAsJsonArray().size() : value,
                            key.equals("subquestions") ? savedValue.getAsJsonArray().size() : savedValue);
                }
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void tilesOpenTheirTabs() {
        MainTabActivity activity = start();
        activity.findViewById(R.id.rl_take_assessment).performClick();
        // Each tile switches the shown tab. Clicking ll_home and draining the looper returns to
        // home before the next tile is clicked.
        assertTrue(StandIn.shownTab(activity) instanceof QuestionsFragment);
        activity.findViewById(R.id.ll_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rl_hr_information).performClick();
        assertTrue(StandIn.shownTab(activity) instanceof HRInfoFragment);
        activity.findViewById(R.id.ll_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rl_access_qrcode).performClick();
        // The access-QR-code tile shows HelpFragment.
        assertTrue(StandIn.shownTab(activity) instanceof HelpFragment);
    }

    @Test
    public void languageSwitchStoresSpanishAndRestarts() {
        MainTabActivity activity = start();
        // English is shown by default. Picking the second entry stores false under prefLanguage,
        // finishes this activity and starts a new MainTabActivity.
        assertEquals("English", ((TextView) activity.findViewById(R.id.tv_language)).getText().toString());
        activity.findViewById(R.id.tv_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        assertFalse(SharedPrefHelper.getPref(Constants.prefLanguage, true));
        assertTrue(activity.isFinishing());
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
