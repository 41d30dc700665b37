/*
 * Checks where SplashActivity sends the user: sign-up with no saved user, the PIN gate when a user
 * and a PIN are saved, the main tabs when only the user is saved, and nowhere if it is closed
 * during its wait.
 */
package com.privilia.healthworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.activity.PinCodeActivity;
import com.privilia.healthworks.activity.SignUpInfoActivity;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher routes by the saved user and PIN once the two seconds have passed. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may start before the main looper's clock moves two seconds ahead, so the route
        // is taken only after the delay, and the splash must finish itself.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(true, splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallGoesToSignUp() {
        // Relies on empty preferences: Robolectric gives each test a fresh application, so nothing
        // saved by another test is seen.
        assertEquals(SignUpInfoActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void savedUserWithPinGoesToPinGate() {
        // Only the id is set, so these routes must be chosen from the id and the PIN alone.
        User user = new User();
        user.setId("U1001");
        user.save();
        SharedPrefHelper.putPref(Constants.prefPinCode, "1234");
        assertEquals(PinCodeActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void savedUserWithoutPinGoesToMainTabs() {
        User user = new User();
        user.setId("U1001");
        user.save();
        assertEquals(MainTabActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void backDuringTheWaitOpensNothing() {
        // Back is pressed and the activity destroyed before the delay elapses; idling afterwards
        // must then start no activity.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
