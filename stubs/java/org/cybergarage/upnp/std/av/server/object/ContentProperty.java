/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: one property of a DIDL-Lite object, such as dc:title or upnp:class.
 */
package org.cybergarage.upnp.std.av.server.object;

public class ContentProperty {
	private final String name;
	private final String value;

	public ContentProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
