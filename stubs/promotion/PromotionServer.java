/*
 * Stand-in for the maker's promotion server, which can't be had here: on this machine's loopback it answers
 * every request with the notification text and promotion URL it was started with, one a line, or with
 * nothing when it has no promotion. It sets itself as the JVM's HTTP proxy, so the app's URL stays as it is.
 */
package promotion;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PromotionServer {
	private final HttpServer server;

	public PromotionServer(String notification, String promotion) throws IOException {
		final byte[] answer = (notification == null ? "" : notification + "\n" + promotion + "\n").getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/resources/promotion/", exchange -> {
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops answering; the proxy setting stays, so the app's requests then fail. */
	public void stop() {
		server.stop(0);
	}
}
