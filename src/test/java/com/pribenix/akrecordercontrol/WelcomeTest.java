/*
 * Robolectric tests of IntroActivity, the welcome screen. Each test starts an AppHost with the
 * network on or off and builds the activity. It then polls the screen with AppHost.runUntil until
 * the expected state shows or the time limit runs out. tearDown stops whichever host the test
 * started.
 */
package com.pribenix.akrecordercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.recorder.StandInRecorder;

/** The Welcome screen checks the network, searches, and hands over to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this, through launch or directly, because tearDown calls stop on it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private IntroActivity launch(boolean network) throws Exception {
        // The host starts before the activity is built, so the activity's setup already meets the
        // chosen network state.
        host = new AppHost(app).start(network);
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    @Test
    public void findsARecorderAndOpensMain() throws Exception {
        // This is started before the host and the activity so the search has a recorder to find.
        // The finally block shuts it down even when an assertion fails.
        StandInRecorder recorder = StandInRecorder.start(app, "Recorder A");
        try {
            host = new AppHost(app).start(true);
            // Re-created from its saved state (as after a configuration change), it shows one welcome screen and hands over.
            ActivityController<IntroActivity> first = Robolectric.buildActivity(IntroActivity.class).setup();
            Bundle state = new Bundle();
            // The first instance saves into state and is torn down before the second instance is
            // built from that bundle.
            first.saveInstanceState(state).pause().stop().destroy();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup(state).get();
            // Waits up to 20000 ms for the activity that the welcome screen starts.
            Activity main = host.launchStartedActivity(20000);
            assertTrue(main instanceof MainActivity);
            // A single fragment shows the restored instance did not stack a second welcome screen
            // on the restored one.
            assertEquals(1, intro.getFragmentManager().getFragments().size());
            assertEquals(intro.getString(R.string.app_version, "1.0"), ((TextView) intro.findViewById(R.id.version_view)).getText().toString());
        } finally {
            recorder.shutdown();
        }
    }

    @Test
    public void withoutNetworkAsksToCheckWifi() throws Exception {
        IntroActivity intro = launch(false);
        TextView state = intro.findViewById(R.id.state_view);
        assertTrue(AppHost.runUntil(() -> intro.findViewById(R.id.wifi_icon).getVisibility() == View.VISIBLE, 15000));
        assertEquals(intro.getString(R.string.check_wifi_connection), state.getText().toString());
    }

    @Test
    public void withoutRecordersOffersRefreshAfterTheSearch() throws Exception {
        // Taken before launch, so the elapsed time checked below spans the whole search.
        long start = System.currentTimeMillis();
        IntroActivity intro = launch(true);
        View refresh = intro.findViewById(R.id.refresh_button);
        assertTrue(AppHost.runUntil(() -> refresh.getVisibility() == View.VISIBLE, 30000));
        assertTrue("the search takes its 10 s", System.currentTimeMillis() - start >= 10000);
        refresh.performClick();
        // The click starts a new search, which hides the button again within 5000 ms.
        assertTrue(AppHost.runUntil(() -> refresh.getVisibility() != View.VISIBLE, 5000));
    }
}
