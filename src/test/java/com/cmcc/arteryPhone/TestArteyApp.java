package com.cmcc.arteryPhone;

import java.io.IOException;

/**
 * The app as tests run it (robolectric.properties): ArteyApp with the back-end stand-in started
 * before any screen can reach for the server.
 */
public class TestArteyApp extends ArteyApp {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			TestServer.get();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
