/*
 * Shows a vertical list of device tabs. Position 0 is an "All" tab and positions 1 up to the
 * manager's maximum device count are numbered tabs. When the activity is created it reads the
 * maximum, the selected-recorder count and the current tab from the recorder manager. It then
 * registers as a listener, so later selection and tab changes update the adapter on the UI thread.
 * Tapping a row only asks the manager to change the current tab; the adapter's current index is
 * updated only from onChangeTabIndex. The listener is removed in onDestroyView.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.upnp.utils.LogHelper;

public class DeviceTabFragment extends ListFragment implements RecorderManagerListener {
	private final String TAG = LogHelper.makeLogTag(DeviceTabFragment.class);
	
	private RecorderManager mRecorderManager = null;
	private DeviceTabListAdapter mListAdapter = null;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LogHelper.d(TAG, "onActivityCreated", "DeviceTabFragment Activity is created");
		
		mListAdapter = new DeviceTabListAdapter(getActivity());
		setListAdapter(mListAdapter);
		
		mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();
		if (mRecorderManager != null) {
			// The maximum must be set before setCurrentIndex, because setCurrentIndex checks the
			// index against getCount(), which is derived from it.
			mListAdapter.setMaxDeviceCount(mRecorderManager.getMaxSelectableDeviceCount());
			mListAdapter.setSelectedDeviceCount(mRecorderManager.getSelectedRecorderCount());
			mListAdapter.setCurrentIndex(mRecorderManager.getCurrentTabIndex());
			mRecorderManager.addRecorderManagerListener(this);
		}
		
		ListView list = getListView();
		if (list != null) {
			// A transparent selector keeps the list from drawing its own highlight; the current
			// tab is shown through each row's activated state instead.
			list.setSelector(android.R.color.transparent);
			list.setCacheColorHint(android.R.color.transparent);
		}
	}
	
	@Override
	public void onDestroyView() {
		if (mRecorderManager != null) {
			mRecorderManager.removeRecorderManagerListener(this);
		}
		super.onDestroyView();
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		if (mRecorderManager != null) {
			mRecorderManager.setCurrentTabIndex(position);
		}
	}
	
	@Override
	public void onChangeSelectedRecorders(final Recorder[] selectedRecorders) {
		Activity activity = getActivity();
		if (activity != null) {
			// Adapter changes are posted to the UI thread because the adapter backs a ListView; if
			// the fragment has no activity, the update is dropped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mListAdapter != null) {
						// A null array counts as zero selected devices, which disables every tab,
						// including "All".
						mListAdapter.setSelectedDeviceCount(selectedRecorders != null ? selectedRecorders.length : 0);
						mListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	@Override
	public void onChangeCurrentRecorders(Recorder[] currentRecorders) {
		// Nothing to do
	}
	
	@Override
	public void onChangeTabIndex(int prevIndex, Recorder prevRecorder, final int currentIndex, Recorder currentRecorder) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mListAdapter != null) {
						mListAdapter.setCurrentIndex(currentIndex);
						mListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	class DeviceTabListAdapter extends BaseAdapter {
		private Context mContext = null;
		private int mMaxDeviceCount = 0;
		private int mSelectedDeviceCount = 0;
		private int mCurrentIndex = 0;
		
		public DeviceTabListAdapter(Context ctx) {
			mContext = ctx;
		}
		
		public void setMaxDeviceCount(int count) {
			mMaxDeviceCount = count;
		}
		
		public void setSelectedDeviceCount(int count) {
			mSelectedDeviceCount = count;
		}
		
		public void setCurrentIndex(int currentIndex) {
			mCurrentIndex = currentIndex;
			// An out-of-range index falls back to tab 1, the first device tab, not to "All". For
			// example, with a maximum of 4 the count is 5, so both -1 and 5 become 1.
			if (mCurrentIndex < 0 || mCurrentIndex >= getCount()) {
				mCurrentIndex = 1;
			}
		}
		
		@Override
		public int getCount() {
			return mMaxDeviceCount + 1;		// The reason why 1 is added is for "All" tab.
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceTabListItem itemView = null;
			if (convertView != null && convertView instanceof DeviceTabListItem) {
				itemView = (DeviceTabListItem) convertView;
			} else {
				itemView = new DeviceTabListItem(mContext);
			}
			
			String tabTitle;
			if (position == 0) {
				tabTitle = mContext.getResources().getString(R.string.tab_all);
			} else {
				tabTitle = String.valueOf(position);
			}
			
			boolean isEnabled = isEnabled(position);
			// A disabled tab is never drawn as activated, even when it is the current index.
			boolean isActivated = (isEnabled && position == mCurrentIndex);
			
			itemView.setTitle(tabTitle);
			itemView.setEnabled(isEnabled);
			itemView.setActivated(isActivated);
			
			return itemView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			boolean enabled = true;
			// For example, with three devices selected, "All" and tabs 1 to 3 are enabled and tab
			// 4 is disabled; with one selected, only tab 1 is enabled. The ListView ignores taps
			// on disabled rows.
			if (position == 0) {	// "All" tab
				// "All" tab is enabled only if at least two devices are selected
				if (mSelectedDeviceCount <= 1) {
					enabled = false;
				}
			} else {
				// Another tabs are enabled by the count of selected devices
				if (position > mSelectedDeviceCount) {
					enabled = false;
				}
			}
			return enabled;
		}
	}
	
	class DeviceTabListItem extends FrameLayout {
		private TextView mTitleView = null;
		
		public DeviceTabListItem(Context context) {
			super(context);
			initView();
		}
		
		private void initView() {
			Context ctx = getContext();
			if (ctx != null) {
				LayoutInflater inflater = LayoutInflater.from(ctx);
				// Inflated with attachToRoot true, so the layout's views become children of this
				// FrameLayout.
				View contentView = inflater.inflate(R.layout.device_tab_list_item, this, true);
				mTitleView = (TextView) contentView.findViewById(R.id.title_view);
			}
		}
		
		public void setTitle(String title) {
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			// Passes the enabled state on to direct children, so their drawable state follows the
			// row's state.
			super.setEnabled(enabled);
			int childCount = getChildCount();
			for (int i = 0 ; i < childCount ; ++i) {
				getChildAt(i).setEnabled(enabled);
			}
		}
	}
}
