/*
 * Robolectric tests of the partner, schedule and favourite tables for one event, each starting
 * from a fresh database. Partners are read back with translation, logo and categories, and checked
 * under name search, category filter, favourites and deletion. Schedules are checked for sort
 * order by start, search, grouping by day, attachment and favourite removal. One test checks that
 * parsing a time for another zone leaves the shared date formatter alone.
 */
package co.belrerix.lib.database.table;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.entities.Category;
import co.belrerix.lib.entities.CategoryTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerTranslation;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.ScheduleTranslation;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PartnerScheduleTableTest {

	/**
	 * Event id that every partner, category and schedule row here belongs to.
	 */
	private static final String EVENT = "event-1";

	private PartnerTable partners;
	private ScheduleTable schedules;
	private EventUGCDataTable ugc;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		partners = new PartnerTable();
		schedules = new ScheduleTable();
		ugc = new EventUGCDataTable();
	}

	@Test
	public void partnerIsReadBackWithTranslationLogoAndCategories() {
		Partner partner = partner("p1", "O'Neill Helmets");
		partner.setCity("Riverton");
		partner.setCompanyLogo("logo-1");
		Media logo = new Media();
		logo.setId("logo-1");
		logo.setPath("/sdcard/oneill.png");
		// The partner's logo id matches the media id, so the read returns the media path in its
		// place.
		partners.addPartner(partner, 0, EVENT, translations(partner), logo);
		addCategory("c1", "Helmets", "p1");
		addCategory("c2", "Apparel", "p1");

		Partner read = partners.getPartner("p1");
		assertEquals("O'Neill Helmets", read.getName());
		assertEquals("Riverton", read.getCity());
		assertEquals("/sdcard/oneill.png", read.getCompanyLogo());
		// Category names are sorted and joined so that each ends with a newline, with a comma
		// before all but the last newline.
		assertEquals("Apparel,\nHelmets\n", read.getCategories());

		// A name search containing an apostrophe matches O'Neill.
		assertEquals(1, partners.getEventPartners(EVENT, "O'Ne", null).size());
		assertEquals(0, partners.getEventPartners(EVENT, "Ducati", null).size());
		// Only c2 is given, and the partner is still listed through its Apparel category.
		assertEquals(1, partners.getEventPartnersByCategories(EVENT, new ArrayList<>(Arrays.asList("c2"))).size());
	}

	@Test
	public void favouriteAndDeleteChangeWhatTheListsShow() {
		partners.addPartner(partner("p1", "Alpha"), 0, EVENT, translations(partner("p1", "Alpha")), null);
		partners.addPartner(partner("p2", "beta"), 0, EVENT, translations(partner("p2", "beta")), null);

		// Flag 1 and favourite id fav-1 mark p2 as a favourite.
		ugc.setFavourite(EVENT, "p2", 1, "fav-1", null);
		ArrayList<Partner> favourites = partners.getEventFavouritePartners(EVENT);
		assertEquals(1, favourites.size());
		assertEquals("p2", favourites.get(0).getId());
		assertEquals("fav-1", favourites.get(0).getIdFavourite());

		ArrayList<Partner> all = partners.getEventPartners(EVENT, null, null);
		// Alpha comes first in the full list, and p2 in second place carries its favourite flag.
		assertEquals("Alpha", all.get(0).getName());
		assertEquals(1, all.get(1).getFavourite());

		// Setting flag 0 with revision 2-f on fav-1 drops p2 from the favourites, while the
		// revision stays readable.
		ugc.updateFavourite(0, "fav-1", "2-f");
		assertEquals(0, partners.getEventFavouritePartners(EVENT).size());
		assertEquals("2-f", ugc.getFavouriteRevision("p2"));

		// Removing p1 from the event hides it from the event list, yet getPartner still finds it
		// by id.
		partners.deletePartner("p1", EVENT);
		assertEquals(1, partners.getEventPartners(EVENT, null, null).size());
		assertEquals("Alpha", partners.getPartner("p1").getName());
	}

	@Test
	public void schedulesAreSortedFilteredAndReadWithTheirAttachment() throws Exception {
		Media attachment = new Media();
		attachment.setId("att-1");
		attachment.setPath("/sdcard/programme.pdf");
		attachment.setFileName("programme.pdf");
		attachment.setSize(2048);
		addSchedule("s1", "Closing party", "2026-05-02T20:00:00", null, null);
		// Added in reverse start order, so the checks below show the list is sorted by start
		// rather than by insertion.
		addSchedule("s2", "Keynote", "2026-05-01T10:00:00", "att-1", attachment);

		ArrayList<Schedule> all = schedules.getEventSchedules(EVENT, null, null);
		assertEquals(2, all.size());
		assertEquals("s2", all.get(0).getId());
		assertEquals("2026-05-01T10:00:00", DateUtils.FORMAT_DATE_TIME.format(all.get(0).getStartAt()));
		// The lowercase search matches the title Keynote.
		assertEquals(1, schedules.getEventSchedules(EVENT, "keynote", null).size());

		Schedule keynote = schedules.getSchedule("s2");
		assertEquals("Keynote", keynote.getTitle());
		// The attachment id on the translation resolves to the media's path and file name.
		assertEquals("/sdcard/programme.pdf", keynote.getAttachment());
		assertEquals("programme.pdf", keynote.getAttachmentTitle());
		assertNull(schedules.getSchedule("s1").getAttachment());

		// One entry for each day that has a schedule.
		ArrayList<ObjectHelper> days = schedules.getDates(EVENT);
		assertEquals(2, days.size());
		ArrayList<Schedule> secondDay = schedules.getEventSchedulesByDate(EVENT, new ArrayList<>(Collections.singletonList("2026-05-02")));
		assertEquals(1, secondDay.size());
		assertEquals("s1", secondDay.get(0).getId());

		ugc.setFavourite(EVENT, "s1", 1, "fav-2", null);
		assertEquals("s1", schedules.getEventFavouriteSchedule(EVENT, null).get(0).getId());
		// Deleting s1 also removes it from the favourites.
		schedules.deleteSchedule("s1", EVENT);
		assertEquals(1, schedules.getEventSchedules(EVENT, null, null).size());
		assertEquals(0, schedules.getEventFavouriteSchedule(EVENT, null).size());
	}

	private static Partner partner(String id, String name) {
		Partner partner = new Partner();
		partner.setId(id);
		partner.setName(name);
		return partner;
	}

	private static ArrayList<PartnerTranslation> translations(Partner partner) {
		PartnerTranslation translation = new PartnerTranslation();
		translation.setId(partner.getId());
		translation.setLanguage(Const.getLanguage());
		translation.setName(partner.getName());
		return new ArrayList<>(Collections.singletonList(translation));
	}

	@Test
	public void aTimeParsedForAnotherZoneShowsItsClockAndLeavesTheSharedFormatAlone() throws Exception {
		// parseDate takes a zone id and a local date-time string.
		Date tokyo = new InteractionTable().parseDate("Asia/Tokyo", "2027-01-23T09:00:00");

		// The shared formatter must keep the default zone after parseDate, or every later format
		// call would be shifted.
		assertEquals(TimeZone.getDefault(), DateUtils.FORMAT_DATE_TIME.getTimeZone());
		assertEquals("2027-01-23T18:00:00", DateUtils.FORMAT_DATE_TIME.format(tokyo));
	}

	private static void addCategory(String id, String name, String idPartner) {
		Category category = new Category();
		category.setId(id);
		category.setIdModule(EVENT);
		CategoryTranslation translation = new CategoryTranslation();
		translation.setId(id);
		translation.setLanguage(Const.getLanguage());
		translation.setName(name);
		new CategoryTable().addCategory(category, 0, new ArrayList<>(Collections.singletonList(translation)));
		// Links the partner to the category, which is what puts the name into the partner's
		// category list.
		new PartnerCategoryTable().addRelationship(idPartner, id);
	}

	private void addSchedule(String id, String title, String start, String attachmentId, Media attachment) throws Exception {
		Schedule schedule = new Schedule();
		schedule.setId(id);
		schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(start));
		// End equals start; only the start is checked by these tests.
		schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(start));
		ScheduleTranslation translation = new ScheduleTranslation();
		translation.setId(id);
		translation.setLanguage(Const.getLanguage());
		translation.setTitle(title);
		translation.setAttachment(attachmentId);
		ArrayList<Media> media = new ArrayList<>();
		if (attachment != null) {
			media.add(attachment);
		}
		schedules.addSchedule(schedule, 0, EVENT, new ArrayList<>(Collections.singletonList(translation)), media);
	}
}
