package com.calnotec.shequtong;

import java.net.URI;

import com.calnotec.shequtong.server.SqtServer;

/** The stand-in server, started once per test JVM on the port of the sqt.host setting the build gives. */
public final class TestServer {
	private static SqtServer server;

	public static synchronized SqtServer get() throws java.io.IOException {
		if (server == null) {
			server = new SqtServer();
			server.start(URI.create(System.getProperty("sqt.host")).getPort());
		}
		return server;
	}
}
