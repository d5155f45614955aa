/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: a MediaRenderer device on the served core's Device, with an AVTransport service that takes a URI
 * and its metadata (SetAVTransportURI), plays it through a listener (Play), stops, and tells its state.
 * It keeps no playback clock, so GetPositionInfo answers NOT_IMPLEMENTED for the times, as UPnP AV allows.
 */
package org.cybergarage.upnp.std.av.renderer;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.control.ActionListener;

public class MediaRenderer extends Device implements ActionListener {
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	/** Told of each Play with what was set last. */
	public interface PlayListener {
		void play(AVTransportInfo info);
	}

	private static final String[][] ACTIONS = {
			{ "SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", "" },
			{ "Play", "InstanceID,Speed", "" },
			{ "Stop", "InstanceID", "" },
			{ "GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed" },
			{ "GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount" } };

	private AVTransportInfo info;
	private String state = "NO_MEDIA_PRESENT";
	private PlayListener listener;

	public MediaRenderer() {
		try {
			// The description declares AVTransport as its only service, unlike the CyberLink
			// renderer, which also offers ConnectionManager and RenderingControl.
			loadDescription("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
					+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
					+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
					+ "<friendlyName>MediaRenderer</friendlyName><UDN>uuid:" + UPnP.createUUID() + "</UDN>"
					+ "<serviceList><service><serviceType>" + AVTRANSPORT + "</serviceType>"
					+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport.xml</SCPDURL>"
					+ "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>"
					+ "</service></serviceList></device></root>");
			getService(AVTRANSPORT).loadSCPD(scpd(ACTIONS));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		setActionListener(this);
	}

	/** A service description of the given actions: name, in-arguments, out-arguments. */
	private static String scpd(String[][] actions) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		for (String[] action : actions) {
			sb.append("<action><name>").append(action[0]).append("</name><argumentList>");
			for (int dir = 1; dir <= 2; dir++) {
				for (String arg : action[dir].split(",")) {
					if (arg.length() > 0)
						sb.append("<argument><name>").append(arg).append("</name><direction>")
								.append(dir == 1 ? "in" : "out").append("</direction><relatedStateVariable>A_ARG_TYPE_")
								.append(arg).append("</relatedStateVariable></argument>");
				}
			}
			sb.append("</argumentList></action>");
		}
		return sb.append("</actionList><serviceStateTable/></scpd>").toString();
	}

	public void setPlayListener(PlayListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean actionControlReceived(Action action) {
		String name = action.getName();
		if ("SetAVTransportURI".equals(name)) {
			info = new AVTransportInfo(action.getArgumentValue("CurrentURI"),
					action.getArgumentValue("CurrentURIMetaData"));
			state = "STOPPED";
		} else if ("Play".equals(name)) {
			if (info == null)
				return false;
			state = "PLAYING";
			if (listener != null)
				listener.play(info);
		} else if ("Stop".equals(name)) {
			if (info != null)
				state = "STOPPED";
		} else if ("GetTransportInfo".equals(name)) {
			action.setArgumentValue("CurrentTransportState", state);
			action.setArgumentValue("CurrentTransportStatus", "OK");
			action.setArgumentValue("CurrentSpeed", "1");
		} else if ("GetPositionInfo".equals(name)) {
			action.setArgumentValue("Track", info == null ? 0 : 1);
			action.setArgumentValue("TrackDuration", "NOT_IMPLEMENTED");
			action.setArgumentValue("TrackMetaData", info == null ? "" : info.getURIMetaData());
			action.setArgumentValue("TrackURI", info == null ? "" : info.getURI());
			action.setArgumentValue("RelTime", "NOT_IMPLEMENTED");
			action.setArgumentValue("AbsTime", "NOT_IMPLEMENTED");
			action.setArgumentValue("RelCount", Integer.MAX_VALUE);
			action.setArgumentValue("AbsCount", Integer.MAX_VALUE);
		} else {
			return false;
		}
		return true;
	}
}
