package co.belrerix.lib;

import android.content.Context;
import android.graphics.Bitmap;

import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Accounts;
import stubs.server.ReplacementServer;

/**
 * Test helper: the servers the tests point the app at through the belrerix.server setting. The
 * replacement server from stubs/ serves what it holds; the answering server gives the answers a
 * test forces (set status codes, fixed event content).
 */
public class TestServers {

	/** Where a person's own cards are saved and sent from. */
	public static final String MY_CARDS = "https://api.cardsync.example/api/1/bcard/me/";

	/** Gets the app's public token from the server and stores it, as Splash does. */
	public static String storePublicToken() {
		String token = new UserService().getPublicAccessToken(Accounts.CLIENT_ID, Accounts.CLIENT_SECRET, Accounts.PUBLIC_USERNAME, Accounts.PUBLIC_PASSWORD);
		RuntimeEnvironment.getApplication().getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE).edit()
				.putString(Const.TOKEN_BELRERIX_PUBLIC, token).commit();
		return token;
	}

	/** A new token of the user, stored as Login stores it. */
	public static String signIn(ReplacementServer server, Accounts.User user) {
		String token = server.getAccounts().newToken(user);
		TestSetup.signIn(token);
		return token;
	}

	/**
	 * What another device of the token's user does on the server: sends the JSON body (none for
	 * null) and gives the answer's JSON, failing unless the server answers 200.
	 */
	public static JsonElement call(final String method, String url, String token, String json) throws Exception {
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(URI.create(url));
		request.setHeader("Authorization", "Bearer " + token);
		if (json != null)
			request.setEntity(new StringEntity(json, "UTF-8"));
		HttpResponse response = ServiceUtils.getHttpClient().execute((HttpRequestBase) request);
		String body = EntityUtils.toString(response.getEntity());
		if (response.getStatusLine().getStatusCode() != 200)
			throw new AssertionError(method + " " + url + ": " + response.getStatusLine() + " " + body);
		return JsonParser.parseString(body);
	}

	/** A card saved by the token's user and sent to the address, as their app does it; gives the card as saved. */
	public static JsonObject sendCard(String token, String card, String to, String message) throws Exception {
		JsonObject saved = call("POST", MY_CARDS, token, card).getAsJsonObject();
		call("POST", MY_CARDS + saved.get("id").getAsString() + "/revisions/" + saved.get("_rev").getAsString() + "/routes/", token,
				"{\"send_to\":\"" + to + "\",\"message\":\"" + message + "\"}");
		return saved;
	}

	/** A PNG image of the size, as a camera or a gallery gives one. */
	public static byte[] png(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** A card image as the app uploads it, for a card's JSON: the file's bytes as base64. */
	public static String image(String id, String filename, byte[] data) {
		return "{\"id\":\"" + id + "\",\"filename\":\"" + filename + "\",\"mimetype\":\"image/png\",\"data\":\""
				+ Base64.getEncoder().encodeToString(data) + "\"}";
	}

	/**
	 * The replacement server as a JUnit rule: started on a free port, with the app pointed at it,
	 * before each test, and stopped after it. A test that stops it early leaves the app pointed at
	 * the closed port, so that every call is refused.
	 */
	public static class ReplacementServerRule extends ReplacementServer implements TestRule {

		private boolean running;

		@Override
		public Statement apply(final Statement base, Description description) {
			return new Statement() {
				@Override
				public void evaluate() throws Throwable {
					start(0);
					running = true;
					System.setProperty("belrerix.server", getAddress());
					try {
						base.evaluate();
					} finally {
						System.clearProperty("belrerix.server");
						stop();
					}
				}
			};
		}

		@Override
		public void stop() {
			if (running)
				super.stop();
			running = false;
		}
	}

	/**
	 * A small server that answers the test's own way: a fixed body by path (a path ending in "*"
	 * stands for every path it starts), set status codes by "METHOD path" before that, and for
	 * any other path the fallback body, or 404 without one. It records each call as "METHOD path".
	 */
	public static class AnsweringServer {

		private final HttpServer server;
		private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
		private final Map<String, LinkedList<Integer>> codes = new HashMap<String, LinkedList<Integer>>();
		private final List<String> requests = new ArrayList<String>();
		private byte[] fallback;

		/** Starts on a free port and points the app at itself. */
		public AnsweringServer() throws IOException {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
			System.setProperty("belrerix.server", "http://127.0.0.1:" + server.getAddress().getPort());
		}

		public synchronized AnsweringServer serve(String path, byte[] body) {
			bodies.put(path, body);
			return this;
		}

		public AnsweringServer serve(String path, String body) {
			return serve(path, body.getBytes(StandardCharsets.UTF_8));
		}

		/** The body for every path with no body of its own. */
		public synchronized AnsweringServer fallback(byte[] body) {
			fallback = body;
			return this;
		}

		/** The status codes of the next calls to "METHOD path", one a call. */
		public synchronized AnsweringServer fail(String call, Integer... statusCodes) {
			codes.put(call, new LinkedList<Integer>(Arrays.asList(statusCodes)));
			return this;
		}

		/** The calls so far, as "METHOD path". */
		public synchronized List<String> requests() {
			return new ArrayList<String>(requests);
		}

		public void stop() {
			System.clearProperty("belrerix.server");
			server.stop(0);
		}

		private void answer(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			String call = exchange.getRequestMethod() + " " + path;
			int code = 200;
			byte[] body;
			synchronized (this) {
				requests.add(call);
				LinkedList<Integer> set = codes.get(call);
				if (set != null && !set.isEmpty())
					code = set.removeFirst();
				body = bodies.get(path);
				String longest = null;
				for (String key : bodies.keySet()) {
					if (body == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
							&& (longest == null || key.length() > longest.length()))
						longest = key;
				}
				if (longest != null)
					body = bodies.get(longest);
				if (body == null)
					body = fallback;
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		}
	}
}
