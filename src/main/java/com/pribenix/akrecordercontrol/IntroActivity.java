/*
 * Shows the welcome screen as a fragment and, when that fragment reports through the delegate
 * callback that it is done, moves on to MainActivity and closes itself; the screen is kept awake
 * only while the activity is in the foreground.
 */
package com.pribenix.akrecordercontrol;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pribenix.akrecordercontrol.fragment.WelcomeFragment;
import com.pribenix.upnp.utils.LogHelper;

public class IntroActivity extends Activity implements WelcomeFragment.WelcomeFragmentDelegate {
    
    private final String TAG = LogHelper.makeLogTag(IntroActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LogHelper.d(TAG, "onCreate", "IntroActivity is created");
        
        setContentView(R.layout.activity_intro);
        
        FragmentManager fm = getFragmentManager();
        // On first creation the fragment is added with this activity as delegate. After recreation
        // the framework restores the fragment itself, so only the delegate link has to be set
        // again, or the finish callback would have no receiver.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_layout, WelcomeFragment.newInstance(this)).commit();
        } else {
            ((WelcomeFragment) fm.findFragmentById(R.id.content_layout)).setDelegate(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        LogHelper.d(TAG, "onResume", "IntroActivity is resumed");
        setKeepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        LogHelper.d(TAG, "onPause", "IntroActivity is paused");
        setKeepScreenOn(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        LogHelper.d(TAG, "onDestroy", "IntroActivity is destroyed");
    }

    @Override
    public void onFinishWelcomeFragment() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing here removes the intro from the back stack, so Back in MainActivity does not
        // return to it.
        finish();
    }
    
    private void setKeepScreenOn(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
