/*
 * Tests the partner list, both when reached from the selection screen with a category filter and
 * when opened directly over the event snapshot. The cases cover search narrowing and back closing
 * the drawer before the list. They also cover rereading a row after the details screen returns,
 * and a row star that queues an insert and then an update under one favourite id. Async tasks run
 * in place, so adapter counts can be read straight after opening.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import static co.belrerix.lib.TestSetup.onlyQueued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The partner list as PartnerSelectionList opens it, over the event snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerListTest {

	static final String ID = SingleEventHome.ID;

	Event event;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
		TestSetup.runAsyncTasksInPlace();
	}

	PartnerList open(Intent intent) {
		return Robolectric.buildActivity(PartnerList.class, intent).setup().get();
	}

	/**
	 * Carries no WHERE_CLAUSE extra, so the list shows every partner of the event: two in the
	 * snapshot.
	 */
	Intent listIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), PartnerList.class)
				.putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, ID);
	}

	static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.partner_list_list);
	}

	@Test
	public void merceologyChoiceFiltersThePartnerList() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PartnerSelectionList.class)
				.putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, ID);
		PartnerSelectionList selection = Robolectric.buildActivity(PartnerSelectionList.class, start).setup().get();
		ListView choices = (ListView) selection.findViewById(R.id.partner_selection_list_list);
		// "Merceology" swaps in the categories, Helmets before Tyres.
		shadowOf(choices).performItemClick(1);
		shadowOf(choices).performItemClick(0);

		Intent next = shadowOf(selection).getNextStartedActivity();
		assertEquals("C.id = 'cat-helmets'", next.getStringExtra(IntentName.WHERE_CLAUSE));
		// Opening the list with that clause leaves only the helmet exhibitor.
		ListView list = rows(open(next));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alfa Helmets", ((Partner) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void searchTextNarrowsTheList() {
		PartnerList activity = open(listIntent());
		assertEquals(2, rows(activity).getAdapter().getCount());

		((EditText) activity.findViewById(R.id.search_text)).setText("tyres");
		// Runs the filtering triggered by the text change before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(activity).getAdapter().getCount());
		assertEquals("Beta Tyres", ((Partner) rows(activity).getAdapter().getItem(0)).getName());
	}

	@Test
	public void backClosesTheOpenDrawerThenTheList() {
		PartnerList activity = open(listIntent());
		// The first back press only closes the open drawer and leaves the activity running; the
		// second one finishes it.
		activity.mNav.toggleRightDrawer();
		activity.onBackPressed();
		assertTrue(activity.mNav.isClosed());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returningFromDetailsRereadsTheRow() {
		PartnerList activity = open(listIntent());
		// Row 0 is partner-1, which the details intent carries as its id.
		shadowOf(rows(activity)).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("partner-1", details.getStringExtra(IntentName.ID));

		// As if the star was set in the details screen.
		new EventUGCDataTable().setFavourite(ID, "partner-1", 1, "fav-1", null);
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((Partner) rows(activity).getAdapter().getItem(0)).getFavourite());
	}

	@Test
	public void starMarksTheRowThenUnmarksItUnderTheSameId() throws Exception {
		PartnerList list = open(listIntent());
		ListView rows = rows(list);
		// Builds a standalone row for position 0 from the adapter, with no view to recycle, and
		// clicks its star directly.
		View row = rows.getAdapter().getView(0, null, rows);
		TextView star = (TextView) row.findViewById(R.id.partner_list_item_favourite);

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.partner_list_star_on), star.getCurrentTextColor());
		// Read after the first click, this favourite id must reappear in both the insert call and
		// the later update call.
		String id = new PartnerTable().getPartner("partner-1").getIdFavourite();
		assertEquals(1, new PartnerTable().getPartner("partner-1").getFavourite());
		JSONObject insert = new JSONObject(onlyQueued(QueueSupport.INSERT_FAVOURITE_PARTNER).getCall());
		assertEquals(id, insert.getString("id"));
		assertTrue(insert.getBoolean("favorite"));

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.partner_list_star_off), star.getCurrentTextColor());
		assertEquals(0, new PartnerTable().getPartner("partner-1").getFavourite());
		JSONObject update = new JSONObject(onlyQueued(QueueSupport.UPDATE_FAVOURITE_PARTNER).getCall());
		assertEquals(id, update.getString("id"));
		assertFalse(update.getBoolean("favorite"));
	}
}
