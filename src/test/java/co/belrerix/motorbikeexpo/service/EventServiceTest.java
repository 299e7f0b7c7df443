package co.belrerix.motorbikeexpo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event endpoint and its snapshot files, served on this machine through the belrerix.server
 * setting, parsed by EventService into the local tables.
 */
@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {

	static final String ID = SingleEventHome.ID;
	static final String FILES = "http://api.expo-platform.example/files/";

	HttpServer server;
	/** The "snapshots" list the event endpoint answers with. */
	String snapshots = "[]";

	@Before
	public void setUp() throws Exception {
		Field instance = SQLdataHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String body = path.startsWith("/files/") ? resource(path.substring(7))
						: resource("event_header.json").replace("%s", snapshots);
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("belrerix.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("belrerix.server");
		server.stop(0);
	}

	public static String resource(String name) {
		InputStream in = EventServiceTest.class.getResourceAsStream("/co/belrerix/motorbikeexpo/" + name);
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.next();
	}

	static String snapshot(String updatedAt, String file) {
		return "{\"updated_at\": \"" + updatedAt + "\", \"file\": {\"url\": \"" + FILES + file + "\"}}";
	}

	@Test
	public void headerStoresTheTranslationsOfEachLanguagePairAndItsImage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(new EventService().getEventHeader(activity, ID));

		assertEquals("Motorbike Fair", new EventTable().getEventDetail(ID).getName());
		// The image arrives as a map, quoted back into JSON by EventService.
		ArrayList<Media> backgrounds = new MediaTable().getEventBackgroundMediaUrls(ID);
		assertEquals(1, backgrounds.size());
		assertEquals("bg-en", backgrounds.get(0).getId());
		assertEquals("http://files.example/bg-en.jpg", backgrounds.get(0).getUrl());
	}

	@Test
	public void snapshotFillsPartnersSchedulesPagesAndMaps() throws Exception {
		snapshots = "[" + snapshot("2016-01-20T10:00:00+0100", "event_snapshot.json") + "]";
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(new EventService().getEventDetails(app, ID, "1970-01-01T00:00:00+0000"));

		ArrayList<Partner> partners = new PartnerSearchUtils().getEventPartners(ID, null, null, 0, 10);
		assertEquals(2, partners.size());
		assertEquals("Alfa Helmets", partners.get(0).getName());
		assertEquals("#D4AF37", partners.get(0).getPartnerGroupColor());
		ArrayList<Schedule> schedules = new ScheduleTable().getEventSchedules(ID, null, null);
		assertEquals(3, schedules.size());
		assertEquals("Opening", schedules.get(0).getTitle());
		assertEquals("Getting there", new PageTable().getEventPages(ID).get(0).getTitle());
		assertEquals(16, new MapTable().getMap("map-1").getZoomLevel());
		assertEquals(45.42, new MapTable().getMap("map-1").getOverlayDY(), 0);
		assertEquals("Info point", new PoiTable().getPois("map-1").get(0).getTitle());
		assertEquals("2016-01-20T10:00:00+0100", new UpdateDateTable().getUpdateDate(ID, UpdateDateSupport.EVENT_MODULE));
	}

	@Test
	public void snapshotsApplyOldestFirstSoTheNewestWins() throws Exception {
		// Listed newest first: the rename and the deletion must still land last.
		snapshots = "[" + snapshot("2016-01-21T10:00:00+0100", "event_snapshot_2.json") + ", "
				+ snapshot("2016-01-20T10:00:00+0100", "event_snapshot.json") + "]";
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(new EventService().getEventDetails(app, ID, "1970-01-01T00:00:00+0000"));

		ArrayList<Partner> partners = new PartnerSearchUtils().getEventPartners(ID, null, null, 0, 10);
		assertEquals(1, partners.size());
		assertEquals("Alfa Helmets Ltd", partners.get(0).getName());
		assertEquals("2016-01-21T10:00:00+0100", new UpdateDateTable().getUpdateDate(ID, UpdateDateSupport.EVENT_MODULE));
	}

	@Test
	public void updatesAreReportedOnlyWhenSnapshotsAreListed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(new EventService().getEventUpdates(activity, ID, "2016-01-21T10:00:00+0100"));
		snapshots = "[" + snapshot("2016-01-22T10:00:00+0100", "event_snapshot_2.json") + "]";
		assertTrue(new EventService().getEventUpdates(activity, ID, "2016-01-21T10:00:00+0100"));
	}
}
