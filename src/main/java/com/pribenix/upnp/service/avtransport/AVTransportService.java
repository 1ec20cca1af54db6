/*
 * Serves a single AVTransport instance: getCurrentInstanceIds reports only the default ID, and no
 * action passes its instanceId on. Transport, media, position and settings queries, as well as
 * play, stop, pause, seek, next, previous and play mode, are answered by the controller. Device
 * capabilities are fixed here, and Record and SetRecordQualityMode always fail.
 */
package com.pribenix.upnp.service.avtransport;

import com.pribenix.upnp.device.mediarenderer.IRendererController;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

/**
 * AVTransport on jUPnP's annotated skeleton. Every action goes to the renderer controller, whose
 * LastChange and PropertyChangeSupport carry the events. The skeleton's action methods get no
 * RemoteClientInfo, so the controller receives null for it.
 */
public class AVTransportService extends AbstractAVTransportService {

	private final IRendererController mRendererController;

	public AVTransportService(IRendererController rendererController) {
		// The skeleton is built on the controller's own PropertyChangeSupport and LastChange, so
		// changes the controller records are evented without this class relaying them.
		super(rendererController.getAVTransportPropertyChangeSupport(), rendererController.getAVTransportLastChange());
		mRendererController = rendererController;
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		// One instance, the default one, is all this service reports.
		return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
	}

	@Override
	public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) throws AVTransportException {
		mRendererController.setAVTransportURI(currentURI, currentURIMetaData, null);
	}

	@Override
	public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) throws AVTransportException {
		mRendererController.setNextAVTransportURI(nextURI, nextURIMetaData, null);
	}

	@Override
	public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
		return mRendererController.getMediaInfo(null);
	}

	@Override
	public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
		return mRendererController.getTransportInfo(null);
	}

	@Override
	public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
		return mRendererController.getPositionInfo(null);
	}

	@Override
	public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
		// Only network is listed as a play medium; the controller is not asked.
		return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
	}

	@Override
	public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
		return mRendererController.getTransportSettings(null);
	}

	@Override
	public void stop(UnsignedIntegerFourBytes instanceId) {
		mRendererController.stop();
	}

	@Override
	public void play(UnsignedIntegerFourBytes instanceId, String speed) {
		// The requested speed is dropped; only play() reaches the controller.
		mRendererController.play();
	}

	@Override
	public void pause(UnsignedIntegerFourBytes instanceId) {
		mRendererController.pause();
	}

	@Override
	public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		// OPTIONAL_ACTION is the UPnP error for an optional action that is not implemented, so
		// clients see Record as unsupported.
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	// The target is a time (H+:MM:SS); the controller seeks in milliseconds, as SeekActionCommand
	// takes them.
	@Override
	public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {
		// Example: target 0:01:30 gives 90 seconds from fromTimeString, cast to int, then 90000
		// ms. The unit argument is not read; the target is always parsed as a time.
		mRendererController.seek((int) ModelUtil.fromTimeString(target) * 1000);
	}

	@Override
	public void next(UnsignedIntegerFourBytes instanceId) {
		mRendererController.next();
	}

	@Override
	public void previous(UnsignedIntegerFourBytes instanceId) {
		mRendererController.previous();
	}

	@Override
	public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
		// The mode string must match a PlayMode constant name, e.g. NORMAL; any other string makes
		// Enum.valueOf throw IllegalArgumentException.
		mRendererController.setPlayMode(PlayMode.valueOf(newPlayMode));
	}

	@Override
	public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
		// The skeleton calls this to fill CurrentTransportActions; the controller decides which
		// actions the current state allows.
		return mRendererController.getCurrentTransportActions();
	}
}
