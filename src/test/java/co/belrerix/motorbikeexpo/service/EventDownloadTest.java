package co.belrerix.motorbikeexpo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.UserService;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Accounts;
import stubs.server.ReplacementServer;

/**
 * The event download and update of the event home (J11, J12), in the order SingleEventHome makes
 * the calls, against the replacement server: header, update check, snapshot download into the
 * tables, then a check with the stored last_update that finds nothing new.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDownloadTest {

	private ReplacementServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestDatabase.fresh();
		server = new ReplacementServer().start(0);
		System.setProperty("belrerix.server", server.getAddress());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The public token, as Splash gets it.
		String token = new UserService().getPublicAccessToken(Accounts.CLIENT_ID, Accounts.CLIENT_SECRET, Accounts.PUBLIC_USERNAME, Accounts.PUBLIC_PASSWORD);
		activity.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).edit().putString("token_belrerix_public", token).commit();
	}

	@After
	public void tearDown() {
		System.clearProperty("belrerix.server");
		server.stop();
	}

	@Test
	public void eventIsDownloadedIntoTheTablesAndThenFoundUpToDate() throws Exception {
		String id = SingleEventHome.ID;
		EventService service = new EventService();
		UpdateDateTable dates = new UpdateDateTable();

		assertTrue(service.getEventHeader(activity, id));
		assertEquals("Motorbike Fair", new EventTable().getEventDetail(id).getName());
		assertTrue(service.getEventUpdates(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));

		assertTrue(service.getEventDetails(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));
		assertEquals(3, new PartnerSearchUtils().getEventPartnersCount(id, null, null));
		assertEquals(4, new ScheduleTable().getEventSchedules(id, null, null).size());
		ArrayList<Poi> pois = new PoiTable().getPois("map-fair");
		assertEquals(4, pois.size());
		for (Poi poi : pois)
			assertTrue(poi.getIcon(), activity.getResources().getIdentifier(poi.getIcon(), "drawable", activity.getPackageName()) != 0);

		// The snapshot's date, stored as the next last_update, lists nothing newer.
		assertFalse(service.getEventUpdates(activity, id, dates.getUpdateDate(id, UpdateDateSupport.EVENT_MODULE)));
	}
}
