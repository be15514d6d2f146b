/*
 * Runs the activity's Scoreboard task with RESET entries against an HTTP server bound to the
 * loopback address. The system property starfall.api tells the task where to send its requests.
 * Tokens are read from GoogleAuthUtil's log, so the request URI can be matched exactly.
 */
package net.torsano.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity's Scoreboard task resetting achievements, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetTest extends ActivityTestCase {

	@After
	public void clearServer() {
		// The property is cleared so that later tests do not reach a server that has been stopped.
		System.clearProperty("starfall.api");
	}

	@Test
	public void resetPostsOnceWithTheTokenAndLogsTheReply() throws Exception {
		List<String> requests = new ArrayList<String>();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] body = "{\"kind\": \"reset\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("starfall.api", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			// get() blocks until the task's background work ends, and only the RESET entry posts;
			// the other entry sends nothing.
			activity.getScoreboard().execute(Scoreboard.RESET, "other").get();
		} finally {
			server.stop(0);
		}

		// The token is the text after the last ": " of the logged line.
		String token = logged("GoogleAuthUtil").get(0).replaceAll(".*: ", "");
		assertEquals(1, requests.size());
		assertEquals("POST /games/v1management/achievements/reset?access_token=" + token, requests.get(0));
		List<String> log = logged(Scoreboard.class.getCanonicalName());
		// The task logs the status first, then the reply body.
		assertEquals("Reset achievements done: 200", log.get(0));
		assertEquals("{\"kind\": \"reset\"}", log.get(1));
	}

	@Test
	public void failureIsLoggedAndLaterEntriesRun() throws Exception {
		int port;
		// The port was free and is closed again, so nothing listens on it and each connection
		// fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("starfall.api", "http://127.0.0.1:" + port);
		activity.getScoreboard().execute(Scoreboard.RESET, Scoreboard.RESET).get();

		List<String> log = logged(Scoreboard.class.getCanonicalName());
		// The first failure does not stop the second entry: each entry fetches its own token and
		// logs its own failure.
		assertEquals(2, log.size());
		assertTrue(log.get(0).startsWith("Failed to reset: ") && log.get(1).startsWith("Failed to reset: "));
		assertEquals(2, logged("GoogleAuthUtil").size());
	}
}
