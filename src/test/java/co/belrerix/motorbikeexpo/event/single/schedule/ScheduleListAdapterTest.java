package co.belrerix.motorbikeexpo.event.single.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * J34: the star of a row in the schedule list that ScheduleSelectionList opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListAdapterTest {

	@Test
	public void starMarksTheScheduleThenUnmarksItUnderTheSameId() throws Exception {
		Event event = EventData.load();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleList.class).putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, SingleEventHome.ID);
		ScheduleList list = Robolectric.buildActivity(ScheduleList.class, intent).setup().get();
		for (int i = 0; i < 50 && ((ListView) list.findViewById(R.id.schedule_list_list)).getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView rows = (ListView) list.findViewById(R.id.schedule_list_list);
		View row = rows.getAdapter().getView(0, null, rows);
		TextView star = (TextView) row.findViewById(R.id.schedule_list_item_favourite);

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.schedule_list_star_on), star.getCurrentTextColor());
		String id = new ScheduleTable().getSchedule("sched-1").getIdFavourite();
		assertEquals(1, new ScheduleTable().getSchedule("sched-1").getFavourite());
		JSONObject insert = new JSONObject(queued(QueueSupport.INSERT_FAVOURITE_SCHEDULE).getCall());
		assertEquals(id, insert.getString("id"));
		assertTrue(insert.getBoolean("favorite"));

		star.performClick();
		assertEquals(list.getResources().getColor(R.color.schedule_list_star_off), star.getCurrentTextColor());
		assertEquals(0, new ScheduleTable().getSchedule("sched-1").getFavourite());
		JSONObject update = new JSONObject(queued(QueueSupport.UPDATE_FAVOURITE_SCHEDULE).getCall());
		assertEquals(id, update.getString("id"));
		assertFalse(update.getBoolean("favorite"));
	}

	static Queue queued(String method) {
		ArrayList<Queue> found = new ArrayList<Queue>();
		for (Queue queue : new QueueTable().getQueue())
			if (queue.getMethodName().equals(method))
				found.add(queue);
		assertEquals(1, found.size());
		return found.get(0);
	}
}
