/*
 * Provides the common frame for the settings screens. It inflates a shared layout with an action
 * bar (a title and an optional on/off switch) and a content area that each subclass fills in
 * onCreateContentView. Once the activity exists, it registers as a RecorderManager listener and
 * observes the current recorder's settings and state. Settings changes lead to updateView and
 * state changes lead to onChangedRecorderState, and both run on the UI thread. Subclasses act only
 * when exactly one recorder is current, and they use mRequestedSettingsInfo to hold a value they
 * have sent that the recorder has not yet reported. Tapping the title asks the delegate to go
 * back.
 */
package com.pribenix.akrecordercontrol.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.widget.Switch;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 設定のベースFragment
 *
 */
public abstract class BaseSettingsFragment extends PreferenceFragment implements View.OnClickListener, RecorderManagerListener {

	// Debug
	protected String TAG = "";
	/**
	 * Both values are filled in by the constructor from the concrete subclass's name.
	 */
	protected String CLASS = "";
	
	// Recorder管理
	protected RecorderManager mRecorderManager;
	
	// Actionbar
	protected TextView mActionbarTitleView = null;
	/**
	 * This is the container that is shown or hidden; mActionbarSwitchView is the switch widget
	 * inside it.
	 */
	protected View mActionbarSwitch = null;
	protected Switch mActionbarSwitchView = null;
	
	// View
	protected ListView mListView = null;
	
	// フラグ
	protected boolean mShowActionbar = true;					// Actionbar表示
	/**
	 * This must be set before onViewCreated, which is why subclasses set it in their constructors.
	 */
	protected boolean mShowActionbarSwitch = false;				// Actionbar内のSwitch(ON/OFF)表示
	/**
	 * The title is kept so that a setTitle call made before the view exists is applied in
	 * onViewCreated.
	 */
	protected CharSequence mTitle = null;
	protected boolean mRecording = false;						// 録音中か
	
	// Delegate
	protected SettingsFragmentDelegate mDelegate = null;
	
	// Setting情報
	protected RequestedSettingsInfo mRequestedSettingsInfo = new RequestedSettingsInfo();	// 本体に設定を要求する際の設定値が書き込まれる
	
	// Observer
	protected Observer mSettingsObserver = new Observer() {		// 設定情報に変化があった時のObserver
		
		@Override
		public void update(Observable observable, Object data) {
			// The update is posted to the UI thread because the observer runs on whatever thread
			// notifies the recorder's observable.
			updateViewOnUiThread();
		}
	};
	protected Observer mStateInfoObserver = new Observer() {	// RecorderStateに変化があった時のObserver

		@Override
		public void update(Observable observable, Object data) {
			// checkRecorderState posts its work to the UI thread itself.
			checkRecorderState();
		}
	};
	
	/**
	 * SettingsFragmentDelegate
	 */
	public interface SettingsFragmentDelegate {
		
		/**
		 * strecture 追加
		 * @param fragment
		 */
		public void pushSettingsFragment(BaseSettingsFragment fragment);
		
		/**
		 * strecture を戻す（popBackStack）
		 */
		public void popBackSettingsFragment();
	}
	
	/**
	 * コンストラクタ
	 */
	public BaseSettingsFragment() {
		// getClass returns the concrete subclass, so each screen logs under its own name.
		CLASS = getClass().getSimpleName();
		TAG = LogHelper.makeLogTag(CLASS);
	}
    
	/**
	 * Titleの設定
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		
		// If the view does not exist yet, onViewCreated applies the stored title later.
		if (mActionbarTitleView != null) {
			mActionbarTitleView.setText(title);
		}
	}
    
    /**
     * Actionbar上のSwitchの表示/非表示
     * @param show true 表示
     */
    public void showActionbarSwitch(boolean show) {
    	mShowActionbarSwitch = show;
    	
    	// The stored flag also covers calls made before onViewCreated, which applies it when the
    	// view exists.
    	if (mActionbarSwitch != null) {
    		mActionbarSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    	}
    }
	
    /**
     * Delegateの設定
     * @param delegate
     */
    public void setDelegate(SettingsFragmentDelegate delegate) {
    	mDelegate = delegate;
    }
    
	/**
	 * コンテントViewの生成
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
	//////////////////
	//  Fragment
	//////////////////
	/**
	 * onCreateView
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View baseView = inflater.inflate(R.layout.base_settings_layout, container, false);
		
		if (baseView != null) {
			ViewGroup contentLayout = (ViewGroup) baseView.findViewById(R.id.content_layout);
			
			if (contentLayout != null) {
				// The subclass inflates its content straight into content_layout; its return value
				// is not used.
				onCreateContentView(inflater, contentLayout, savedInstanceState);
			}
		}
		
		return baseView;
	}

	/**
	 * onViewCreated
	 * @param view
	 * @param savedInstanceState
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Actionbar
		if (!mShowActionbar) {			
			View actionbarLayout = view.findViewById(R.id.actionbar_layout);
			
			if (actionbarLayout != null) {
				actionbarLayout.setVisibility(View.GONE);
			}
		}
		else {
			View actionbarTitleLayout = view.findViewById(R.id.actionbar_title_layout);
			
			if (actionbarTitleLayout != null) {
				// A click here reaches onClick, which asks the delegate to pop back.
				actionbarTitleLayout.setOnClickListener(this);	// 戻る用
			}
		}
		
		mActionbarTitleView = (TextView) view.findViewById(R.id.actionbar_title_view);
		
		if (mActionbarTitleView != null) {
			// A null or empty title leaves the text from the layout in place.
			if (mTitle != null && mTitle.length() > 0) {
				mActionbarTitleView.setText(mTitle);
			}
		}
		
		mActionbarSwitch = view.findViewById(R.id.actionbar_switch);
		
		if (mActionbarSwitch != null) {
			mActionbarSwitch.setVisibility(mShowActionbarSwitch ? View.VISIBLE : View.GONE);
			
			mActionbarSwitchView = (Switch) mActionbarSwitch.findViewById(R.id.switch_view);
			
			if (mActionbarSwitchView != null) {
				// The listener forwards changes to onActionbarSwitchChanged, which subclasses
				// override.
				mActionbarSwitchView.setOnSwitchChangeListener(mActionbarSwitchListener);
			}
		}
		
		// Listview
		mListView = (ListView) view.findViewById(android.R.id.list);
		
		if (mListView != null) {
			// This removes the default tap highlight; rows show their state through setActivated
			// in the adapter.
			mListView.setSelector(android.R.color.transparent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// RecorderManagerの取得
		mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();
		mRecorderManager.addRecorderManagerListener(this);
		
		addRecorderObserver();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Both the view and the enabled state are refreshed each time the screen comes back to the
		// foreground.
		updateView();
		checkRecorderState();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	

		// Observers are removed only here, so they stay attached while the screen is paused or
		// hidden.
		removeRecorderObserver();

		if (mRecorderManager != null) {
			mRecorderManager.removeRecorderManagerListener(this);
		}
	}
	
	//////////////////
	//  設定情報の更新
	//////////////////
	/**
	 * 表示の更新(メインスレッド）
	 */
	protected void updateViewOnUiThread() {
		Activity activity = getActivity();
		
		// getActivity is null when the fragment is detached, and in that case the refresh is
		// dropped.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateView();
				}
			});
		}
	}
	
	/**
	 * Viewの設定情報更新
	 */
	protected abstract void updateView();
	
	//////////////////
	//  Recorder状態変化時
	//////////////////
	/**
	 * RecorderState変化時の処理(メインスレッド）
	 */
	private void checkRecorderState() {
		Activity activity = getActivity();
		
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The current recorder and the recording flag are read when the posted task
					// runs, not when it is posted.
					onChangedRecorderState(getCurrentRecorder(), isRecording());
				}
			});
		}
	}

	/**
	 * RecorderState変化時の処理
	 * 画面の有効・無効化などを行う
	 * @param recorder
	 * @param recording true 録音中
	 */
	protected abstract void onChangedRecorderState(Recorder recorder, boolean recording);
	
	//////////////////
	//  Recorder
	//////////////////
	/**
	 * 録音中か
	 * @return true 録音中
	 */
	protected boolean isRecording() {
		// With no single current recorder or no state info, the state stays INITIALIZED, so the
		// method returns false. Any other state counts as recording.
		RecorderState recorderState = RecorderState.INITIALIZED;
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null && recorder.getRecorderStateInfo() != null) {
			recorderState = recorder.getRecorderStateInfo().getRecorderState();
		}
		
		return recorderState != RecorderState.INITIALIZED;
	}
	
	/**
	 * Current Recorder の取得
	 * @return 1つの場合のみRecorderを取得
	 */
	protected Recorder getCurrentRecorder() {
		if (mRecorderManager != null) {
			Recorder[] recorders = mRecorderManager.getCurrentRecorders();
			
			// Returns null for zero recorders as well as for two or more, so each screen works on
			// exactly one recorder or on none.
			if (recorders != null && recorders.length == 1) {
				return recorders[0];
			}
		}
		
		return null;
	}
	
	/**
	 * Current RecorderのObserve設定
	 */
	protected void addRecorderObserver() {
		Recorder recorder = getCurrentRecorder();
		
		addRecorderObserver(recorder);
	}
	
	/**
	 * RecorderのObserve設定
	 * @param recorder
	 */
	protected void addRecorderObserver(Recorder recorder) {
		if (recorder != null) {
			// 設定情報変化時
			recorder.addSettingsInfoObserver(mSettingsObserver);
			
			// state変化時
			recorder.addRecorderStateInfoObserver(mStateInfoObserver);
		}
	}
	
	/**
	 * RecorderのObserve解除
	 */
	protected void removeRecorderObserver() {
		if (mRecorderManager == null) {
			return;
		}
		// Detaches from every recorder the manager reports as selected.
		Recorder[] recorders = mRecorderManager.getSelectedRecorders();
		if (recorders != null) {
			for (Recorder recorder : recorders) {
				removeRecorderObserver(recorder);
			}
		}
	}
	
	/**
	 * RecorderのObserve解除
	 * @param recorder
	 */
	protected void removeRecorderObserver(Recorder recorder) {
		if (recorder != null) {
			// Listener
			recorder.removeSettingsInfoObserver(mSettingsObserver);
			
			// RecorderState
			recorder.removeRecorderStateInfoObserver(mStateInfoObserver);
		}
	}
	
	///////////////////////
	//  RecorderManagerListener 
	///////////////////////
	@Override
	public void onChangeSelectedRecorders(Recorder[] recorders) {
		
	}

	@Override
	public void onChangeCurrentRecorders(Recorder[] recorders) {
		// Pending requests belonged to the previous recorder, so they are dropped before
		// switching.
		mRequestedSettingsInfo.clear();
		
		// Remove
		removeRecorderObserver();

		// Add
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null) {
			addRecorderObserver(recorder);
		
			// The refresh runs only when a single recorder is current; with none, the controls
			// keep their last content.
			updateViewOnUiThread();
			checkRecorderState();
		}
	}

	@Override
	public void onChangeTabIndex(int prevIndex, Recorder prevRecorder, int currentIndex, Recorder currentRecorder) {
		
	}
	
	///////////////////////
	//  OnClickListener
	///////////////////////
	@Override
	public void onClick(View v) {
		// Only the action-bar title is handled; clicks on other views are ignored.
		switch (v.getId()) {
		
		case R.id.actionbar_title_layout:
			if (mDelegate != null) {
				mDelegate.popBackSettingsFragment();
			}
			break;
		}
	}
	
	///////////////////////
	//  ComponentListener
	///////////////////////
	/**
	 * Actionbar上のSwitchの変更
	 * @param switchView
	 * @param on true ON
	 */
	public void onActionbarSwitchChanged(com.pribenix.akrecordercontrol.widget.Switch switchView, boolean on) {
		
	}
	
	/**
	 * A field initializer is needed so the listener exists before onViewCreated registers it.
	 */
	private Switch.OnSwitchChangeListener mActionbarSwitchListener = new Switch.OnSwitchChangeListener() {	// Actionbar切り替えListener

		@Override
		public void onSwitchChanged(com.pribenix.akrecordercontrol.widget.Switch switchView, boolean on) {
			onActionbarSwitchChanged(switchView, on);
		}
	};
}
