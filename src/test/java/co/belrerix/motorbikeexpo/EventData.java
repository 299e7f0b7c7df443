package co.belrerix.motorbikeexpo;

import android.app.Activity;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.motorbikeexpo.service.EventService;
import co.belrerix.motorbikeexpo.service.EventServiceTest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;

/**
 * Fills a fresh database with the test event the way the app does: EventService fetches the
 * header and the snapshot file (served here on this machine) and writes it into the tables.
 */
public class EventData {

	/** The test snapshot, then each further snapshot file named. */
	public static Event load(final String... more) throws Exception {
		Field instance = SQLdataHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] bytes = (path.startsWith("/files/") ? EventServiceTest.resource(path.substring(7))
						: EventServiceTest.resource("event_header.json").replace("%s", "[]")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("belrerix.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			new EventService().getEventHeader(Robolectric.buildActivity(Activity.class).get(), SingleEventHome.ID);
			new EventService().downloadSnapshot("http://api.expo-platform.example/files/event_snapshot.json");
			for (String file : more)
				new EventService().downloadSnapshot("http://api.expo-platform.example/files/" + file);
		} finally {
			System.clearProperty("belrerix.server");
			server.stop(0);
		}
		return new EventTable().getEventDetail(SingleEventHome.ID);
	}
}
