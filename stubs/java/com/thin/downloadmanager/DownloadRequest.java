package com.thin.downloadmanager;

import android.net.Uri;

/**
 * Stand-in for the download library's request (com.thin.downloadmanager), which no package registry
 * serves: what to fetch, the file to write and who to tell.
 */
public class DownloadRequest {

	final Uri uri;
	Uri destination;
	DownloadStatusListener listener;
	volatile boolean cancelled;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public void setDestinationURI(Uri destination) {
		this.destination = destination;
	}

	public void setDownloadListener(DownloadStatusListener listener) {
		this.listener = listener;
	}
}
