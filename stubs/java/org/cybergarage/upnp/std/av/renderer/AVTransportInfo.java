/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: the URI and DIDL-Lite metadata that a controller set on a renderer with SetAVTransportURI.
 */
package org.cybergarage.upnp.std.av.renderer;

public class AVTransportInfo {
	private final String uri;
	private final String uriMetaData;

	public AVTransportInfo(String uri, String uriMetaData) {
		this.uri = uri;
		this.uriMetaData = uriMetaData;
	}

	public String getURI() {
		return uri;
	}

	public String getURIMetaData() {
		return uriMetaData;
	}
}
