/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: a DIDL-Lite container, whose child nodes are the content nodes a Browse gave for it.
 */
package org.cybergarage.upnp.std.av.server.object.container;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ContainerNode extends ContentNode {

	@Override
	public boolean isContainerNode() {
		return true;
	}

	public int getNContentNodes() {
		return getNNodes();
	}

	public ContentNode getContentNode(int n) {
		return (ContentNode) getNode(n);
	}

	/** The childCount the server gave, which may exceed the children browsed so far. */
	public int getChildCount() {
		return getAttributeIntegerValue("childCount");
	}
}
