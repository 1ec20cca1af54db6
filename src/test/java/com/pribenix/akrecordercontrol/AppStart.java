package com.pribenix.akrecordercontrol;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.recorder.StandInRecorder;

/**
 * The start (README): the app from its launcher, as Android would run it, with two stand-in recorders
 * on the test network, until MainActivity lists both; then a screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app).start(true);
        StandInRecorder.start(app, "Recorder A");
        StandInRecorder.start(app, "Recorder B");
        Robolectric.buildActivity(IntroActivity.class).setup();
        Activity main = host.launchStartedActivity(15000);
        View popover = main.findViewById(R.id.popover_device_list_fragment);
        assertTrue(AppHost.runUntil(() -> popover.findViewById(android.R.id.list) != null
                && ((ListView) popover.findViewById(android.R.id.list)).getCount() == 2, 20000));
        AppHost.runUntil(() -> false, 1500);
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
