package co.belrerix.lib.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test helper: answers fixed bodies by path on a free loopback port, and points the app's HTTP
 * clients at itself through the belrerix.server property. Unknown paths get 404.
 */
public class CardTestServer {

	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

	public CardTestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = bodies.get(exchange.getRequestURI().getPath());
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		System.setProperty("belrerix.server", url(""));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void serve(String path, byte[] body) {
		bodies.put(path, body);
	}

	public void stop() {
		System.clearProperty("belrerix.server");
		server.stop(0);
	}
}
