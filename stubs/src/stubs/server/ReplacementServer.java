/*
 * Replacement server (stand-in for the app's back end, which can't be had here). One small HTTP
 * server answers for every host the app names, chosen by the Host header and the path; the app
 * reaches it when the system property belrerix.server points at it (see ServiceUtils.toServer).
 * The sign-in part is a plain stand-in; the other parts do their work for real on an in-memory
 * store. Parts add their routes in their constructors, so more endpoints are added the same way.
 * Start it in-process with new ReplacementServer().start(0), or from the command line with main().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

	/** The hosts the app names. */
	public static final String AUTH = "auth.service.example";
	public static final String API = "api.service.example";
	public static final String CARDSYNC = "api.cardsync.example";
	public static final String EVENT_PLATFORM = "api.event-platform.example";
	public static final String EXPO_PLATFORM = "api.expo-platform.example";
	public static final String MOUTH = "mouth.service.example";
	public static final String CARDAPP = "auth.cardapp.example";

	/** One endpoint's work. */
	public interface Handler {
		void handle(Call call) throws IOException;
	}

	private static class Route {
		String host;
		String method;
		Pattern path;
		Handler handler;
	}

	private final List<Route> routes = new ArrayList<Route>();
	private final Accounts accounts = new Accounts();
	private final MetricPart metrics;
	private HttpServer server;
	private ExecutorService executor;

	public ReplacementServer() {
		new SignInPart(this, accounts);
		new UserPart(this, accounts);
		metrics = new MetricPart(this);
		Files files = new Files(this);
		Cards cards = new Cards(files);
		new CardPart(this, accounts, cards);
		new RoutePart(this, accounts, cards);
		new CardNotePart(this, accounts, cards);
		new EventUserPart(this, accounts);
		new EventPart(this, accounts, files);
	}

	/**
	 * Adds an endpoint. In the path each "{}" stands for one segment, read back with
	 * Call.segment; a trailing slash is optional, as the app is not consistent about it.
	 */
	public synchronized void on(String host, String method, String path, Handler handler) {
		Route route = new Route();
		route.host = host;
		route.method = method;
		String regex = Pattern.quote(stripSlash(path)).replace("{}", "\\E([^/]*)\\Q");
		route.path = Pattern.compile(regex);
		route.handler = handler;
		routes.add(route);
	}

	/** Starts on the loopback address; port 0 takes a free port. */
	public ReplacementServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "replacement-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to put in the system property belrerix.server. */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	public Accounts getAccounts() {
		return accounts;
	}

	public MetricPart getMetrics() {
		return metrics;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
			String path = stripSlash(exchange.getRequestURI().getRawPath());
			Route found = null;
			Matcher matcher = null;
			boolean pathKnown = false;
			synchronized (this) {
				for (Route route : routes) {
					Matcher m = route.path.matcher(path);
					if (route.host.equals(host) && m.matches()) {
						pathKnown = true;
						if (route.method.equalsIgnoreCase(exchange.getRequestMethod())) {
							found = route;
							matcher = m;
							break;
						}
					}
				}
			}
			Call call = new Call(exchange, matcher);
			if (found != null)
				found.handler.handle(call);
			else if (pathKnown)
				call.error(405, "method_not_allowed");
			else
				call.error(404, "not_found");
		} catch (RuntimeException e) {
			e.printStackTrace();
			new Call(exchange, null).error(500, "server_error");
		} finally {
			exchange.close();
		}
	}

	private static String stripSlash(String path) {
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/** Usage: ReplacementServer [port], 8089 by default. */
	public static void main(String[] args) throws IOException {
		ReplacementServer server = new ReplacementServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Replacement server on " + server.getAddress() + " (set -Dbelrerix.server=" + server.getAddress() + ")");
	}
}
