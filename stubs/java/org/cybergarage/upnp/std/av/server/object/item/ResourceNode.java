/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: a res element of a DIDL-Lite item, its text the URL and its protocolInfo
 * "protocol:network:contentFormat:additionalInfo" (e.g. "http-get:*:image/jpeg:*").
 */
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.xml.Node;

public class ResourceNode extends Node {

	public ResourceNode(String url, String protocolInfo) {
		super("res");
		setValue(url);
		setAttribute("protocolInfo", protocolInfo);
	}

	public String getURL() {
		return getValue();
	}

	public String getProtocolInfo() {
		return getAttributeValue("protocolInfo");
	}

	/** The content format, the MIME type in the third field of the protocolInfo; "" when absent. */
	public String getContentFormat() {
		String[] fields = getProtocolInfo().split(":");
		return fields.length > 2 ? fields[2] : "";
	}
}
