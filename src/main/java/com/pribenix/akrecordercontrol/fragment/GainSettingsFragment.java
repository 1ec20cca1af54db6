/*
 * Shows a recorder's volume and pre-amp gains as left and right scroll wheels and sends the user's
 * changes back to that recorder. Values arrive through two observers attached to the single
 * current recorder; updateView copies them onto the wheels and link buttons, and checkRecordInput
 * enables or disables each page according to the record input. When a wheel stops scrolling, the
 * new index is sent to the recorder and also stored in mRequestedGainInfo, so updateView does not
 * move that wheel until the recorder reports the same value. onActivityCreated must run before the
 * wheels and observers work, and onDestroy detaches the listener and observers again.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.widget.AbstractWheel;
import com.pribenix.akrecordercontrol.widget.OnWheelChangedListener;
import com.pribenix.akrecordercontrol.widget.OnWheelScrollListener;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.akrecordercontrol.widget.adapters.AbstractWheelTextAdapter;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class GainSettingsFragment extends Fragment
        implements RecorderManagerListener,
        View.OnClickListener,
        OnWheelScrollListener, OnWheelChangedListener {
	/**
	 * Log tag used by every LogHelper call in this fragment.
	 */
	private String TAG = LogHelper.makeLogTag(GainSettingsFragment.class);

    private RecorderManager mRecorderManager = null;

    private Button mVolGainButton = null;
    private Button mPreAMPGainButton = null;

    private View mVolGainLayout = null;
    private View mPreAMPGainLayout = null;

    private AbstractWheel mLeftVolGainWheel = null;
    private AbstractWheel mRightVolGainWheel = null;

    private AbstractWheel mLeftPreAMPGainWheel = null;
    private AbstractWheel mRightPreAMPGainWheel = null;

    private ImageButton mVolGainLinkButton = null;
    private ImageButton mPreAMPGainLinkButton = null;

    private GainWheelAdapter mLeftVolGainAdapter = null;
    private GainWheelAdapter mRightVolGainAdapter = null;

    private GainWheelAdapter mLeftPreAMPGainAdapter = null;
    private GainWheelAdapter mRightPreAMPGainAdapter = null;

    /**
     * Wheel labels shared by both volume wheels; index i shows (i - 150) * 0.5, so index 0 is
     * "-75.0" and index 150 is "0.0".
     */
    private String[] mVolGains = null;
    /**
     * Wheel labels shared by both pre-amp wheels; index 0 shows "0" and index i above 0 shows 6 +
     * 3i, for example index 1 is "9" and index 18 is "60".
     */
    private String[] mPreAMPGains = null;

    /**
     * Holds values sent to the recorder that it has not yet reported back; updateView reads it to
     * decide which wheels it may move.
     */
    private RequestedGainInfo mRequestedGainInfo = new RequestedGainInfo();

    /**
     * Recorder the two observers are attached to, kept so they can be detached from it later, even
     * when it is no longer the current recorder.
     */
    private Recorder mObservedRecorder = null;

    // Refreshes the gain wheels when the recorder's gain info changes
    private Observer mGainInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Goes through updateViewOnUiThread, not updateView, so the wheel changes are posted
            // to the UI thread whichever thread delivers the update.
            updateViewOnUiThread();
        }
    };

    // Re-evaluates which gain controls are enabled when the recorder's settings change
    private Observer mSettingsInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // checkRecordInput posts its own view changes to the UI thread, so it is called
            // directly here.
            checkRecordInput();
        }
    };
    
    /**
     * Gain values requested from the recorder that have not yet been
     * confirmed by a gain info update.
     */
    class RequestedGainInfo {
        /**
         * Each field is either null, meaning nothing is pending for that control, or the wheel
         * index or link state last sent to the recorder.
         */
        private Integer mVolGainL = null;
        private Integer mVolGainR = null;
        private Boolean mVolGainLink = null;

        private Integer mPreAMPGainL = null;
        private Integer mPreAMPGainR = null;
        private Boolean mPreAMPGainLink = null;

        public RequestedGainInfo() {
        }

        /**
         * Drops every pending request, so the next updateView takes all values straight from the
         * recorder; called when the page or the recorder changes.
         */
        public void clear() {
            mVolGainL = null;
            mVolGainR = null;
            mVolGainLink = null;

            mPreAMPGainL = null;
            mPreAMPGainR = null;
            mPreAMPGainLink = null;
        }

        public Integer getVolGainL() {
            return mVolGainL;
        }

        public Integer getVolGainR() {
            return mVolGainR;
        }

        public Boolean getVolGainLink() {
            return mVolGainLink;
        }

        public Integer getPreAMPGainL() {
            return mPreAMPGainL;
        }

        public Integer getPreAMPGainR() {
            return mPreAMPGainR;
        }

        public Boolean getPreAMPGainLink() {
            return mPreAMPGainLink;
        }

        public void setVolGainL(Integer volGainL) {
            mVolGainL = volGainL;
        }

        public void setVolGainR(Integer volGainR) {
            mVolGainR = volGainR;
        }

        public void setVolGainLink(Boolean volGainLink) {
            mVolGainLink = volGainLink;
        }

        public void setPreAMPGainL(Integer preAMPGainL) {
            mPreAMPGainL = preAMPGainL;
        }

        public void setPreAMPGainR(Integer preAMPGainR) {
            mPreAMPGainR = preAMPGainR;
        }

        public void setPreAMPGainLink(Boolean preAMPGainLink) {
            mPreAMPGainLink = preAMPGainLink;
        }
    }

    /**
     * @brief create A new View to be displayed during the fragment's UI
     * 
     * @param inflater {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     * 
     * @return a new View {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The layout is inflated with attachToRoot false because the fragment framework adds the
    	// returned view to the container itself.
    	LogHelper.d(TAG, "onCreateView", "Create GainSettingsFragment");

        return inflater.inflate(R.layout.gain_settings_fragment, container,
                false);
    }

    /**
     * @brief called immediately after {@link onCreateView} has returned, but 
     *        before any saved state has been restored in to the view
     * 
     * @param view {@link View}
     * @param savedInstanceState {@link Bundle}
     *
     * @return void
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        LogHelper.d(TAG, "onViewCreated", "GainSettingsFragment is created");

        // Each lookup returns null if the layout lacks that id, which is why every later use of
        // these views is guarded.
        mVolGainButton = (Button) view.findViewById(R.id.vol_gain_button);
        mPreAMPGainButton = (Button) view.findViewById(R.id.preamp_gain_button);

        mVolGainLayout = view.findViewById(R.id.vol_gain_layout);
        mPreAMPGainLayout = view.findViewById(R.id.preamp_gain_layout);

        mLeftVolGainWheel = (AbstractWheel) view
                .findViewById(R.id.left_vol_gain_wheel);
        mRightVolGainWheel = (AbstractWheel) view
                .findViewById(R.id.right_vol_gain_wheel);

        mLeftPreAMPGainWheel = (AbstractWheel) view
                .findViewById(R.id.left_preamp_gain_wheel);
        mRightPreAMPGainWheel = (AbstractWheel) view
                .findViewById(R.id.right_preamp_gain_wheel);

        mVolGainLinkButton = (ImageButton) view
                .findViewById(R.id.vol_gain_link_button);
        mPreAMPGainLinkButton = (ImageButton) view
                .findViewById(R.id.preamp_gain_link_button);

        // Both page buttons share the typeface that the wheel adapters also use for their item
        // text.
        Typeface robotoM = TypefaceHelper.getInstance(getActivity())
                .getRobotoMTypeface();

        if (mVolGainButton != null) {
            mVolGainButton.setOnClickListener(this);
            mVolGainButton.setTypeface(robotoM);
        }

        if (mPreAMPGainButton != null) {
            mPreAMPGainButton.setOnClickListener(this);
            mPreAMPGainButton.setTypeface(robotoM);
        }

        if (mVolGainLinkButton != null)
            mVolGainLinkButton.setOnClickListener(this);

        if (mPreAMPGainLinkButton != null)
            mPreAMPGainLinkButton.setOnClickListener(this);
    }

    /**
     * @brief called when the fragment's activity has been created and this 
     *        fragment's view hierarchy instantiated
     * 
     * @param savedInstanceState {@link Bundle}
     *
     * @return void
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        LogHelper.d(TAG, "onActivityCreated", "GainSettingsFragment Activity is created");

        Activity activity = getActivity();

        // The manager is shared through the application, and getCurrentRecorder reads it to find
        // which recorder this fragment controls.
        mRecorderManager = RecorderControlApplication.getInstance()
                .getRecorderManager();

        // Registering makes onChangeTabIndex run when the user switches recorder; onDestroy
        // removes the registration.
        mRecorderManager.addRecorderManagerListener(this);

        // Label arrays are fragment fields, so they are built only once and reused if the view is
        // created again.
        if (mVolGains == null) {
            // 151 entries cover indices 0 to 150, the same range that changeVolGainL and
            // changeVolGainR accept.
            final int gainCount = 151; // 0..150
            final float gainStep = 0.5F;

            mVolGains = new String[gainCount];

            for (int i = 0; i <= 150; i++) {
                float gain = (i - 150) * gainStep;
                // Locale.US keeps the decimal separator a point on every device; for i = 110 this
                // yields (110 - 150) * 0.5 = "-20.0".
                mVolGains[i] = String.format(Locale.US, "%.1f", gain);
            }
        }

        if (mPreAMPGains == null) {
            final int gainCount = 19;

            mPreAMPGains = new String[gainCount];

            for (int i = 0; i <= 18; i++) {
                // Index 0 is special-cased to 0; otherwise i = 2 gives 6 + 6 = 12, and the values
                // step by 3 up to 60 at i = 18.
                int gain = (i == 0 ? 0 : 6 + i * 3);
                mPreAMPGains[i] = String.format(Locale.US, "%d", gain);
            }
        }

        // Adapters survive view recreation, but the wheels are new views each time, so the adapter
        // and listeners are attached to them on every call.
        if (mLeftVolGainAdapter == null) {
            mLeftVolGainAdapter = new GainWheelAdapter(activity);
            mLeftVolGainAdapter.setGains(mVolGains);
        }
        if (mLeftVolGainWheel != null) {
            mLeftVolGainWheel.setViewAdapter(mLeftVolGainAdapter);
            // The scrolling listener sends the final value to the recorder, and the changing
            // listener mirrors a wheel's position onto its partner while the link is on.
            mLeftVolGainWheel.addScrollingListener(this);
            mLeftVolGainWheel.addChangingListener(this);
        }

        if (mRightVolGainAdapter == null) {
            mRightVolGainAdapter = new GainWheelAdapter(activity);
            mRightVolGainAdapter.setGains(mVolGains);
        }
        if (mRightVolGainWheel != null) {
            mRightVolGainWheel.setViewAdapter(mRightVolGainAdapter);
            mRightVolGainWheel.addScrollingListener(this);
            mRightVolGainWheel.addChangingListener(this);
        }

        if (mLeftPreAMPGainAdapter == null) {
            mLeftPreAMPGainAdapter = new GainWheelAdapter(activity);
            mLeftPreAMPGainAdapter.setGains(mPreAMPGains);
        }
        if (mLeftPreAMPGainWheel != null) {
            mLeftPreAMPGainWheel.setViewAdapter(mLeftPreAMPGainAdapter);
            mLeftPreAMPGainWheel.addScrollingListener(this);
            mLeftPreAMPGainWheel.addChangingListener(this);
        }

        if (mRightPreAMPGainAdapter == null) {
            mRightPreAMPGainAdapter = new GainWheelAdapter(activity);
            mRightPreAMPGainAdapter.setGains(mPreAMPGains);
        }
        if (mRightPreAMPGainWheel != null) {
            mRightPreAMPGainWheel.setViewAdapter(mRightPreAMPGainAdapter);
            mRightPreAMPGainWheel.addScrollingListener(this);
            mRightPreAMPGainWheel.addChangingListener(this);
        }

        // Makes the volume page the one shown first; its updateView call does nothing yet because
        // the fragment is not resumed, so onResume fills the wheels.
        selectVolGain();

        // Attaches the observers to whatever recorder is current now; later recorder switches are
        // handled in onChangeTabIndex.
        addRecorderObserver();
    }

    /**
     * @brief called when the app's Activity has been resumed and app has 
     *        restored Fragment's View hierarchy
     * 
     * @return void
     */
    @Override
    public void onResume() {
        super.onResume();
        
        LogHelper.d(TAG, "onResume", "GainSettingsFragment is resumed");

        // updateView returns early until isResumed is true, so this is the first point at which
        // the wheels receive the recorder's values.
        updateView();
        checkRecordInput();
    }

    /**
     * @brief called when the fragment is no longer in use
     * 
     * @return void
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        LogHelper.d(TAG, "onDestroy", "GainSettingsFragment is destroyed");

        // Stops the wheels from calling back into this fragment once it has been destroyed.
        if (mLeftVolGainWheel != null)
            mLeftVolGainWheel.removeScrollingListener(this);

        if (mRightVolGainWheel != null)
            mRightVolGainWheel.removeScrollingListener(this);

        if (mLeftPreAMPGainWheel != null)
            mLeftPreAMPGainWheel.removeScrollingListener(this);

        if (mRightPreAMPGainWheel != null)
            mRightPreAMPGainWheel.removeScrollingListener(this);

        if (mRecorderManager != null)
            mRecorderManager.removeRecorderManagerListener(this);

        // Detaches from the recorder the observers were last attached to.
        removeRecorderObserver();
    }

    @Override
    public void onChangeSelectedRecorders(Recorder[] recorders) {
    }

    @Override
    public void onChangeTabIndex(int prevTabIndex, Recorder prevRecorder,
            int currentTabIndex, Recorder currentRecorder) {
        // Pending requests belong to the previous recorder, so they are dropped before the new
        // recorder's values are shown.
        mRequestedGainInfo.clear();
        removeRecorderObserver(prevRecorder);
        // With no current recorder the observers stay detached and the controls keep their last
        // state.
        if (currentRecorder != null) {
            addRecorderObserver(currentRecorder);
            updateViewOnUiThread();
            checkRecordInput();
        }
    }

    @Override
    public void onChangeCurrentRecorders(Recorder[] recorders) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.vol_gain_button:
            selectVolGain();
            break;
        case R.id.preamp_gain_button:
            selectPreAMPGain();
            break;
        case R.id.vol_gain_link_button:
            toggleVolGainLink();
            break;
        case R.id.preamp_gain_link_button:
            togglePreAMPGainLink();
            break;
        default:
            break;
        }
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        if (wheel != null) {
            // The value is sent only when scrolling finishes, so a single request goes out per
            // gesture rather than one per item passed.
            int index = wheel.getCurrentItem();

            switch (wheel.getId()) {
            case R.id.left_vol_gain_wheel:
                changeVolGainL(index);
                break;
            case R.id.right_vol_gain_wheel:
                changeVolGainR(index);
                break;
            case R.id.left_preamp_gain_wheel:
                changePreAMPGainL(index);
                break;
            case R.id.right_preamp_gain_wheel:
                changePreAMPGainR(index);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        if (wheel != null) {
            // The wheel's current item is read instead of newValue, and the partner wheel is moved
            // to it only if the link button for that page is active.
            int index = wheel.getCurrentItem();

            switch (wheel.getId()) {
            case R.id.left_vol_gain_wheel:
            case R.id.right_vol_gain_wheel:
                linkVolGain(index);
                break;
            case R.id.left_preamp_gain_wheel:
            case R.id.right_preamp_gain_wheel:
                linkPreAMPGain(index);
                break;
            default:
                break;
            }
        }
    }

    private void selectVolGain() {
        // Acts only when the volume page is not already active, so a repeated tap does not clear
        // pending requests or redraw the page.
        if (!mVolGainButton.isActivated()) {
            mRequestedGainInfo.clear();
            if (mVolGainButton != null)
                mVolGainButton.setActivated(true);
            if (mPreAMPGainButton != null)
                mPreAMPGainButton.setActivated(false);
            if (mVolGainLayout != null)
                mVolGainLayout.setVisibility(View.VISIBLE);
            if (mPreAMPGainLayout != null)
                mPreAMPGainLayout.setVisibility(View.GONE);
            // Refreshes the volume controls, which updateView skips while the pre-amp page is
            // active.
            updateView();
        }
    }

    private void selectPreAMPGain() {
        // Mirror of selectVolGain for the pre-amp page: it shows the pre-amp layout, hides the
        // volume layout and clears pending requests.
        if (!mPreAMPGainButton.isActivated()) {
            mRequestedGainInfo.clear();
            if (mPreAMPGainButton != null)
                mPreAMPGainButton.setActivated(true);
            if (mVolGainButton != null)
                mVolGainButton.setActivated(false);
            if (mPreAMPGainLayout != null)
                mPreAMPGainLayout.setVisibility(View.VISIBLE);
            if (mVolGainLayout != null)
                mVolGainLayout.setVisibility(View.GONE);
            updateView();
        }
    }

    // Method to notify changes in UI thread
    private void updateViewOnUiThread() {
        // getActivity returns null once the fragment is detached, in which case the update is
        // dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    private void updateView() {
        Recorder recorder = null;
        GainInfo gainInfo = null;
        // Only the page whose button is activated is updated; the hidden page is refreshed when
        // selectVolGain or selectPreAMPGain shows it.
        if (isResumed()) {
            if (mVolGainButton.isActivated()) {
                recorder = getCurrentRecorder();

                if (recorder != null && recorder.getGainInfo() != null) {
                    // Fallback index used for a channel the gain info leaves out; index 110 shows
                    // "-20.0" on the volume wheel.
                    int volGainL = 110;
                    int volGainR = 110;
                    boolean volGainLink = false;

                    gainInfo = recorder.getGainInfo();
                    if (gainInfo.getVolGainL() != null)
                        volGainL = gainInfo.getVolGainL().getValue().intValue();

                    if (gainInfo.getVolGainR() != null)
                        volGainR = gainInfo.getVolGainR().getValue().intValue();

                    if (gainInfo.getVolGainLink() != null)
                        volGainLink = gainInfo.getVolGainLink();

                    // A wheel the user is still scrolling is left alone, so an incoming update
                    // cannot pull it out from under the finger.
                    if (mLeftVolGainWheel != null
                            && !mLeftVolGainWheel.isScrollingPerformed()) {
                        // Accepts the recorder's value if no request is pending or it equals the
                        // request; for example after sending 120, a report of 118 is ignored and a
                        // report of 120 moves the wheel and clears the request.
                        if (mRequestedGainInfo.getVolGainL() == null
                                || mRequestedGainInfo.getVolGainL()
                                        .intValue() == volGainL) {
                            mLeftVolGainWheel.setCurrentItem(volGainL, false,
                                    false);
                            mRequestedGainInfo.setVolGainL(null);
                        }
                    }

                    if (mRightVolGainWheel != null
                            && !mRightVolGainWheel.isScrollingPerformed()) {
                        if (mRequestedGainInfo.getVolGainR() == null
                                || mRequestedGainInfo.getVolGainR()
                                        .intValue() == volGainR) {
                            mRightVolGainWheel.setCurrentItem(volGainR, false,
                                    false);
                            mRequestedGainInfo.setVolGainR(null);
                        }
                    }

                    // The link button follows the same rule, so a toggle stays as the user set it
                    // until the recorder reports the same state.
                    if (mVolGainLinkButton != null) {
                        if (mRequestedGainInfo.getVolGainLink() == null
                                || mRequestedGainInfo.getVolGainLink()
                                        .booleanValue() == volGainLink) {
                            mVolGainLinkButton.setActivated(volGainLink);
                            mRequestedGainInfo.setVolGainLink(null);
                        }
                    }
                }
            } else if (mPreAMPGainButton.isActivated()) {
                recorder = getCurrentRecorder();

                if (recorder != null && recorder.getGainInfo() != null) {
                    // Fallback index for a missing pre-amp channel; on the pre-amp wheel index 15
                    // shows 6 + 45 = "51".
                    int preAMPGainL = 15;
                    int preAMPGainR = 15;
                    boolean preAMPGainLink = false;

                    gainInfo = recorder.getGainInfo();
                    if (gainInfo.getPreAMPGainL() != null)
                        preAMPGainL = gainInfo.getPreAMPGainL().getValue().intValue();

                    if (gainInfo.getPreAMPGainR() != null)
                        preAMPGainR = gainInfo.getPreAMPGainR().getValue().intValue();

                    if (gainInfo.getPreAMPGainLink() != null)
                        preAMPGainLink = gainInfo.getPreAMPGainLink();

                    // Same pending-request check as the volume wheels, applied to the pre-amp
                    // wheels and link button.
                    if (mLeftPreAMPGainWheel != null
                            && !mLeftPreAMPGainWheel.isScrollingPerformed()) {
                        if (mRequestedGainInfo.getPreAMPGainL() == null
                                || mRequestedGainInfo.getPreAMPGainL()
                                        .intValue() == preAMPGainL) {
                            mLeftPreAMPGainWheel.setCurrentItem(preAMPGainL,
                                    false, false);
                            mRequestedGainInfo.setPreAMPGainL(null);
                        }
                    }

                    if (mRightPreAMPGainWheel != null
                            && !mRightPreAMPGainWheel.isScrollingPerformed()) {
                        if (mRequestedGainInfo.getPreAMPGainR() == null
                                || mRequestedGainInfo.getPreAMPGainR()
                                        .intValue() == preAMPGainR) {
                            mRightPreAMPGainWheel.setCurrentItem(preAMPGainR,
                                    false, false);
                            mRequestedGainInfo.setPreAMPGainR(null);
                        }
                    }

                    if (mPreAMPGainLinkButton != null) {
                        if (mRequestedGainInfo.getPreAMPGainLink() == null
                                || mRequestedGainInfo.getPreAMPGainLink()
                                        .booleanValue() == preAMPGainLink) {
                            mPreAMPGainLinkButton.setActivated(preAMPGainLink);
                            mRequestedGainInfo.setPreAMPGainLink(null);
                        }
                    }
                }
            }
        }
    }

    private void checkRecordInput() {
        // Returns quietly if there is no single current recorder, no settings info or no input,
        // leaving the controls as they are.
        Recorder recorder = getCurrentRecorder();
        if (recorder != null && recorder.getSettingsInfo() != null) {
            RecordInput input = recorder.getSettingsInfo().getInput();
            if (input != null) {
                final Activity activity = getActivity();
                if (activity != null) {
                    boolean volGainEnabled = true;
                    boolean preAMPGainEnabled = true;

                    // LINE and LINE2 keep volume gain but disable pre-amp gain, AES3 disables
                    // both, and every other input enables both.
                    if (input == RecordInput.LINE
                            || input == RecordInput.LINE2) {
                        volGainEnabled = true;
                        preAMPGainEnabled = false;
                    } else if (input == RecordInput.AES3) {
                        volGainEnabled = false;
                        preAMPGainEnabled = false;
                    } else {
                        volGainEnabled = true;
                        preAMPGainEnabled = true;
                    }

                    // Copied into final locals so the Runnable below can capture them.
                    final boolean flagVolGainEnabled = volGainEnabled;
                    final boolean flagPreAMPGainEnabled = preAMPGainEnabled;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEnabledControls(flagVolGainEnabled,
                                    flagPreAMPGainEnabled);
                        }
                    });
                }
            }
        }
    }

    private void setEnabledControls(boolean volGainEnabled,
            boolean preAMPGainEnabled) {
        // Work is done only if the layout or left adapter state differs from the request, so
        // repeated settings updates do not invalidate the wheels each time.
        if (mVolGainLayout != null
                && (mVolGainLayout.isEnabled() != volGainEnabled
                        || (mLeftVolGainAdapter != null
                                && mLeftVolGainAdapter.mEnabled != volGainEnabled))) {
            mVolGainLayout.setEnabled(volGainEnabled);
            if (mLeftVolGainWheel != null) {
                // The adapter flag is set before the wheel is invalidated, so item views built
                // afterwards through getItem carry the new enabled state.
                if (mLeftVolGainAdapter != null)
                    mLeftVolGainAdapter.setEnabled(volGainEnabled);
                mLeftVolGainWheel.setEnabled(volGainEnabled);
                mLeftVolGainWheel.invalidateItemsLayout(false);
            }
            if (mRightVolGainWheel != null) {
                if (mRightVolGainAdapter != null)
                    mRightVolGainAdapter.setEnabled(volGainEnabled);
                mRightVolGainWheel.setEnabled(volGainEnabled);
                mRightVolGainWheel.invalidateItemsLayout(false);
            }
            if (mVolGainLinkButton != null)
                mVolGainLinkButton.setEnabled(volGainEnabled);
        }

        // Same update as above for the pre-amp layout, wheels and link button.
        if (mPreAMPGainLayout != null
                && (mPreAMPGainLayout.isEnabled() != preAMPGainEnabled
                        || (mLeftPreAMPGainAdapter != null
                                && mLeftPreAMPGainAdapter.mEnabled != preAMPGainEnabled))) {
            mPreAMPGainLayout.setEnabled(preAMPGainEnabled);
            if (mLeftPreAMPGainWheel != null) {
                if (mLeftPreAMPGainAdapter != null)
                    mLeftPreAMPGainAdapter.setEnabled(preAMPGainEnabled);
                mLeftPreAMPGainWheel.setEnabled(preAMPGainEnabled);
                mLeftPreAMPGainWheel.invalidateItemsLayout(false);
            }
            if (mRightPreAMPGainWheel != null) {
                if (mRightPreAMPGainAdapter != null)
                    mRightPreAMPGainAdapter.setEnabled(preAMPGainEnabled);
                mRightPreAMPGainWheel.setEnabled(preAMPGainEnabled);
                mRightPreAMPGainWheel.invalidateItemsLayout(false);
            }
            if (mPreAMPGainLinkButton != null)
                mPreAMPGainLinkButton.setEnabled(preAMPGainEnabled);
        }
    }

    private void changeVolGainL(int index) {
        Recorder recorder = getCurrentRecorder();

        // The wheel index itself, not a dB value, is sent; indices outside 0 to 150 and the case
        // with no single current recorder send nothing.
        if (recorder != null && index >= 0 && index <= 150) {
            recorder.setVolumeGainL(Integer.valueOf(index), null);
            mRequestedGainInfo.setVolGainL(Integer.valueOf(index));
            // With the link on, both channels are sent the same index and both are recorded as
            // pending, so neither wheel snaps back while the recorder catches up.
            if (mVolGainLinkButton.isActivated()) {
                recorder.setVolumeGainR(Integer.valueOf(index), null);
                mRequestedGainInfo.setVolGainR(Integer.valueOf(index));
            }
        }
    }

    private void changeVolGainR(int index) {
        Recorder recorder = getCurrentRecorder();

        // Mirror of changeVolGainL with the right channel as the one the user moved.
        if (recorder != null && index >= 0 && index <= 150) {
            recorder.setVolumeGainR(Integer.valueOf(index), null);
            mRequestedGainInfo.setVolGainR(Integer.valueOf(index));
            if (mVolGainLinkButton.isActivated()) {
                recorder.setVolumeGainL(Integer.valueOf(index), null);
                mRequestedGainInfo.setVolGainL(Integer.valueOf(index));
            }
        }
    }

    private void toggleVolGainLink() {
        if (mVolGainLinkButton != null) {
            // The button flips immediately and the new state is recorded as pending, so updateView
            // keeps it until the recorder confirms it.
            boolean active = !mVolGainLinkButton.isActivated();

            mVolGainLinkButton.setActivated(active);

            Recorder recorder = getCurrentRecorder();
            // Without a current recorder the button still flips locally but nothing is sent and
            // nothing is recorded as pending.
            if (recorder != null) {
                recorder.setVolumeGainLink(Boolean.valueOf(active), null);
                mRequestedGainInfo.setVolGainLink(Boolean.valueOf(active));
            }
        }
    }

    private void linkVolGain(int index) {
        // Called from onChanged while a wheel moves, so with the link on both wheels show the same
        // index; values are sent to the recorder only when scrolling finishes.
        if (mVolGainLinkButton != null && mVolGainLinkButton.isActivated()) {
            if (mLeftVolGainWheel != null)
                mLeftVolGainWheel.setCurrentItem(index, false, false);
            if (mRightVolGainWheel != null)
                mRightVolGainWheel.setCurrentItem(index, false, false);
        }
    }

    private void changePreAMPGainL(int index) {
        Recorder recorder = getCurrentRecorder();

        // Pre-amp indices run from 0 to 18, matching the 19 labels in mPreAMPGains.
        if (recorder != null && index >= 0 && index <= 18) {
            recorder.setPreAMPGainL(Integer.valueOf(index), null);
            mRequestedGainInfo.setPreAMPGainL(Integer.valueOf(index));
            if (mPreAMPGainLinkButton.isActivated()) {
                recorder.setPreAMPGainR(Integer.valueOf(index), null);
                mRequestedGainInfo.setPreAMPGainR(Integer.valueOf(index));
            }
        }
    }

    private void changePreAMPGainR(int index) {
        Recorder recorder = getCurrentRecorder();

        // Mirror of changePreAMPGainL with the right channel as the one the user moved.
        if (recorder != null && index >= 0 && index <= 18) {
            recorder.setPreAMPGainR(Integer.valueOf(index), null);
            mRequestedGainInfo.setPreAMPGainR(Integer.valueOf(index));
            if (mPreAMPGainLinkButton.isActivated()) {
                recorder.setPreAMPGainL(Integer.valueOf(index), null);
                mRequestedGainInfo.setPreAMPGainL(Integer.valueOf(index));
            }
        }
    }

    private void togglePreAMPGainLink() {
        if (mPreAMPGainLinkButton != null) {
            // Same optimistic toggle as toggleVolGainLink, applied to the pre-amp link.
            boolean active = !mPreAMPGainLinkButton.isActivated();

            mPreAMPGainLinkButton.setActivated(active);

            Recorder recorder = getCurrentRecorder();
            if (recorder != null) {
                recorder.setPreAMPGainLink(Boolean.valueOf(active), null);
                mRequestedGainInfo.setPreAMPGainLink(Boolean.valueOf(active));
            }
        }
    }

    private void linkPreAMPGain(int index) {
        // Pre-amp counterpart of linkVolGain, driven by onChanged for either pre-amp wheel.
        if (mPreAMPGainLinkButton != null
                && mPreAMPGainLinkButton.isActivated()) {
            if (mLeftPreAMPGainWheel != null)
                mLeftPreAMPGainWheel.setCurrentItem(index, false, false);
            if (mRightPreAMPGainWheel != null)
                mRightPreAMPGainWheel.setCurrentItem(index, false, false);
        }
    }

    private Recorder getCurrentRecorder() {
        if (mRecorderManager != null) {
            Recorder[] recorders = mRecorderManager.getCurrentRecorders();

            // A recorder is returned only when exactly one is current; with zero or several, every
            // caller treats it as no recorder and does nothing.
            if (recorders != null && recorders.length == 1)
                return recorders[0];
        }

        return null;
    }

    private void addRecorderObserver() {
        Recorder recorder = getCurrentRecorder();
        addRecorderObserver(recorder);
    }

    private void addRecorderObserver(Recorder recorder) {
        if (recorder != null) {
            // When a different recorder is passed, the observers are first detached from the old
            // one so that only one recorder drives the view.
            if (mObservedRecorder != recorder)
                removeRecorderObserver(mObservedRecorder);
            recorder.addGainInfoObserver(mGainInfoObserver);
            recorder.addSettingsInfoObserver(mSettingsInfoObserver);
            mObservedRecorder = recorder;
        }
    }

    private void removeRecorderObserver() {
        // Clearing mObservedRecorder afterwards means a later addRecorderObserver has nothing left
        // to detach.
        removeRecorderObserver(mObservedRecorder);
        mObservedRecorder = null;
    }

    private void removeRecorderObserver(Recorder recorder) {
        if (recorder != null) {
            recorder.removeGainInfoObserver(mGainInfoObserver);
            recorder.removeSettingsInfoObserver(mSettingsInfoObserver);
        }
    }

    /**
     * Wheel adapter showing gain labels; items are drawn enabled or disabled.
     */
    class GainWheelAdapter extends AbstractWheelTextAdapter {
        /**
         * Label array shared with the other adapter of the same page; null gives an empty wheel.
         */
        private String[] mGains = null;
        /**
         * Read directly by setEnabledControls to tell whether the wheels still need updating.
         */
        private boolean mEnabled = true;

        protected GainWheelAdapter(Context context) {
            super(context);

            setItemResource(R.layout.gain_wheel_item);
            setItemTextResource(R.id.gain_view);
            setTextTypeface(TypefaceHelper.getInstance(context)
                    .getRobotoMTypeface());
        }

        public void setGains(String[] gains) {
            mGains = gains;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public int getItemsCount() {
            // Item count comes from the label array, so the volume wheels have 151 items and the
            // pre-amp wheels 19.
            return mGains != null ? mGains.length : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Out-of-range indices and a missing array give null text instead of throwing.
            if (mGains != null && index >= 0 && index < mGains.length)
                return mGains[index];

            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The base adapter builds or reuses the item view, and this override only applies the
            // current enabled flag so the item is drawn as enabled or disabled.
            View view = super.getItem(index, convertView, parent);

            if (view != null)
                view.setEnabled(mEnabled);

            return view;
        }
    }
}
