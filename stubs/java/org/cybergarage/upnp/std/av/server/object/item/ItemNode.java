/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: a DIDL-Lite item with its res elements.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import java.util.ArrayList;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.xml.Node;

public class ItemNode extends ContentNode {
	private final ArrayList<ResourceNode> resources = new ArrayList<ResourceNode>();

	public static boolean isItemNode(Node node) {
		return "item".equals(node.getName());
	}

	@Override
	protected boolean setChild(Node child) {
		if (!"res".equals(child.getName()))
			return false;
		String info = child.getAttributeValue("protocolInfo");
		resources.add(new ResourceNode(child.getValue(), info));
		return true;
	}

	public ArrayList<ResourceNode> getResourceNodeList() {
		return resources;
	}

	public ResourceNode getResourceNode(int n) {
		return resources.get(n);
	}

	public ResourceNode getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	/** The content format of the first resource, or "" without one. */
	public String getMimeType() {
		return resources.isEmpty() ? "" : resources.get(0).getContentFormat();
	}

	public boolean isImageClass() {
		String cls = getPropertyValue("upnp:class");
		return cls != null && cls.startsWith("object.item.imageItem");
	}

	public String getAlbumArtURI() {
		return getPropertyValue("upnp:albumArtURI");
	}
}
