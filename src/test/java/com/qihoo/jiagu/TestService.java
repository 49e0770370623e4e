package com.qihoo.jiagu;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubs.ServiceStub;

/** Starts the service stand-in once for the test JVM and points the programs' addresses at it. */
public final class TestService {
	private static String url;
	private static File dir;

	public static synchronized String start() throws Exception {
		if (url == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			dir = Files.createTempDirectory("stub-data").toFile();
			ServiceStub.start(port, dir);
			url = "http://127.0.0.1:" + port;
			System.setProperty("jiagu.server", url);
		}
		return url;
	}

	/** The stand-in's data folder (uploads, diff/, feedback.log, update/). */
	public static File dataDir() {
		return dir;
	}

	private TestService() {
	}
}
