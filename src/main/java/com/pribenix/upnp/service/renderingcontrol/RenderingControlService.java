package com.pribenix.upnp.service.renderingcontrol;

import com.pribenix.upnp.device.mediarenderer.IRendererController;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

/**
 * RenderingControl on jUPnP's annotated skeleton, Master channel only. Mute and volume go to the
 * renderer controller, whose LastChange and PropertyChangeSupport carry the events.
 */
public class RenderingControlService extends AbstractAudioRenderingControl {

	private final IRendererController mRendererController;

	public RenderingControlService(IRendererController rendererController) {
		super(rendererController.getRenderingControlPropertyChangeSupport(), rendererController.getRenderingControlLastChange());
		mRendererController = rendererController;
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
	}

	@Override
	public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
		return mRendererController.getMute();
	}

	@Override
	public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
		mRendererController.setMute(desiredMute);
	}

	@Override
	public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
		return new UnsignedIntegerTwoBytes(mRendererController.getVolume());
	}

	@Override
	public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
		mRendererController.setVolume(desiredVolume.getValue().intValue());
	}

	@Override
	protected Channel[] getCurrentChannels() {
		return new Channel[] { Channel.Master };
	}
}
