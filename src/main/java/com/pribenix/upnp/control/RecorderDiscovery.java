/*
 * Restricts discovery to devices that pass the base CallableFilter test and for which
 * asService("RecordingControl") is true. The same filter instance serves every check.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.UpnpServiceFactory;

public class RecorderDiscovery extends AbstractUpnpDeviceDiscovery {
	private CallableFilter mRecorderFilter = new RecorderFilter();
	
	public RecorderDiscovery(UpnpServiceFactory upnpServiceFactory) {
		super(upnpServiceFactory);
	}

	@Override
	protected CallableFilter getDeviceFilter() {
		return mRecorderFilter;
	}
	
	public class RecorderFilter extends CallableFilter {

		@Override
		public Boolean call() throws Exception {
			boolean isOK = false;
			if(super.call()) {
				isOK = mDevice.asService("RecordingControl");
			}
			return isOK;
		}
	}

}
