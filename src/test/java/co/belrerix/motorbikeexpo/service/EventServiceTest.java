/*
 * Checks two EventService fetches against the answering server that EventData starts. The header
 * fetch must store the event's name and exactly one background image. The details fetch gets
 * snapshots listed newest first and must still leave the newer snapshot's partner changes and date
 * in place. Each test starts from an empty database and a new server, which is stopped afterwards
 * so a snapshot listing set by one test never reaches the next.
 */
package co.belrerix.motorbikeexpo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of EventService over the test event (EventData), whose header and snapshots the
 * answering server forces: the language pairs of the header and the order of listed snapshots.
 */
@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {

	static final String ID = SingleEventHome.ID;
	AnsweringServer server;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		// Started after the database reset; the second test replaces the snapshot listing on this
		// same server.
		server = EventData.serve("[]");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void headerStoresTheTranslationsOfEachLanguagePairAndItsImage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The header call is passed a fully set-up activity, and its boolean result is true on
		// success.
		assertTrue(new EventService().getEventHeader(activity, ID));

		// The name is read back from EventTable, so this proves the header was stored and not just
		// parsed.
		assertEquals("Motorbike Fair", new EventTable().getEventDetail(ID).getName());
		// The image arrives as a map, quoted back into JSON by EventService.
		ArrayList<Media> backgrounds = new MediaTable().getEventBackgroundMediaUrls(ID);
		// A count of exactly one shows the header's image was stored once for the event.
		assertEquals(1, backgrounds.size());
		// Id and URL must both survive the round trip from map to JSON to the media table.
		assertEquals("bg-en", backgrounds.get(0).getId());
		assertEquals("http://files.example/bg-en.jpg", backgrounds.get(0).getUrl());
	}

	@Test
	public void snapshotsApplyOldestFirstSoTheNewestWins() throws Exception {
		// Listed newest first: the rename and the deletion must still land last.
		EventData.listSnapshots(server, "[" + EventData.snapshot("2016-01-21T10:00:00+0100", "event_snapshot_2.json") + ", "
				+ EventData.snapshot("2016-01-20T10:00:00+0100", "event_snapshot.json") + "]");
		Application app = RuntimeEnvironment.getApplication();
		// The epoch is passed as the last update date. It is earlier than both snapshot
		// timestamps, so both snapshots are applied.
		assertTrue(new EventService().getEventDetails(app, ID, "1970-01-01T00:00:00+0000"));

		ArrayList<Partner> partners = new PartnerSearchUtils().getEventPartners(ID, null, null, 0, 10);
		// One partner left means the deletion in the newer snapshot ran after the older snapshot
		// had added the partners.
		assertEquals(1, partners.size());
		// The renamed name comes from the newer snapshot, so it must win over the older one.
		assertEquals("Alfa Helmets Ltd", partners.get(0).getName());
		// The stored module date is the newer of the two timestamps, not the one listed last.
		assertEquals("2016-01-21T10:00:00+0100", new UpdateDateTable().getUpdateDate(ID, UpdateDateSupport.EVENT_MODULE));
	}
}
