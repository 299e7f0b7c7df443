package co.belrerix.motorbikeexpo.event.single.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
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
 * The partner list as PartnerSelectionList opens it, over partners stored by EventService.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerListTest {

	static final String ID = SingleEventHome.ID;

	Event event = new Event();

	@Before
	public void setUp() throws Exception {
		Field instance = SQLdataHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The lists load in an AsyncTask; run it in place so the rows are there after setup().
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		EventUtils snapshot = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create()
				.fromJson(EventServiceTest.resource("event_snapshot.json"), EventUtils.class);
		EventService service = new EventService();
		service.addEventPartnerGroups(snapshot.getGroups(), ID);
		service.addCategories(snapshot.getPartnerCategories(), ID);
		service.addPartners(snapshot.getPartners(), ID, null);
		event.setIdEvent(ID);
		event.setName("Motorbike Fair");
		event.setTextColor("#FFFFFF");
		event.setBarColor("#222222");
		event.setPageBackgroundColor("#333333");
		event.setPageIconColor("#EEEEEE");
		event.setPageLinkColor("#CC0000");
	}

	PartnerList open(Intent intent) {
		return Robolectric.buildActivity(PartnerList.class, intent).setup().get();
	}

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
		ListView list = rows(open(next));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alfa Helmets", ((Partner) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void searchTextNarrowsTheList() {
		PartnerList activity = open(listIntent());
		assertEquals(2, rows(activity).getAdapter().getCount());

		((EditText) activity.findViewById(R.id.search_text)).setText("tyres");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(activity).getAdapter().getCount());
		assertEquals("Beta Tyres", ((Partner) rows(activity).getAdapter().getItem(0)).getName());
	}

	@Test
	public void returningFromDetailsRereadsTheRow() {
		PartnerList activity = open(listIntent());
		shadowOf(rows(activity)).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("partner-1", details.getStringExtra(IntentName.ID));

		// As if the star was set in the details screen.
		new EventUGCDataTable().setFavourite(ID, "partner-1", 1, "fav-1", null);
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((Partner) rows(activity).getAdapter().getItem(0)).getFavourite());
	}
}
