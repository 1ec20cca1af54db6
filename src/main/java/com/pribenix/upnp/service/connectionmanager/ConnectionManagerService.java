/*
 * Sets up the jUPnP connection manager with a fixed list of audio formats served over HTTP GET.
 */
package com.pribenix.upnp.service.connectionmanager;

import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

public class ConnectionManagerService extends org.jupnp.support.connectionmanager.ConnectionManagerService {

	/**
	 * Eleven entries, each pairing an audio MIME type with a DLNA parameter string; all use the
	 * wildcard network field and the same flags value. The list is public and static, so it can be
	 * read without an instance.
	 */
	public static final ProtocolInfos mProtocolInfos = new ProtocolInfos(
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mpeg",  "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mp4",   "DLNA.ORG_PN=M4A;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/x-wav", "DLNA.ORG_PN=WAV;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/x-ms-wma", "DLNA.ORG_PN=WMA;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/ogg",   "DLNA.ORG_PN=OGG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/aac",   "DLNA.ORG_PN=AAC;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/x-ape", "DLNA.ORG_PN=APE;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/dsf",   "DLNA.ORG_PN=DSF;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/dff",   "DLNA.ORG_PN=DSD;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/aiff",  "DLNA.ORG_PN=AIFF;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000"),
		new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/flac",  "DLNA.ORG_PN=FLAC;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=40000000000000000000000000000000")
	);

	public ConnectionManagerService() {
		// The same list is passed as both the source and the sink protocol info, so the service
		// reports these formats for both directions.
		super(mProtocolInfos, mProtocolInfos);
	}
}
