package com.privilia.healthworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.model.User;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.HealthWorksServer;

/**
 * Test helper: the stand-in server, the main looper idled until an answer arrived, the tab shown, a
 * signed-up user.
 */
public final class StandIn {

    private StandIn() {
    }

    public static HealthWorksServer startServer() throws IOException {
        HealthWorksServer server = new HealthWorksServer("stubs/server-data.json");
        // Fixed port shared with Launch; a second start while one runs throws BindException.
        server.start(HealthWorksServer.PORT);
        return server;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock limit of ten seconds; real sleeps let the network thread work, and idling the
        // main looper runs the callbacks it posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The fragment the main tabs show, once the pending transaction ran. */
    public static Fragment shownTab(MainTabActivity activity) {
        // Fragment transactions commit on the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Maria Lopez of stubs/server-data.json, as saved after her sign-up. */
    public static User signedUpUser() {
        // These values must match the stub's entry for U1001 for server lookups to find this user.
        User user = new User();
        user.setId("U1001");
        user.setFirstName("Maria");
        user.setLastName("Lopez");
        user.setDob("04/12/1985");
        user.setSsn("1234");
        user.setLocationCode("NYC01");
        user.setEmail("maria@example.com");
        user.setPhone("5551234567");
        user.save();
        return user;
    }
}
