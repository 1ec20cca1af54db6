/*
 * Shows and edits the current recorder's recording format: bit-depth buttons for 16, 24 and 32-bit
 * PCM, a DSD button, two DSD rate buttons, and wheels for PCM sample rate and container format.
 * updateView reads the recorder's SettingsInfo and copies it onto the widgets, but only when any
 * pending request in the inherited mRequestedSettingsInfo matches what the recorder reports;
 * matching request fields are cleared as they are confirmed. Clicks and wheel scroll ends change
 * the widgets first, then setRecorderFormatInfo reads the widget state back, stores it as the
 * pending request and sends it with Recorder.setFormatInfo. Views are bound in onViewCreated and
 * adapters attached in onActivityCreated, and the sending path reads both.
 */
package com.pribenix.akrecordercontrol.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.AbstractWheel;
import com.pribenix.akrecordercontrol.widget.OnWheelScrollListener;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.akrecordercontrol.widget.adapters.AbstractWheelTextAdapter;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Acts as click listener for all six format buttons and as scroll listener for both wheels, so
 * every user change ends in setRecorderFormatInfo.
 */
public class FormatSettingsFragment extends BaseSettingsFragment implements View.OnClickListener, OnWheelScrollListener {

    /**
     * Title labels are only toggled between enabled and disabled, never activated.
     */
    private TextView mMasteringTitleView = null;
    private TextView mSamplerateTitleView = null;

    /**
     * The activated state of these four buttons is the bit-depth and mode selection that
     * setRecorderFormatInfo reads back; updateMastering activates at most one of them.
     */
    private Button m16bitButton = null;
    private Button m24bitButton = null;
    private Button m32bitButton = null;
    private Button mDSDButton = null;

    /**
     * DSD rate buttons, shown only in DSD mode; 28 pairs with 176400 Hz and 56 with 352800 Hz when
     * sending.
     */
    private Button mDSD28Button = null;
    private Button mDSD56Button = null;

    /**
     * Both wheels are shown only in PCM mode and hidden while DSD is selected.
     */
    private AbstractWheel mSamplerateWheel = null;
    private AbstractWheel mFormatWheel = null;

    /**
     * Created only when null, so a fragment instance keeps its adapters and their current sample
     * rate when its views are recreated and the adapters are attached to the new wheels.
     */
    private SamplerateWheelAdapter mSamplerateWheelAdapter = null;
    private FormatWheelAdapter mFormatWheelAdapter = null;

    /**
     * The delegate is stored before the fragment is attached, so the base class has it from the
     * first lifecycle call.
     */
    public static FormatSettingsFragment newInstance(final SettingsFragmentDelegate delegate) {
        FormatSettingsFragment fragment = new FormatSettingsFragment();
        fragment.setDelegate(delegate);
        return fragment;
    }

    @Override
    public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With attachToRoot true, inflate adds the layout to container and returns container
        // rather than the layout's own root.
        return inflater.inflate(R.layout.format_settings_layout, container, true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any lookup returns null if the layout lacks that id; the setup below skips missing
        // views.
        mMasteringTitleView = (TextView) view.findViewById(R.id.mastering_title_view);
        mSamplerateTitleView = (TextView) view.findViewById(R.id.samplerate_title_view);

        m16bitButton = (Button) view.findViewById(R.id.pcm_16bit_button);
        m24bitButton = (Button) view.findViewById(R.id.pcm_24bit_button);
        m32bitButton = (Button) view.findViewById(R.id.pcm_32bit_button);
        mDSDButton = (Button) view.findViewById(R.id.dsd_button);

        mDSD28Button = (Button) view.findViewById(R.id.dsd_28);
        mDSD56Button = (Button) view.findViewById(R.id.dsd_56);

        mSamplerateWheel = (AbstractWheel) view.findViewById(R.id.samplerate_wheel);
        mFormatWheel = (AbstractWheel) view.findViewById(R.id.format_wheel);

        // One typeface instance is fetched once and shared by all six buttons.
        final Typeface robotoMTypeface = TypefaceHelper.getInstance(getActivity()).getRobotoMTypeface();

        if (m16bitButton != null) {
            m16bitButton.setOnClickListener(this);
            m16bitButton.setTypeface(robotoMTypeface);
        }
        if (m24bitButton != null) {
            m24bitButton.setOnClickListener(this);
            m24bitButton.setTypeface(robotoMTypeface);
        }
        if (m32bitButton != null) {
            m32bitButton.setOnClickListener(this);
            m32bitButton.setTypeface(robotoMTypeface);
        }
        if (mDSDButton != null) {
            mDSDButton.setOnClickListener(this);
            mDSDButton.setTypeface(robotoMTypeface);
        }

        if (mDSD28Button != null) {
            mDSD28Button.setOnClickListener(this);
            mDSD28Button.setTypeface(robotoMTypeface);
        }
        if (mDSD56Button != null) {
            mDSD56Button.setOnClickListener(this);
            mDSD56Button.setTypeface(robotoMTypeface);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapters are built here because they need the activity as their context.
        final Activity activity = getActivity();

        if (mSamplerateWheelAdapter == null) {
            mSamplerateWheelAdapter = new SamplerateWheelAdapter(activity);
        }
        if (mSamplerateWheel != null) {
            mSamplerateWheel.setViewAdapter(mSamplerateWheelAdapter);
            // Registering this fragment makes onScrollingFinished push the new selection to the
            // recorder whenever the user stops the wheel.
            mSamplerateWheel.addScrollingListener(this);
        }

        if (mFormatWheelAdapter == null) {
            mFormatWheelAdapter = new FormatWheelAdapter(activity);
        }
        if (mFormatWheel != null) {
            mFormatWheel.setViewAdapter(mFormatWheelAdapter);
            mFormatWheel.addScrollingListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        // The base class sees every click before the format buttons are routed below.
        super.onClick(view);

        // Bit-depth and DSD buttons change the whole mode; the two rate buttons only change the
        // DSD rate.
        switch (view.getId()) {
            case R.id.pcm_16bit_button:
            case R.id.pcm_24bit_button:
            case R.id.pcm_32bit_button:
            case R.id.dsd_button:
                changedMastering(view.getId());
                break;
            case R.id.dsd_28:
            case R.id.dsd_56:
                changedDSDFreq(view.getId());
                break;
        }
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {

    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        // Only the sample-rate wheel keeps its value in the adapter; the format wheel position is
        // read directly when sending.
        if (wheel.getId() == R.id.samplerate_wheel) {
            if (mSamplerateWheelAdapter != null) {
                // For example, item 3 of the full list gives 96000, which setCurrentSamplerate
                // stores with its index; an out-of-range item gives 0 and triggers the adapter's
                // fallback rate.
                final int samplerate = mSamplerateWheelAdapter.getSamplerate(wheel.getCurrentItem());
                mSamplerateWheelAdapter.setCurrentSamplerate(samplerate);
            }
        }

        // Runs for the end of a scroll on either wheel.
        setRecorderFormatInfo();
    }

    @Override
    protected void updateView() {
        // Skipped unless resumed, so views are bound and the mastering state is reconciled before
        // the sample rate.
        if (isResumed()) {

            // updateMatering clears the format and bit-depth requests once they are confirmed, so
            // updateSamplerate then only blocks on a still-unmatched request.
            updateMatering();
            updateSamplerate();

            boolean enabled = false;

            final Recorder recorder = getCurrentRecorder();
            if (recorder != null) {
                enabled = recorder.isEnabledFormatSettings();
            }

            // Controls are usable only while not recording and when the recorder allows format
            // settings; with no recorder they stay disabled.
            setEnabled(!isRecording() && enabled);
        }
    }

    @Override
    protected void onChangedRecorderState(Recorder recorder, boolean isRecording) {
        // Same enabling rule as updateView, applied when the base class reports a recorder or
        // recording-state change.
        setEnabled(!isRecording && recorder != null && recorder.isEnabledFormatSettings());
    }

    /**
     * Applies one enabled flag to labels, buttons and both wheels; the wheels' adapters also store
     * the flag so item views built by getItem carry it.
     */
    private void setEnabled(final boolean enabled) {
        if (mMasteringTitleView != null) {
            mMasteringTitleView.setEnabled(enabled);
        }
        if (mSamplerateTitleView != null) {
            mSamplerateTitleView.setEnabled(enabled);
        }

        if (m16bitButton != null) {
            m16bitButton.setEnabled(enabled);
        }
        if (m24bitButton != null) {
            m24bitButton.setEnabled(enabled);
        }
        if (m32bitButton != null) {
            m32bitButton.setEnabled(enabled);
        }
        if (mDSDButton != null) {
            mDSDButton.setEnabled(enabled);
        }

        if (mDSD28Button != null) {
            mDSD28Button.setEnabled(enabled);
        }
        if (mDSD56Button != null) {
            mDSD56Button.setEnabled(enabled);
        }

        if (mSamplerateWheel != null) {
            if (mSamplerateWheelAdapter != null) {
                mSamplerateWheelAdapter.setEnabled(enabled);
            }
            mSamplerateWheel.setEnabled(enabled);
            // The wheel lays out its items again so they go back through getItem and pick up the
            // new flag.
            mSamplerateWheel.invalidateItemsLayout(false);
        }

        if (mFormatWheel != null) {
            if (mFormatWheelAdapter != null) {
                mFormatWheelAdapter.setEnabled(enabled);
            }
            mFormatWheel.setEnabled(enabled);
            mFormatWheel.invalidateItemsLayout(false);
        }
    }

    /**
     * Copies the recorder's format and bit depth onto the mastering buttons unless a pending
     * request disagrees. Each pending field equal to the recorder's value is cleared as confirmed;
     * any unequal one keeps the user's choice on screen. For example, after tapping 24-bit the
     * request holds 24; while the recorder still reports 16 the buttons keep showing 24, and the
     * first report of 24 clears the request and redraws.
     */
    private void updateMatering() {
        final Recorder recorder = getCurrentRecorder();
        if (recorder != null && recorder.getSettingsInfo() != null) {

            final SettingsInfo settingsInfo = recorder.getSettingsInfo();

            final RecordFormat format = settingsInfo.getFormat();
            final UnsignedIntegerTwoBytes bitdepth = settingsInfo.getBitdepth();

            if (format != null && bitdepth != null) {
                // UnsignedIntegerTwoBytes is unwrapped to an int for comparison with the request
                // and the button depths.
                final int nBitdepth = bitdepth.getValue().intValue();
                boolean result = true;

                if (mRequestedSettingsInfo.getFormat() != null) {
                    if (mRequestedSettingsInfo.getFormat() == format) {
                        mRequestedSettingsInfo.setFormat(null);
                    } else {
                        result = false;
                    }
                }

                if (mRequestedSettingsInfo.getBitdepth() != null) {
                    if (mRequestedSettingsInfo.getBitdepth().getValue().intValue() == nBitdepth) {
                        mRequestedSettingsInfo.setBitdepth(null);
                    } else {
                        result = false;
                    }
                }

                if (result) {
                    updateMastering(format, nBitdepth);
                }
            }
        }
    }

    /**
     * A DSD format wins over any bit depth, so only the DSD button is activated; for PCM only the
     * button matching the depth is activated. For example, WAV with 24 activates only the 24-bit
     * button, while a PCM depth of 20 activates none.
     */
    private void updateMastering(final RecordFormat format, final int bitdepth) {
        if (m16bitButton != null) {
            boolean activated = (format != RecordFormat.DSD && bitdepth == 16);
            m16bitButton.setActivated(activated);
        }
        if (m24bitButton != null) {
            boolean activated = (format != RecordFormat.DSD && bitdepth == 24);
            m24bitButton.setActivated(activated);
        }
        if (m32bitButton != null) {
            boolean activated = (format != RecordFormat.DSD && bitdepth == 32);
            m32bitButton.setActivated(activated);
        }
        if (mDSDButton != null) {
            boolean activated = (format == RecordFormat.DSD);
            mDSDButton.setActivated(activated);
        }
    }

    /**
     * Picks the recorder's sample rate from the field that belongs to the current mode, then
     * reconciles pending requests before updating the rate widgets. Each requested rate is cleared
     * when it equals the recorder's same field, but a mismatch blocks the update only if that
     * field is the one in use; for example, with WAV at 24 bits a stale samplerate32 request is
     * kept but does not block the wheel.
     */
    private void updateSamplerate() {

        final Recorder recorder = getCurrentRecorder();
        if (recorder != null && recorder.getSettingsInfo() != null) {

            final SettingsInfo settingsInfo = recorder.getSettingsInfo();

            final RecordFormat format = settingsInfo.getFormat();
            final UnsignedIntegerTwoBytes bitdepth = settingsInfo.getBitdepth();

            if (format != null && bitdepth != null) {

                final int nBitdepth = bitdepth.getValue().intValue();
                UnsignedIntegerFourBytes samplerate = null;

                // Three separate rate fields exist: one for DSD, one for 32-bit PCM and one for
                // other PCM depths.
                if (format == RecordFormat.DSD) {
                    samplerate = settingsInfo.getSamplerateDSD();
                } else if (nBitdepth == 32) {
                    samplerate = settingsInfo.getSamplerate32();
                } else {
                    samplerate = settingsInfo.getSamplerate();
                }

                if (samplerate != null) {
                    final int nSamplerate = samplerate.getValue().intValue();

                    boolean result = true;

                    if (mRequestedSettingsInfo.getFormat() != null) {
                        if (mRequestedSettingsInfo.getFormat() == format) {
                            mRequestedSettingsInfo.setFormat(null);
                        } else {
                            result = false;
                        }
                    }

                    if (mRequestedSettingsInfo.getBitdepth() != null) {
                        if (mRequestedSettingsInfo.getBitdepth().getValue().intValue() == nBitdepth) {
                            mRequestedSettingsInfo.setBitdepth(null);
                        } else {
                            result = false;
                        }
                    }

                    // Each comparison is against the recorder's own value of the same field, not
                    // against the rate chosen above.
                    if (mRequestedSettingsInfo.getSamplerate() != null && settingsInfo.getSamplerate() != null) {
                        if (mRequestedSettingsInfo.getSamplerate().getValue().intValue() == settingsInfo.getSamplerate().getValue().intValue()) {
                            mRequestedSettingsInfo.setSamplerate(null);
                        } else if (format != RecordFormat.DSD && nBitdepth != 32) {
                            result = false;
                        }
                    }

                    if (mRequestedSettingsInfo.getSamplerate32() != null && settingsInfo.getSamplerate32() != null) {
                        if (mRequestedSettingsInfo.getSamplerate32().getValue().intValue() == settingsInfo.getSamplerate32().getValue().intValue()) {
                            mRequestedSettingsInfo.setSamplerate32(null);
                        } else if (format != RecordFormat.DSD && nBitdepth == 32) {
                            result = false;
                        }
                    }

                    if (mRequestedSettingsInfo.getSamplerateDSD() != null && settingsInfo.getSamplerateDSD() != null) {
                        if (mRequestedSettingsInfo.getSamplerateDSD().getValue().intValue() == settingsInfo.getSamplerateDSD().getValue().intValue()) {
                            mRequestedSettingsInfo.setSamplerateDSD(null);
                        } else if (format == RecordFormat.DSD) {
                            result = false;
                        }
                    }

                    if (result) {
                        updateSamplerate(format, nBitdepth, nSamplerate);
                    }
                }
            }
        }
    }
    /**
     * Moves the rate widgets to the given state and switches which set is visible. In DSD mode a
     * rate other than 176400 or 352800 is replaced from the bit depth, 28 giving 176400 and 56
     * giving 352800, before the matching rate button is activated.
     */
    private void updateSamplerate(final RecordFormat format, final int bitdepth, int samplerate) {

        if (format == RecordFormat.DSD) {
            if (samplerate != 176400 && samplerate != 352800) {
                if (bitdepth == 28) {
                    samplerate = 176400;
                } else if (bitdepth == 56) {
                    samplerate = 352800;
                }
            }
            if (mDSD28Button != null) {
                mDSD28Button.setActivated(samplerate == 176400);
            }
            if (mDSD56Button != null) {
                mDSD56Button.setActivated(samplerate == 352800);
            }

            mDSD28Button.setVisibility(View.VISIBLE);
            mDSD56Button.setVisibility(View.VISIBLE);

            mSamplerateWheel.setVisibility(View.GONE);
            mFormatWheel.setVisibility(View.GONE);

        } else {
            // A wheel the user is currently dragging is left alone, so a recorder update does not
            // move it mid-scroll.
            if (mSamplerateWheel != null && mSamplerateWheelAdapter != null && !mSamplerateWheel.isScrollingPerformed()) {
                // Switching the list first lets setCurrentSamplerate look the rate up in the right
                // list; a rate missing from it falls back to the adapter's default.
                mSamplerateWheelAdapter.setBitdepth(bitdepth == 32);
                mSamplerateWheelAdapter.setCurrentSamplerate(samplerate);
                mSamplerateWheel.setCurrentItem(mSamplerateWheelAdapter.getCurrentSamplerateIndex(), false, false);
                mSamplerateWheel.invalidateItemsLayout(true);
            }

            if (mFormatWheel != null && mFormatWheelAdapter != null && !mFormatWheel.isScrollingPerformed()) {
                // indexOf returns -1 for a format not listed in the wheel.
                final int formatIndex = mFormatWheelAdapter.indexOf(format);
                mFormatWheel.setCurrentItem(formatIndex, false, false);
            }

            mSamplerateWheel.setVisibility(View.VISIBLE);
            mFormatWheel.setVisibility(View.VISIBLE);

            mDSD28Button.setVisibility(View.GONE);
            mDSD56Button.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a full target from the tapped button and shows it before sending. The rate comes from
     * the pending request for the new mode's field, else from the recorder's same field. For DSD
     * the bit depth is derived from the rate: 176400 gives 28, 352800 gives 56, 705600 gives 112,
     * anything else 0. For example, tapping 32-bit with no pending samplerate32 and a recorder
     * reporting 384000 yields 32 bits at 384000.
     */
    private void changedMastering(final int selectedButtonID) {

        final Recorder recorder = getCurrentRecorder();
        if (recorder != null && recorder.getSettingsInfo() != null) {
            int nBitdepth = 0;
            int nSamplerate = 0;
            // PCM modes start as WAV; the format wheel is moved to this format by updateSamplerate
            // and then read again when sending.
            RecordFormat format = RecordFormat.WAV;

            if (selectedButtonID == R.id.dsd_button) {

                format = RecordFormat.DSD;

                if (mRequestedSettingsInfo.getSamplerateDSD() != null) {
                    nSamplerate = mRequestedSettingsInfo.getSamplerateDSD().getValue().intValue();
                } else if (recorder.getSettingsInfo().getSamplerateDSD() != null) {
                    nSamplerate = recorder.getSettingsInfo().getSamplerateDSD().getValue().intValue();
                }

                if (nSamplerate == 176400) {
                    nBitdepth = 28;
                } else if (nSamplerate == 352800) {
                    nBitdepth = 56;
                } else if (nSamplerate == 705600) {
                    nBitdepth = 112;
                }

            } else {
                if (selectedButtonID == R.id.pcm_16bit_button) {
                    nBitdepth = 16;
                } else if (selectedButtonID == R.id.pcm_24bit_button) {
                    nBitdepth = 24;
                } else if (selectedButtonID == R.id.pcm_32bit_button) {
                    nBitdepth = 32;
                }

                if (nBitdepth > 0) {
                    if (nBitdepth == 32) {
                        if (mRequestedSettingsInfo.getSamplerate32() != null) {
                            nSamplerate = mRequestedSettingsInfo.getSamplerate32().getValue().intValue();
                        } else if (recorder.getSettingsInfo().getSamplerate32() != null) {
                            nSamplerate = recorder.getSettingsInfo().getSamplerate32().getValue().intValue();
                        }
                    } else {
                        if (mRequestedSettingsInfo.getSamplerate() != null) {
                            nSamplerate = mRequestedSettingsInfo.getSamplerate().getValue().intValue();
                        } else if (recorder.getSettingsInfo().getSamplerate() != null) {
                            nSamplerate = recorder.getSettingsInfo().getSamplerate().getValue().intValue();
                        }
                    }
                }
            }

            // A zero depth or rate, such as a DSD rate outside the three known values, leaves the
            // screen and the recorder unchanged.
            if (format != null && nBitdepth > 0 && nSamplerate > 0) {
                updateMastering(format, nBitdepth);
                // The widgets must reflect the new mode before setRecorderFormatInfo, which reads
                // them rather than the local values.
                updateSamplerate(format, nBitdepth, nSamplerate);

                setRecorderFormatInfo();
            }
        }
    }

    /**
     * Acts like a radio group: only the tapped rate button ends up activated, then the selection
     * is sent.
     */
    private void changedDSDFreq(final int selectedButtonID) {
        if (mDSD28Button != null) {
            mDSD28Button.setActivated(mDSD28Button.getId() == selectedButtonID);
        }
        if (mDSD56Button != null) {
            mDSD56Button.setActivated(mDSD56Button.getId() == selectedButtonID);
        }

        setRecorderFormatInfo();
    }

    /**
     * Reads the selection back from the widgets, DSD button first, and sends it only when format,
     * depth and rate are all known. For example, with 32-bit active, the rate wheel at 384000 and
     * WAV on the format wheel, the request becomes WAV, 32 and samplerate32 384000, and
     * setFormatInfo(WAV, 32, 384000, null) is called.
     */
    private void setRecorderFormatInfo() {
        final Recorder recorder = getCurrentRecorder();
        if (recorder != null) {

            int nBitdepth = 0;
            int nSamplerate = 0;
            RecordFormat format = null;

            if (mDSDButton.isActivated()) {
                format = RecordFormat.DSD;
                if (mDSD28Button.isActivated()) {
                    nBitdepth = 28;
                    nSamplerate = 176400;
                } else if (mDSD56Button.isActivated()) {
                    nBitdepth = 56;
                    nSamplerate = 352800;
                }
            } else {
                format = mFormatWheelAdapter.getFormat(mFormatWheel.getCurrentItem());
                // The rate comes from the adapter's stored value, which onScrollingFinished and
                // updateSamplerate keep in step with the wheel.
                nSamplerate = mSamplerateWheelAdapter.getCurrentSamplerate();
                if (m16bitButton.isActivated()) {
                    nBitdepth = 16;
                } else if (m24bitButton.isActivated()) {
                    nBitdepth = 24;
                } else if (m32bitButton.isActivated()) {
                    nBitdepth = 32;
                }
            }

            // With no depth or rate button activated, or no format at the wheel position, nothing
            // is recorded or sent.
            if (format != null && nBitdepth > 0 && nSamplerate > 0) {
                // These pending values are what updateMatering and updateSamplerate later wait to
                // see confirmed by the recorder.
                mRequestedSettingsInfo.setFormat(format);
                mRequestedSettingsInfo.setBitdepth(new UnsignedIntegerTwoBytes(nBitdepth));

                // Only the rate field for the chosen mode is overwritten; pending values in the
                // other two fields stay as they were.
                if (format == RecordFormat.DSD) {
                    mRequestedSettingsInfo.setSamplerateDSD(new UnsignedIntegerFourBytes(nSamplerate));
                } else if (nBitdepth == 32) {
                    mRequestedSettingsInfo.setSamplerate32(new UnsignedIntegerFourBytes(nSamplerate));
                } else {
                    mRequestedSettingsInfo.setSamplerate(new UnsignedIntegerFourBytes(nSamplerate));
                }

                recorder.setFormatInfo(format, nBitdepth, nSamplerate, null);
            }

        }
    }

    /**
     * Feeds the sample-rate wheel from one of two lists, the full list for 16 and 24-bit and a
     * short list for 32-bit, and remembers the chosen rate with its index in the active list.
     */
    private class SamplerateWheelAdapter extends AbstractWheelTextAdapter {

        private final int[] mSamplerates   = {44100, 48000, 88200, 96000, 176400, 192000, 352800, 384000};
        private final int[] mSamplerates32 = {352800, 384000};

        /**
         * Always points to one of the two arrays above; setCurrentSamplerate compares it by
         * identity to choose the fallback rate.
         */
        private int[] mCurrentSamplerates = null;

        /**
         * Starts at 0, so the constructor's setBitdepth(false) falls back to 96000 at index 3.
         */
        private int mCurrentSamplerate = 0;
        private int mCurrentSamplerateIndex = 0;

        private boolean mEnabled = true;

        protected SamplerateWheelAdapter(final Context context) {
            super(context);

            setItemResource(R.layout.format_settings_wheel_item);
            setItemTextResource(R.id.text_view);

            final TypefaceHelper typefaceHelper = TypefaceHelper.getInstance(context);
            setTextTypeface(typefaceHelper.getRobotoMTypeface());

            setBitdepth(false);
        }

        /**
         * Re-selects the current rate within the new list. For example, 96000 is not in the 32-bit
         * list and becomes 352800 at index 0; switching back keeps 352800 at index 6 of the full
         * list.
         */
        public void setBitdepth(final boolean b32bit) {
            if (b32bit) {
                mCurrentSamplerates = mSamplerates32;
            } else {
                mCurrentSamplerates = mSamplerates;
            }
            setCurrentSamplerate(mCurrentSamplerate);
        }

        /**
         * A rate not in the active list is replaced by 96000 for the full list or 352800 for the
         * 32-bit list, both of which are always present, so the index never ends up -1.
         */
        public void setCurrentSamplerate(final int samplerate) {
            int index = indexOf(samplerate);

            if (index >= 0) {
                mCurrentSamplerate = samplerate;
                mCurrentSamplerateIndex = index;
            } else {
                if (mCurrentSamplerates == mSamplerates) {
                    mCurrentSamplerate = 96000;
                } else {
                    mCurrentSamplerate = 352800;
                }

                mCurrentSamplerateIndex = indexOf(mCurrentSamplerate);
            }
        }

        public int getCurrentSamplerate() {
            return mCurrentSamplerate;
        }

        public int getCurrentSamplerateIndex() {
            return mCurrentSamplerateIndex;
        }

        public void setEnabled(final boolean enabled) {
            mEnabled = enabled;
        }

        /**
         * Linear search over the active list only; -1 when absent.
         */
        private int indexOf(final int samplerate) {
            for (int i = 0; i < mCurrentSamplerates.length; i++) {
                if (mCurrentSamplerates[i] == samplerate) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns 0 for an index outside the active list, which setCurrentSamplerate then treats
         * as unknown.
         */
        private int getSamplerate(final int index) {
            if (index >= 0 && index < mCurrentSamplerates.length) {
                return mCurrentSamplerates[index];
            }
            return 0;
        }

        @Override
        public int getItemsCount() {
            return mCurrentSamplerates.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (index >= 0 && index < mCurrentSamplerates.length) {
                // Display text comes from Utils.getPCMSamplerateString, not from the raw number.
                return Utils.getPCMSamplerateString(mCurrentSamplerates[index]);
            }
            return null;
        }

        /**
         * Each item view built or reused by the base adapter gets the stored enabled flag, so
         * disabled wheels render disabled items.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            if (view != null) {
                view.setEnabled(mEnabled);
            }

            return view;
        }
    }

    /**
     * Supplies the format wheel; its list holds only WAV, so PCM selections always map to index 0.
     */
    private class FormatWheelAdapter extends AbstractWheelTextAdapter {
        private final RecordFormat[] mFormats = {
                RecordFormat.WAV,
        };

        private boolean mEnabled = true;

        protected FormatWheelAdapter(final Context context) {
            super(context);

            setItemResource(R.layout.format_settings_wheel_item);
            setItemTextResource(R.id.text_view);

            final TypefaceHelper typefaceHelper = TypefaceHelper.getInstance(context);
            setTextTypeface(typefaceHelper.getRobotoMTypeface());
        }

        public void setEnabled(final boolean enabled) {
            mEnabled = enabled;
        }

        /**
         * Returns -1 for null or for any format missing from the list, such as DSD.
         */
        public int indexOf(final RecordFormat format) {
            if (format != null) {
                for (int i = 0; i < mFormats.length; i++) {
                    if (mFormats[i] == format) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Out-of-range positions give null, which makes setRecorderFormatInfo send nothing.
         */
        public RecordFormat getFormat(final int index) {
            return index >= 0 && index < mFormats.length ? mFormats[index] : null;
        }

        @Override
        public int getItemsCount() {
            return mFormats.length;
        }

        @Override
        protected CharSequence getItemText(final int index) {
            if (index >= 0 && index < mFormats.length) {
                // The display name is looked up through Utils using the adapter's context.
                return Utils.getRecordFormatName(context, mFormats[index]);
            }
            return null;
        }

        @Override
        public View getItem(final int index, final View cachedView, final ViewGroup parent) {
            // As in the sample-rate adapter, the stored enabled flag is applied to every item
            // view.
            View view = super.getItem(index, cachedView, parent);

            if (view != null) {
                view.setEnabled(mEnabled);
            }

            return view;
        }
    }
}
