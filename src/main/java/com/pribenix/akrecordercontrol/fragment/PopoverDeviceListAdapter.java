/*
 * A list adapter for the devices offered in a popover, where each row also shows that device's
 * place in a separate ordered selection list. Each list is guarded by synchronizing on the list
 * itself. A selection is dropped when its device leaves the list through setDeviceList or
 * removeDevice. The mutating methods do not notify the list view; callers use
 * notifyDataSetChangedDelayed, which sends one notifyDataSetChanged on the main thread 200 ms
 * after the last call.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PopoverDeviceListAdapter extends BaseAdapter {

	private final String TAG = LogHelper.makeLogTag(PopoverDeviceListAdapter.class);
	
	/**
	 * What-code of the single message the handler understands.
	 */
	private final int NOTIFY_DATA_SET_CHANGED = 0;
	/**
	 * Delay in milliseconds before a queued data-set-changed notification fires.
	 */
	private final int NOTIFY_DATA_SET_CHANGED_DELAY = 200;
	
	private Context mContext = null;
	private ArrayList<UpnpDevice> mDeviceList = new ArrayList<UpnpDevice>();
	private ArrayList<UpnpDevice> mSelectedDevices = new ArrayList<UpnpDevice>();
	private UpdateHandler mUpdateHandler = null;

	public PopoverDeviceListAdapter(Context context) {
		mContext = context;
		mUpdateHandler = new UpdateHandler(Looper.getMainLooper());
	}
	
	/**
	 * Replaces the contents and then prunes selections whose device is no longer listed. For
	 * example, selected [A, B] with new list [B, C] leaves [B].
	 */
	public void setDeviceList(Collection<UpnpDevice> deviceList) {
		synchronized(mDeviceList) {
			mDeviceList.clear();
			if( deviceList != null ) {
				mDeviceList.addAll(deviceList);
			}
		}
		synchronized(mSelectedDevices) {
			Iterator<UpnpDevice> iterator = mSelectedDevices.iterator();
		    while (iterator.hasNext()) {
		        UpnpDevice selectedDevice = iterator.next();
		        if( !mDeviceList.contains(selectedDevice) ) {
		        	iterator.remove();
		        }
		    }
		}
	}
	
	/**
	 * Only the device list is emptied; selections are kept until a later setDeviceList or
	 * removeDevice prunes them.
	 */
	public void refreshDeviceList() {
		synchronized(mDeviceList) {
			mDeviceList.clear();
		}
	}
	
	/**
	 * Duplicates, judged by equals, are rejected; the result is true only when the device was
	 * actually added.
	 */
	public boolean addDevice(UpnpDevice device) {
		boolean result = false;
		synchronized(mDeviceList) {
			if( (device != null) && !mDeviceList.contains(device) ) {
				result = mDeviceList.add(device);
			}
		}
		return result;
	}
	
	/**
	 * Removing a listed device also deselects it, so selection numbers after it shift down by one.
	 */
	public boolean removeDevice(UpnpDevice device) {
		boolean result = false;
		synchronized(mDeviceList) {
			if( (device != null) && mDeviceList.remove(device) ) {
				result = true;
				synchronized(mSelectedDevices) {
					if( device != null ) {
						mSelectedDevices.remove(device);
					}
				}
			}
		}
		return result;
	}
	
	public void setSelectedDevices(UpnpDevice[] devices) {
		synchronized(mSelectedDevices) {
			mSelectedDevices.clear();
			if( (devices != null) && (devices.length > 0) ) {
				for( UpnpDevice device : devices ) {
					mSelectedDevices.add(device);
				}
			}
		}
	}
	
	/**
	 * Appends the device and returns the index of its first occurrence. For a newly selected
	 * device this is its 0-based selection order; for example, the third device selected returns
	 * 2.
	 */
	public int selectDevice(UpnpDevice device) {
		int index = -1;
		synchronized(mSelectedDevices) {
			if( device != null ) {
				mSelectedDevices.add(device);
				index = mSelectedDevices.indexOf(device);
			}
		}
		return index;
	}
	
	public void deselectDevice(UpnpDevice device) {
		synchronized(mSelectedDevices) {
			if( device != null ) {
				mSelectedDevices.remove(device);
			}
		}
	}
	
	/**
	 * Returns the adapter's own list, so later selection changes show through it.
	 */
	public List<UpnpDevice> getSelectedDevices() {
		synchronized(mSelectedDevices) {
			return mSelectedDevices;
		}
	}
	
	public void dismiss() {
		mUpdateHandler.removeMessages(NOTIFY_DATA_SET_CHANGED);
	}
	
	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopoverDeviceListItem view = null;
		// Reuses the recycled row when it is of the right type; the selection number is -1 for an
		// unselected device, otherwise its 0-based selection order.
		if( (convertView != null) && (convertView instanceof PopoverDeviceListItem) ) {
			view = (PopoverDeviceListItem)convertView;
		}
		else {
			view = new PopoverDeviceListItem(mContext);	
		}
		
		synchronized(mDeviceList) {
			UpnpDevice device = mDeviceList.get(position);
			int selectionNumber = -1;
			synchronized(mSelectedDevices) {
				selectionNumber = mSelectedDevices.indexOf(device);
			}
			view.setDevice(device, selectionNumber);	
		}
		
		return view;
	}
	
	/**
	 * Restarting the pending message debounces calls. For example, calls at 0, 50 and 100 ms
	 * produce one notification at about 300 ms.
	 */
	public void notifyDataSetChangedDelayed() {
		mUpdateHandler.removeMessages(NOTIFY_DATA_SET_CHANGED);
		mUpdateHandler.sendEmptyMessageDelayed(NOTIFY_DATA_SET_CHANGED, NOTIFY_DATA_SET_CHANGED_DELAY);
	}
	
	/**
	 * Bound to the main looper, so notifyDataSetChanged runs on the UI thread whichever thread
	 * queued the message.
	 */
	class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA_SET_CHANGED:
				LogHelper.v(TAG, "##### notifyDataSetChanged() #####");
				notifyDataSetChanged();
				break;
			}
		}
	};

}
