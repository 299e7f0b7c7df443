/*
 * Runs EventService against the replacement server on a fresh database, calling getEventHeader,
 * getEventUpdates and getEventDetails in turn. Each later call takes its last-update date from
 * UpdateDateTable, so the order matters. The details download stores the snapshot's date there,
 * and a final getEventUpdates with that date returns false. Between calls the test reads the
 * stored event back through the table classes.
 */
package co.belrerix.motorbikeexpo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerLocation;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The event download and update of the event home, in the order SingleEventHome makes
 * the calls, against the replacement server: header, update check, snapshot download into the
 * tables (halls, stands, a catalogue link and an attachment among them), then a check with the
 * stored last_update that finds nothing new.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDownloadTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private Activity activity;
	private String token;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		// The service calls take an Activity; a bare one built through setup() is enough.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The stored token is kept for the direct GET call at the end.
		token = TestServers.storePublicToken();
	}

	@Test
	public void eventIsDownloadedIntoTheTablesAndThenFoundUpToDate() throws Exception {
		String id = SingleEventHome.ID;
		EventService service = new EventService();
		UpdateDateTable dates = new UpdateDateTable();

		assertTrue(service.getEventHeader(activity, id));
		assertEquals("Motorbike Fair", new EventTable().getEventDetail(id).getName());
		// true here reports that the server has a snapshot newer than the date passed in.
		assertTrue(service.getEventUpdates(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));

		assertTrue(service.getEventDetails(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));
		// The null filters count every partner of the event: three.
		assertEquals(3, new PartnerSearchUtils().getEventPartnersCount(id, null, null));
		Partner first = new PartnerSearchUtils().getEventPartners(id, null, null, 0, 10).get(0);
		assertEquals("Alfa Helmets", first.getName());
		assertEquals("#D4AF37", first.getPartnerGroupColor());
		ArrayList<Schedule> schedules = new ScheduleTable().getEventSchedules(id, null, null);
		assertEquals(4, schedules.size());
		assertEquals("Opening", schedules.get(0).getTitle());
		assertEquals("Getting there", new PageTable().getEventPages(id).get(0).getTitle());
		// Zoom and overlay values from the map record are kept as downloaded.
		assertEquals(16, new MapTable().getMap("map-fair").getZoomLevel());
		assertEquals(45.425, new MapTable().getMap("map-fair").getOverlayDY(), 0);
		ArrayList<Poi> pois = new PoiTable().getPois("map-fair");
		assertEquals(4, pois.size());
		assertEquals("Entrance", pois.get(0).getTitle());
		// Each icon name must match an app drawable; getIdentifier returns 0 for an unknown name,
		// and the name is the failure message.
		for (Poi poi : pois)
			assertTrue(poi.getIcon(), activity.getResources().getIdentifier(poi.getIcon(), "drawable", activity.getPackageName()) != 0);
		// Two halls with their plans; Alfa's stand on the first, its catalogue link, and a PDF on the opening.
		assertEquals(2, new PavillionTable().getEventPavillion(id).size());
		PartnerLocation stand = new PartnerTable().getPartnerLocation("partner-alfa").get(0);
		assertEquals("Hall 1", stand.getPavillionName());
		assertEquals("A1", stand.getStandName());
		assertEquals(0.25, stand.getCoordX(), 0);
		// The {lang} placeholder is stored as is, not filled in at download.
		assertEquals("https://partner-alfa.example/{lang}/catalogue", new PartnerTable().getPartner("partner-alfa").getExternalUrl());
		assertEquals("application/pdf", new MediaTable().getScheduleAttachmentUrl("schedule-opening").getMimeType());

		// The snapshot's date, stored as the next last_update, lists nothing newer.
		String published = TestServers.call("GET", "https://api.expo-platform.example/api/1/event/" + id, token, null).getAsJsonObject()
				.getAsJsonArray("snapshots").get(0).getAsJsonObject().get("updated_at").getAsString();
		// The Z pattern parses numeric offsets such as +0000; comparing parsed Dates rather than
		// strings lets two spellings of the same instant match.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		assertEquals(format.parse(published), format.parse(dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));
		// With the stored date equal to the snapshot's, nothing is newer and the check returns
		// false.
		assertFalse(service.getEventUpdates(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));
	}
}
