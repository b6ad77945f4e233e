package com.cmcc.arteryPhone;

import java.io.IOException;

import server.ArteryServer;

/**
 * The back-end stand-in, started once in-process on a free loopback port; the app reads its address
 * from the system property "artery.server", so call {@link #get()} before the app's first request.
 */
public final class TestServer {
	private static ArteryServer sServer;

	public static synchronized ArteryServer get() throws IOException {
		if (sServer == null) {
			sServer = new ArteryServer(0).start();
			System.setProperty("artery.server", sServer.getBaseUrl());
		}
		return sServer;
	}
}
