/*
 * Tests the path from ScheduleSelectionList to ScheduleList. setUp opens the selection screen with
 * the event and its id; a test clicks choices there, and openNext builds ScheduleList from the
 * intent the selection started and returns its list. Async tasks run in place, so lists are filled
 * before the assertions. The last two tests act on ScheduleList itself: closing the drawer before
 * finishing, and the star toggle with its colour, stored favourite and queued calls.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import static co.belrerix.lib.TestSetup.onlyQueued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Schedule;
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
 * The schedule list as ScheduleSelectionList opens it, over the event snapshot's schedules: on
 * 23 January a talk and a show, on 24 January one talk.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

	/**
	 * The event id that the snapshot's schedules belong to.
	 */
	static final String ID = SingleEventHome.ID;

	Event event;
	ScheduleSelectionList selection;
	ListView choices;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
		// Set before the activity is built, so any AsyncTask it starts completes inside setup()
		// and the adapter already holds its rows.
		TestSetup.runAsyncTasksInPlace();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ScheduleSelectionList.class)
				.putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, ID);
		selection = Robolectric.buildActivity(ScheduleSelectionList.class, start).setup().get();
		choices = (ListView) selection.findViewById(R.id.schedule_selection_list_list);
	}

	/**
	 * Consumes the next started activity, so it must follow a click that started ScheduleList;
	 * with no started activity, next is null and the build fails.
	 */
	ListView openNext() {
		Intent next = shadowOf(selection).getNextStartedActivity();
		ScheduleList list = Robolectric.buildActivity(ScheduleList.class, next).setup().get();
		return (ListView) list.findViewById(R.id.schedule_list_list);
	}

	@Test
	public void dayWithOneAreaListsThatDay() {
		// Position 1 is the second day, which has one area, so the click goes straight to the
		// schedule list.
		shadowOf(choices).performItemClick(1);

		ListView rows = openNext();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Closing", ((Schedule) rows.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void dayWithAreasListsTheChosenArea() {
		// 23 January has two areas, so they replace the days: Shows, then Talks.
		shadowOf(choices).performItemClick(0);
		// The second click lands on the same ListView, now showing areas, and position 1 picks the
		// second area.
		shadowOf(choices).performItemClick(1);

		ListView rows = openNext();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Opening", ((Schedule) rows.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void backClosesTheOpenDrawerThenTheList() {
		shadowOf(choices).performItemClick(1);
		ScheduleList list = Robolectric.buildActivity(ScheduleList.class, shadowOf(selection).getNextStartedActivity()).setup().get();
		// With the right drawer open, the first back press only closes it; the second one finishes
		// the activity.
		list.mNav.toggleRightDrawer();
		list.onBackPressed();
		assertTrue(list.mNav.isClosed());
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void starMarksTheScheduleThenUnmarksItUnderTheSameId() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleList.class).putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, SingleEventHome.ID);
		// Opened directly, without the selection step; row 0 is sched-1, as the table reads below
		// confirm.
		ScheduleList list = Robolectric.buildActivity(ScheduleList.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.schedule_list_list);
		// getView with a null convertView inflates a fresh row whose star listener acts on that
		// schedule.
		View row = rows.getAdapter().getView(0, null, rows);
		TextView star = (TextView) row.findViewById(R.id.schedule_list_item_favourite);

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.schedule_list_star_on), star.getCurrentTextColor());
		// The favourite id is read after the first click, and the later update must name it too,
		// so turning the star off changes that record instead of creating another.
		String id = new ScheduleTable().getSchedule("sched-1").getIdFavourite();
		assertEquals(1, new ScheduleTable().getSchedule("sched-1").getFavourite());
		JSONObject insert = new JSONObject(onlyQueued(QueueSupport.INSERT_FAVOURITE_SCHEDULE).getCall());
		assertEquals(id, insert.getString("id"));
		assertTrue(insert.getBoolean("favorite"));

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.schedule_list_star_off), star.getCurrentTextColor());
		assertEquals(0, new ScheduleTable().getSchedule("sched-1").getFavourite());
		JSONObject update = new JSONObject(onlyQueued(QueueSupport.UPDATE_FAVOURITE_SCHEDULE).getCall());
		assertEquals(id, update.getString("id"));
		assertFalse(update.getBoolean("favorite"));
	}
}
