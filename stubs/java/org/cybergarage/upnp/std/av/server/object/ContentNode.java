/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: one DIDL-Lite object (a container or an item). It keeps the element's attributes (id, parentID,
 * childCount), and its child elements as properties; the children of a container are its content nodes.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.ArrayList;

import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

public class ContentNode extends Node {
	private final ArrayList<ContentProperty> properties = new ArrayList<ContentProperty>();

	/** Takes the name, attributes and properties of a parsed DIDL-Lite element. */
	public void set(Node node) {
		setName(node.getName());
		for (int i = 0; i < node.getNAttributes(); i++) {
			Attribute attr = node.getAttribute(i);
			setAttribute(attr.getName(), attr.getValue());
		}
		for (int i = 0; i < node.getNNodes(); i++) {
			Node child = node.getNode(i);
			if (!setChild(child))
				properties.add(new ContentProperty(child.getName(), child.getValue()));
		}
	}

	/** Takes a child element that is not a plain property; true when taken. */
	protected boolean setChild(Node child) {
		return false;
	}

	public boolean isContainerNode() {
		return false;
	}

	public String getID() {
		return getAttributeValue("id");
	}

	public String getTitle() {
		return getPropertyValue("dc:title");
	}

	public int getNProperties() {
		return properties.size();
	}

	public ContentProperty getProperty(int n) {
		return properties.get(n);
	}

	/** The value of the first property of that name, or null. */
	public String getPropertyValue(String name) {
		for (ContentProperty prop : properties) {
			if (prop.getName().equals(name))
				return prop.getValue();
		}
		return null;
	}
}
