/*
 * Holds the process-wide application object and lazily builds two shared services on first
 * request: a UPnP service factory tied to the application context, and a recorder manager built on
 * top of that factory. Both getters are synchronized, so concurrent first calls still create one
 * instance of each.
 */
package com.pribenix.akrecordercontrol;

import android.app.Application;
import android.content.Context;

import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerImpl;
import com.pribenix.akrecordercontrol.upnp.AKUpnpServiceFactory;
import com.pribenix.akrecordercontrol.upnp.platform.AKUpnpPlatform;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.utils.LogHelper;

public class RecorderControlApplication extends Application {
	private static RecorderControlApplication mInstance = null;
	private String TAG = RecorderControlApplication.class.getSimpleName();
	
	private UpnpServiceFactory mUpnpServiceFactory = null;
	private RecorderManager mRecorderManager = null;
	
	// Return the unique application instance.
	public static RecorderControlApplication getInstance() {
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The static reference is set here, so getInstance returns null until onCreate has run.
		mInstance = this;
		
		LogHelper.initialize("RECApp_", false);
		TAG = LogHelper.makeLogTag(getClass());
		
		LogHelper.d(TAG, "##### onCreate #####");
	}
	
	public synchronized UpnpServiceFactory getUpnpServiceFactory() {
		if (mUpnpServiceFactory == null) {
			Context appContext = getApplicationContext();
			mUpnpServiceFactory = new AKUpnpServiceFactory(appContext, new AKUpnpPlatform(appContext));
		}
		return mUpnpServiceFactory;
	}
	
	public synchronized RecorderManager getRecorderManager() {
		if (mRecorderManager == null) {
			// Calls getUpnpServiceFactory while already holding this object's monitor, which is
			// fine because the lock is reentrant.
			mRecorderManager = new RecorderManagerImpl(getApplicationContext(), getUpnpServiceFactory());
		}
		return mRecorderManager;
	}
}
