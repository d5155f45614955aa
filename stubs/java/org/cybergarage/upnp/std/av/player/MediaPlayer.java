/*
 * Stand-in for the UPnP AV part of the CyberLink stack (org.cybergarage.upnp.std.av), which no registry
 * serves: this device's media player as others see it on the network, its MediaRenderer.
 */
package org.cybergarage.upnp.std.av.player;

import org.cybergarage.upnp.std.av.renderer.MediaRenderer;

public class MediaPlayer {
	private final MediaRenderer renderer = new MediaRenderer();

	public MediaRenderer getRenderer() {
		return renderer;
	}

	/** Starts serving and announcing the renderer. */
	public boolean start() {
		return renderer.start();
	}

	public boolean stop() {
		return renderer.stop();
	}
}
