/*
 * Serves Whoosh.jad from a local HTTP server beside the jar URL given at start, then runs Live
 * update three times: with no descriptor, with the same descriptor, and with a higher
 * MIDlet-Version. The first two return to the main list, and the third brings the update alert.
 * Accepting the alert requests the descriptor URL.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Live update reads the descriptor beside MIDlet-Jar-URL; another version offers the update. */
public class UpdateTest {
	/**
	 * Set by liveUpdate before each press and read by the server thread; null is answered with
	 * 404.
	 */
	static byte[] descriptor;

	@Test
	public void liveUpdateComparesTheServedVersion() throws Exception {
		// Port 0 takes any free loopback port, which is then read back into the jar URL.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/Whoosh.jad", exchange -> {
			exchange.sendResponseHeaders(descriptor == null ? 404 : 200, descriptor == null ? -1 : descriptor.length);
			if (descriptor != null) exchange.getResponseBody().write(descriptor);
			exchange.close();
		});
		http.start();
		String jarUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/Whoosh.jar";
		start("MIDlet-Jar-URL: " + jarUrl);
		register("ann@home.example");
		String jad = new String(Files.readAllBytes(new File("Whoosh.jad").toPath()));
		liveUpdate(null); // no descriptor
		await("List:Swoop");
		liveUpdate(jad); // the same version
		await("List:Swoop");
		liveUpdate(jad.replace("MIDlet-Version: 1.0.0", "MIDlet-Version: 1.1.0"));
		press("Alert:Update available", "Yes");
		await("List:Swoop");
		assertTrue(requested(".jad").endsWith("URL: " + jarUrl.replace(".jar", ".jad")));
	}

	static void liveUpdate(String served) {
		descriptor = served == null ? null : served.getBytes();
		select("Settings");
		press("Open");
		press("Live update");
	}
}
