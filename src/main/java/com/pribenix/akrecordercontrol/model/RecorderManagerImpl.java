/*
 * Tracks which discovered UPnP recorders are selected, which tab is current, and which recorders
 * form the "current" subset, and notifies RecorderManagerListeners of changes. Discovery calls
 * onChangeSelectedDevices, which rebuilds mSelectedRecorders and then calls setCurrentTabIndex
 * with selectedChanged set. That in turn calls resetCurrentRecorders, so listeners hear of the new
 * selection, then the current recorders, then the tab. The monitor of this guards the selection
 * and tab index, while mCurrentRecorders and mListeners each have their own monitor. Where the
 * first two are both held, this is always taken first. resume must run before discovery events
 * arrive here; pause disconnects everything and unregisters.
 */
package com.pribenix.akrecordercontrol.model;

import android.content.Context;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.controlpoint.ControlPoint;

public class RecorderManagerImpl implements RecorderManager, UpnpDeviceDiscoveryListener
{
	/**
	 * Only reported through getMaxSelectableDeviceCount; nothing in this class limits the
	 * selection to it.
	 */
	public static final int MAX_SELECTABLE_DEVICE_COUNT = 4;

	/**
	 * The "All" tab; recorder tabs are numbered from 1, so tab n shows mSelectedRecorders element
	 * n-1.
	 */
	public static final int TAB_ALL = 0;

	private final Context mContext;
	private final UpnpServiceFactory mUpnpServiceFactory;

	private final UpnpDeviceController mUpnpDeviceController;
	/**
	 * Both are null when no factory is given; the methods that use them then do nothing or return
	 * null or 0.
	 */
	private final UpnpDeviceDiscovery mRecorderDiscovery;

	/**
	 * Guarded by this; it keeps the order of the device array last passed to
	 * onChangeSelectedDevices.
	 */
	private ArrayList<Recorder> mSelectedRecorders = new ArrayList<Recorder>();
	/**
	 * Selected recorders currently acted on, guarded by their own monitor; refilled with the tab's
	 * recorder whenever the tab changes.
	 */
	private ArrayList<Recorder> mCurrentRecorders = new ArrayList<Recorder>();

	/**
	 * -1 means no tab, 0 is "All", and 1 to the selected count picks one recorder.
	 */
	private int mCurrentTabIndex = -1;
	
	private ArrayList<RecorderManagerListener> mListeners = new ArrayList<RecorderManagerListener>();

	public RecorderManagerImpl(Context context, UpnpServiceFactory factory)
	{
		super();

		mContext = context;

		mUpnpServiceFactory = factory;
		if (mUpnpServiceFactory != null)
		{
			mUpnpDeviceController = mUpnpServiceFactory.getUpnpDeviceController();
			mRecorderDiscovery = mUpnpServiceFactory.getRecorderDiscovery();

		}
		else
		{
			mUpnpDeviceController = null;
			mRecorderDiscovery = null;
		}
	}

	@Override
	public void resume()
	{

		if (mRecorderDiscovery != null)
			mRecorderDiscovery.addDeviceDiscoveryListener(RecorderManagerImpl.this);

	}

	@Override
	public void pause()
	{
		// Disconnects and forgets every recorder without notifying listeners of the emptied
		// selection or of the reset tab.
		synchronized (this)
		{
			if (mSelectedRecorders != null)
			{
				for (Recorder recorder : mSelectedRecorders)
					recorder.disconnect();

				mSelectedRecorders.clear();
				synchronized (mCurrentRecorders)
				{
					mCurrentRecorders.clear();
				}
				mCurrentTabIndex = -1;
			}
		}

		if (mRecorderDiscovery != null)
			mRecorderDiscovery.removeDeviceDiscoveryListener(RecorderManagerImpl.this);
	}

	@Override
	public int getMaxSelectableDeviceCount()
	{
		return MAX_SELECTABLE_DEVICE_COUNT;
	}

	@Override
	public int getDiscoveredRecorderCount()
	{
		int count = 0;
		if (mRecorderDiscovery != null)
			count = mRecorderDiscovery.getDeviceList().size();

		return count;
	}

	@Override
	public List<UpnpDevice> getDiscoverdDeviceList()
	{
		// Null, not an empty list, when there is no discovery object.
		List<UpnpDevice> devices = null;
		if (mRecorderDiscovery != null)
			devices = mRecorderDiscovery.getDeviceList();

		return devices;
	}

	@Override
	public void refreshDeviceList()
	{
		if (mUpnpDeviceController != null)
			mUpnpDeviceController.refresh();
	}

	@Override
	public boolean isSelectedDevice(UpnpDevice device)
	{
		boolean ret = false;
		// Checks the discovery's own selected devices, not the recorders built from them.
		UpnpDevice devices[] = getSelectedDevices();
		if (devices != null && devices.length > 0)
		{
			for (UpnpDevice selectedDevice : devices)
			{
				if (selectedDevice.equals(device))
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public UpnpDevice[] getSelectedDevices()
	{
		UpnpDevice[] devices = null;
		if (mRecorderDiscovery != null)
			devices = mRecorderDiscovery.getSelectedDevices();

		return devices;
	}

	@Override
	public Recorder[] getSelectedRecorders()
	{
		Recorder[] array = null;

		synchronized (this)
		{
			// Null rather than an empty array when nothing is selected, so callers must check for
			// null.
			if (mSelectedRecorders.size() > 0)
				array = mSelectedRecorders.toArray(new Recorder[mSelectedRecorders.size()]);
		}

		return array;
	}

	@Override
	public synchronized int getSelectedRecorderCount()
	{
		return mSelectedRecorders.size();
	}

	@Override
	public void setSelectedDevices(List<UpnpDevice> devices)
	{
		if (mRecorderDiscovery != null)
			mRecorderDiscovery.setSelectedDevices(devices);

	}

	@Override
	public synchronized int getCurrentTabIndex()
	{
		return mCurrentTabIndex;
	}

	@Override
	public void setCurrentTabIndex(int tabIndex)
	{
		// A user-driven change notifies only when the clamped index differs from the current one.
		setCurrentTabIndex(tabIndex, false);
	}

	/**
	 * Clamps the index, stores it, refills the current recorders with the tab's recorder and
	 * notifies. With selectedChanged, listeners are notified even when the index is unchanged, and
	 * the previous tab is reported as -1 with a null recorder.
	 */
	protected void setCurrentTabIndex(int tabIndex, boolean selectedChanged)
	{
		int prevTabIndex = -1;
		boolean changed = false;; 

		synchronized (this)
		{
			int tmpTabIndex = tabIndex;
			// Valid tabs run from 0 to the selected count. For example, with 3 recorders a request
			// for 5 becomes 1, and with none selected a request for 3 becomes -1.
			if (tmpTabIndex < 0 || tmpTabIndex > mSelectedRecorders.size())
			{ //out of range: first recorder tab, or none when no recorder is selected
				tmpTabIndex = (mSelectedRecorders.isEmpty() ? -1 : 1);
			}

			if (selectedChanged || mCurrentTabIndex != tmpTabIndex)
			{
				prevTabIndex = (selectedChanged ? -1 : mCurrentTabIndex);
				mCurrentTabIndex = tmpTabIndex;
				changed = true;
			}
		}

		if (changed)
		{
			Recorder prevRecorder = ((selectedChanged) ? null : getRecorder(prevTabIndex));
			Recorder currentRecorder = getRecorder(mCurrentTabIndex);
			// Tab 0 and -1 map to no recorder, so the current set is emptied for them; this
			// notifies current recorders before the tab change below.
			resetCurrentRecorders(currentRecorder);

			notifyChangeTabIndex(prevTabIndex, prevRecorder, mCurrentTabIndex, currentRecorder);
		}
	}

	@Override
	public void addToCurrentRecorders(Recorder recorder)
	{
		boolean changed = false;
		
		synchronized (this)
		{
			synchronized (mCurrentRecorders)
			{
				// Only a selected recorder not already current is added; otherwise nothing changes
				// and no one is notified.
				if (mSelectedRecorders.contains(recorder) && !mCurrentRecorders.contains(recorder))
				{
					mCurrentRecorders.add(recorder);
					changed = true;
				}
			}
		}
		
		if (changed)
			notifyChangeCurrentRecorders(getCurrentRecorders());
	}

	@Override
	public void removeFromCurrentRecorders(Recorder recorder)
	{
		boolean changed = false;
		
		// Takes only the mCurrentRecorders lock, since removal needs no check against the
		// selection.
		synchronized (mCurrentRecorders)
		{
			if (mCurrentRecorders.contains(recorder))
			{
				mCurrentRecorders.remove(recorder);
				changed = true;
			}
		}

		if (changed)
			notifyChangeCurrentRecorders(getCurrentRecorders());
	}
	
	protected void resetCurrentRecorders(Recorder defaultRecorder)
	{
		synchronized (mCurrentRecorders)
		{
			mCurrentRecorders.clear();
			if (defaultRecorder != null)
				mCurrentRecorders.add(defaultRecorder);
		}
		
		// Notifies even when the set is unchanged.
		notifyChangeCurrentRecorders(getCurrentRecorders());
	}

	@Override
	public Recorder[] getCurrentRecorders()
	{
		Recorder[] array = null;

		synchronized (mCurrentRecorders)
		{
			if (mCurrentRecorders.size() > 0)
				array = mCurrentRecorders.toArray(new Recorder[mCurrentRecorders.size()]);
		}

		return array;
	}
	
	protected Recorder getRecorder(int tabIndex)
	{
		Recorder recorder = null;
		if (tabIndex != TAB_ALL)
		{
			// Tab 2 gives index 1. Negative tabs stay negative and, like tabs beyond the selected
			// count, fail the range check and give null.
			int index = (tabIndex > 0 ? (tabIndex - 1) : tabIndex);
			if (index >= 0 && index < mSelectedRecorders.size())
				recorder = mSelectedRecorders.get(index);
		}
			
		return recorder;
	}

	@Override
	public void addRecorderDiscoveryListener(UpnpDeviceDiscoveryListener listener)
	{
		if (mRecorderDiscovery != null)
			mRecorderDiscovery.addDeviceDiscoveryListener(listener);
	}

	@Override
	public void removeRecorderDiscoveryListener(UpnpDeviceDiscoveryListener listener)
	{
		if (mRecorderDiscovery != null)
			mRecorderDiscovery.removeDeviceDiscoveryListener(listener);
	}

	@Override
	public void addRecorderManagerListener(RecorderManagerListener listener)
	{
		synchronized (mListeners)
		{
			// Duplicates are ignored, so a listener receives each callback once.
			if (!mListeners.contains(listener))
				mListeners.add(listener);
		}
	}

	@Override
	public void removeRecorderManagerListener(RecorderManagerListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}
	
	/**
	 * Callers hold the lock on this; observers are removed from every selected recorder, including
	 * ones about to be reused.
	 */
	protected void removeRecorderObservers()
	{
		for (Recorder recorder : mSelectedRecorders)
			recorder.removeObservers();
	}

	// ///////////////////////////////////////////////////////////////////////
	// implementation of UpnpDeviceDiscoveryListener
	@Override
	public void onAddDevice(UpnpDevice device)
	{
		// do nothing
	}

	@Override
	public void onRemoveDevice(UpnpDevice device)
	{
		// do nothing
	}

	/**
	 * Rebuilds the selection from the discovery's selected devices, disconnects recorders whose
	 * device is gone, then notifies and recomputes the tab.
	 */
	@Override
	public void onChangeSelectedDevices(UpnpDevice[] devices)
	{
		boolean changed = false;
		synchronized (this)
		{
			removeRecorderObservers();
			
			// A null or empty array clears the selection, but only an actual removal counts as a
			// change, so repeated empty events notify nothing.
			if (devices == null || devices.length == 0)
			{ //all recorder is removed
				if (!mSelectedRecorders.isEmpty())
				{
					for (Recorder recorder : mSelectedRecorders)
					{
						if (recorder != null)
							recorder.disconnect();
					}
					mSelectedRecorders.clear();
					changed = true;
				}
			}
			else
			{
				ArrayList<Recorder> tmpRecoders = new ArrayList<Recorder>();
	
				//reuse already selected recorders, create the others
				ControlPoint controlPoint = mUpnpServiceFactory.getUpnpServiceController().getControlPoint();
				// A recorder is reused when its equals matches the device. Reused recorders are
				// taken out of mSelectedRecorders, so what remains afterwards is exactly the
				// dropped set. For example, with A and B selected and devices B and C, B is
				// reused, C is created, and A is disconnected, leaving B and C.
				for (UpnpDevice device : devices)
				{
					Recorder selectedRecorder = null;
					for (int i = 0; i < mSelectedRecorders.size(); i++)
					{
						Recorder recorder = mSelectedRecorders.get(i);
						if (recorder.equals(device))
						{
							selectedRecorder = recorder;
							break;
						}
					}
	
					if (selectedRecorder == null)
						selectedRecorder = new RecorderImpl(mContext, controlPoint, device);
					else
						mSelectedRecorders.remove(selectedRecorder); //remove current recorders for disconnect
	
					tmpRecoders.add(selectedRecorder);
				}
	
				//disconnect recorders removed from selection 
				for (Recorder recorder : mSelectedRecorders)
				{
					if (recorder != null)
						recorder.disconnect();
				}
				mSelectedRecorders.clear();//disconnected
	
				mSelectedRecorders.addAll(tmpRecoders);
				// Counted as a change even if the same devices were passed again.
				changed = true;
			}
		}

		if (changed)
		{
			notifyChangeSelectedRecorders();
			
			// For example, the All tab with the selection shrunk to one recorder moves to tab 1;
			// tab 3 with two recorders left also moves to 1.
			int tabIndex = mCurrentTabIndex;
			//fall back to the first recorder tab when no tab is set, "All" has one recorder or less, or the tab is out of range
			if (tabIndex == -1 || (tabIndex == TAB_ALL && mSelectedRecorders.size() <= 1) 
					|| tabIndex > (mSelectedRecorders.size()))
				tabIndex = (mSelectedRecorders.isEmpty() ? -1 : 1);
			
			setCurrentTabIndex(tabIndex, true);
			
		}
	}

    // ///////////////////////////////////////////////////////////////////////
    // Listener notifier
	private void notifyChangeSelectedRecorders()
	{
		// Listeners run while mListeners is locked and being iterated, so a callback must not add
		// or remove listeners. Each gets a fresh array, or null when nothing is selected.
		synchronized (mListeners)
		{

			Recorder[] recorders = null;
			if (mSelectedRecorders != null && mSelectedRecorders.size() > 0)
				recorders = mSelectedRecorders.toArray(new Recorder[mSelectedRecorders.size()]);

			for (RecorderManagerListener listener : mListeners)
			{
				if (listener!= null)
					listener.onChangeSelectedRecorders(recorders);
			}
		}
	}
	
	private void notifyChangeTabIndex(int prevTabIndex, Recorder prevRecorder, int currentTabIndex, Recorder currentRecorder)
	{
		synchronized (mListeners)
		{
			for (RecorderManagerListener listener : mListeners)
				listener.onChangeTabIndex(prevTabIndex, prevRecorder, currentTabIndex, currentRecorder);
		}

	}
	
	private void notifyChangeCurrentRecorders(Recorder[] recorders)
	{
		synchronized (mListeners)
		{
			for (RecorderManagerListener listener : mListeners)
				listener.onChangeCurrentRecorders(recorders);
		}
	}
}
