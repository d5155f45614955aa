/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: a control point for media servers (ContentDirectory Browse) and renderers (AVTransport), built
 * on the served core's ControlPoint, which finds the devices and sends the SOAP actions.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.ContentProperty;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.xml.Node;

public class MediaController extends ControlPoint {
	private static final String SERVER_TYPE = "urn:schemas-upnp-org:device:MediaServer:";
	private static final String RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:";
	private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	public DeviceList getServerDeviceList() {
		return getDeviceList(SERVER_TYPE);
	}

	public DeviceList getRendererDeviceList() {
		return getDeviceList(RENDERER_TYPE);
	}

	/** The found root devices whose type starts with the given one (any version). */
	private DeviceList getDeviceList(String type) {
		DeviceList all = getDeviceList();
		DeviceList list = new DeviceList();
		for (int i = 0; i < all.size(); i++) {
			Device dev = all.getDevice(i);
			if (dev.getDeviceType().startsWith(type))
				list.add(dev);
		}
		return list;
	}

	/** The root container (ObjectID "0") with its children. */
	public ContentNode getContentDirectory(Device dev) {
		return browse(dev, "0");
	}

	/**
	 * Browses the direct children of an object: a container of that ID holding the content nodes
	 * of the DIDL-Lite Result, or null when the server cannot be asked or answers with an error.
	 */
	public ContentNode browse(Device dev, String objectId) {
		Action action = getAction(dev, CONTENT_DIRECTORY, "Browse");
		if (action == null)
			return null;
		action.setArgumentValue("ObjectID", objectId);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", 0);
		action.setArgumentValue("RequestedCount", 0);
		action.setArgumentValue("SortCriteria", "");
		if (!action.postControlAction())
			return null;
		ContainerNode container = new ContainerNode();
		container.setName("container");
		container.setAttribute("id", objectId);
		try {
			Node didl = UPnP.getXMLParser().parse(action.getArgumentValue("Result"));
			for (int i = 0; i < didl.getNNodes(); i++) {
				Node child = didl.getNode(i);
				ContentNode node = ItemNode.isItemNode(child) ? new ItemNode()
						: "container".equals(child.getName()) ? new ContainerNode() : null;
				if (node != null) {
					node.set(child);
					container.addNode(node);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return container;
	}

	/** Hands the item's first resource and its metadata to the renderer, then starts it. */
	public boolean play(Device dev, ItemNode item) {
		ResourceNode res = item.getFirstResource();
		Action action = getAction(dev, AVTRANSPORT, "SetAVTransportURI");
		if (res == null || action == null)
			return false;
		action.setArgumentValue("InstanceID", 0);
		action.setArgumentValue("CurrentURI", res.getURL());
		action.setArgumentValue("CurrentURIMetaData", toDIDL(item));
		if (!action.postControlAction())
			return false;
		action = getAction(dev, AVTRANSPORT, "Play");
		action.setArgumentValue("InstanceID", 0);
		action.setArgumentValue("Speed", "1");
		return action.postControlAction();
	}

	public boolean stop(Device dev) {
		Action action = getAction(dev, AVTRANSPORT, "Stop");
		if (action == null)
			return false;
		action.setArgumentValue("InstanceID", 0);
		return action.postControlAction();
	}

	/** Seeks to a track time given as H:MM:SS. */
	public boolean Seek(Device dev, String target) {
		Action action = getAction(dev, AVTRANSPORT, "Seek");
		if (action == null)
			return false;
		action.setArgumentValue("InstanceID", 0);
		action.setArgumentValue("Unit", "REL_TIME");
		action.setArgumentValue("Target", target);
		return action.postControlAction();
	}

	/** The answered action (CurrentTransportState), or null. */
	public Action getTransportInfo(Device dev) {
		return query(dev, "GetTransportInfo");
	}

	/** The answered action (TrackDuration, RelTime), or null. */
	public Action getPositionInfo(Device dev) {
		return query(dev, "GetPositionInfo");
	}

	private Action query(Device dev, String name) {
		Action action = getAction(dev, AVTRANSPORT, name);
		if (action == null)
			return null;
		action.setArgumentValue("InstanceID", 0);
		return action.postControlAction() ? action : null;
	}

	private static Action getAction(Device dev, String serviceType, String name) {
		Service service = dev == null ? null : dev.getService(serviceType);
		return service == null ? null : service.getAction(name);
	}

	/** The item as a DIDL-Lite document, as SetAVTransportURI takes it. */
	private static String toDIDL(ItemNode item) {
		Node didl = new Node("DIDL-Lite");
		didl.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
		didl.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		didl.setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
		Node node = new Node("item");
		for (int i = 0; i < item.getNAttributes(); i++)
			node.setAttribute(item.getAttribute(i).getName(), item.getAttribute(i).getValue());
		for (int i = 0; i < item.getNProperties(); i++) {
			ContentProperty prop = item.getProperty(i);
			Node child = new Node(prop.getName());
			child.setValue(prop.getValue());
			node.addNode(child);
		}
		for (ResourceNode res : item.getResourceNodeList())
			node.addNode(new ResourceNode(res.getURL(), res.getProtocolInfo()));
		didl.addNode(node);
		return didl.toString();
	}
}
