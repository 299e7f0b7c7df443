package co.belrerix.motorbikeexpo.event.single.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.service.EventService;
import co.belrerix.motorbikeexpo.service.EventServiceTest;
import co.belrerix.motorbikeexpo.utils.entities.EventUtils;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The schedule list as ScheduleSelectionList opens it, over schedules stored by EventService: on
 * 23 January a talk and a show, on 24 January one talk.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

	static final String ID = SingleEventHome.ID;

	ScheduleSelectionList selection;
	ListView choices;

	@Before
	public void setUp() throws Exception {
		Field instance = SQLdataHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The list loads in an AsyncTask; run it in place so the rows are there after setup().
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		EventUtils snapshot = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create()
				.fromJson(EventServiceTest.resource("event_snapshot.json"), EventUtils.class);
		EventService service = new EventService();
		service.addEventScheduleTypes(snapshot.getScheduleTypes(), ID);
		service.addSchedules(snapshot.getSchedules(), ID, snapshot.getTimezone());

		Event event = new Event();
		event.setIdEvent(ID);
		event.setName("Motorbike Fair");
		event.setBarColor("#222222");
		event.setPageBackgroundColor("#333333");
		event.setPageIconColor("#EEEEEE");
		event.setPageLinkColor("#CC0000");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ScheduleSelectionList.class)
				.putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, ID);
		selection = Robolectric.buildActivity(ScheduleSelectionList.class, start).setup().get();
		choices = (ListView) selection.findViewById(R.id.schedule_selection_list_list);
	}

	ListView openNext() {
		Intent next = shadowOf(selection).getNextStartedActivity();
		ScheduleList list = Robolectric.buildActivity(ScheduleList.class, next).setup().get();
		return (ListView) list.findViewById(R.id.schedule_list_list);
	}

	@Test
	public void dayWithOneAreaListsThatDay() {
		shadowOf(choices).performItemClick(1);

		ListView rows = openNext();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Closing", ((Schedule) rows.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void dayWithAreasListsTheChosenArea() {
		// 23 January has two areas, so they replace the days: Shows, then Talks.
		shadowOf(choices).performItemClick(0);
		shadowOf(choices).performItemClick(1);

		ListView rows = openNext();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Opening", ((Schedule) rows.getAdapter().getItem(0)).getTitle());
	}
}
