/*
 * Base class for a UPnP Recorder:1 device that exposes RecordingControl and RecorderManagement
 * services. Both services are backed by the single IRecorderController passed to the constructor.
 * getLocalServices binds each service class from its annotations and installs a LastChange-aware
 * manager that creates the service instance with the controller. Each manager takes its lock
 * timeout from the matching abstract method that subclasses implement. start and stop start and
 * stop the controller.
 */
package com.pribenix.upnp.device.recorder;

import android.content.Context;

import com.pribenix.upnp.model.device.AKLocalDeviceListener;
import com.pribenix.upnp.model.device.AbstractAKLocalDevice;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.service.recordermanagement.RecorderManagementService;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChangeParser;
import com.pribenix.upnp.service.recordingcontrol.RecordingControlService;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChangeParser;

import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;

public abstract class AbstractRecorder extends AbstractAKLocalDevice {
	private IRecorderController mRecorderController = null;
	private LocalService<RecorderManagementService> mRecorderManagementService;
	private LocalService<RecordingControlService> mRecordingControlService;
	
	public AbstractRecorder(Context context, UpnpPlatform upnpPlatform, AKLocalDeviceListener deviceListener, IRecorderController recorderController) {
		super(context, upnpPlatform, deviceListener);
		mRecorderController = recorderController;
	}

	@Override
	protected DeviceType createDeviceType() {
		return new UDADeviceType("Recorder", 1);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected LocalService[] getLocalServices() {
		// The services are built once and cached, so repeated calls return the same LocalService
		// objects. Both are rebuilt if either one is still null.
		if (mRecordingControlService == null || mRecorderManagementService == null) {
			LocalServiceBinder localServiceBinder = new AnnotationLocalServiceBinder();

			// RecordingControl
			mRecordingControlService = (LocalService<RecordingControlService>) localServiceBinder.read(RecordingControlService.class);
			mRecordingControlService.setManager(new LastChangeAwareServiceManager<RecordingControlService>(
					mRecordingControlService, new RecordingControlLastChangeParser()) {
						@Override
						protected RecordingControlService createServiceInstance() throws Exception {
							// The manager creates the service instance on demand, giving it the
							// same controller that RecorderManagement also receives.
							return new RecordingControlService(mRecorderController);
						}
						@Override
						protected int getLockTimeoutMillis() {
							// AbstractRecorder.this is needed because this call is made inside an
							// anonymous manager class.
							return AbstractRecorder.this.getRecordingControlLockTimeoutMillis();
						}
				});

			// RecorderManagement
			mRecorderManagementService = (LocalService<RecorderManagementService>) localServiceBinder.read(RecorderManagementService.class);
			mRecorderManagementService.setManager(new LastChangeAwareServiceManager<RecorderManagementService>(
					mRecorderManagementService, new RecorderManagementLastChangeParser()) {
						@Override
						protected RecorderManagementService createServiceInstance() throws Exception {
							return new RecorderManagementService(mRecorderController);
						}
						@Override
						protected int getLockTimeoutMillis() {
							return AbstractRecorder.this.getRecorderManagementLockTimeoutMillis();
						}
				});
		}
		
		// The array lists RecordingControl first and RecorderManagement second.
		return new LocalService[] { mRecordingControlService, mRecorderManagementService };
	}
	
	@Override
	public boolean start() {
		// Start Recorder device controller
		if (mRecorderController != null) {
			mRecorderController.startController();
		}
		return true;
	}
	
	@Override
	public void stop() {
		// The superclass stops the device first, and the controller is stopped afterwards.
		super.stop();

		// Stop Recorder device controller
		if (mRecorderController != null) {
			mRecorderController.stopController();
		}
	}

	/**
	 * Subclasses supply each service manager's lock timeout in milliseconds, and it is read
	 * whenever that manager asks for it.
	 */
	protected abstract int getRecordingControlLockTimeoutMillis();
	
	protected abstract int getRecorderManagementLockTimeoutMillis();
}
