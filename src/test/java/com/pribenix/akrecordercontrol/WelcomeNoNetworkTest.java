package com.pribenix.akrecordercontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 without a network: the Welcome screen ends on the check-Wi-Fi state. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeNoNetworkTest {

    @Test
    public void welcomeWithoutNetworkAsksToCheckWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View wifiIcon = activity.findViewById(R.id.wifi_icon);
        TextView stateView = activity.findViewById(R.id.state_view);

        // the network check takes three seconds off the main thread, then the logo moves for one
        long end = System.currentTimeMillis() + 15000;
        while (wifiIcon.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(View.VISIBLE, wifiIcon.getVisibility());
        assertEquals(View.VISIBLE, stateView.getVisibility());
        assertEquals(activity.getString(R.string.check_wifi_connection), stateView.getText().toString());
        assertEquals(activity.getString(R.string.app_version, "1.0"),
                ((TextView) activity.findViewById(R.id.version_view)).getText().toString());
    }
}
