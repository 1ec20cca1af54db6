/*
 * Restricts discovery to devices that pass the base CallableFilter test and for which
 * asService("ContentDirectory") is true. The same filter instance serves every check.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.UpnpServiceFactory;

public class MediaServerDiscovery extends AbstractUpnpDeviceDiscovery {
	private CallableFilter mDeviceFilter = new MediaServerFilter();
	
	public MediaServerDiscovery(UpnpServiceFactory upnpServiceFactory) {
		super(upnpServiceFactory);
	}

	@Override
	protected CallableFilter getDeviceFilter() {
		return mDeviceFilter;
	}
	
	public class MediaServerFilter extends CallableFilter {

		@Override
		public Boolean call() throws Exception {
			boolean isOK = false;
			if(super.call()) {
				isOK = mDevice.asService("ContentDirectory");
			}
			return isOK;
		}
	}	
	
}
