/*
 * Tests the My Area screen, opened with the event snapshot and a starting tab index: 0 is
 * partners, 1 is schedules and 2 is the gallery. Each test first seeds favourites or photos
 * through the tables, then opens the screen and checks the list contents. It clicks an item,
 * checks the intent that is started for a result, and then delivers a result to confirm that the
 * list is rebuilt from the changed storage. setUp loads a fresh snapshot for every test and
 * switches async tasks to run in place before any activity is built.
 */
package co.belrerix.motorbikeexpo.event.single.myarea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.ShowPhoto;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerDetails;
import co.belrerix.motorbikeexpo.event.single.schedule.ScheduleDetails;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * My Area, opened as the event home opens it, over the event snapshot and the user's
 * favourites, notes and photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAreaTest {

	Event event;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
		// This must happen before open(), because the tests read adapter counts straight after
		// opening without idling any looper.
		TestSetup.runAsyncTasksInPlace();
	}

	/**
	 * Passes the event, the SingleEventHome id and the tab to show, then returns the resumed
	 * MyAreaHome.
	 */
	MyAreaHome open(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAreaHome.class).putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, SingleEventHome.ID).putExtra(IntentName.ID_TAB, tab);
		ActivityController<MyAreaHome> controller = Robolectric.buildActivity(MyAreaHome.class, intent).setup();
		// Fragment commits are asynchronous. Running them now puts the tab fragments' lists into
		// the view hierarchy so findViewById can reach them.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return controller.get();
	}

	/**
	 * Writes a 40×30 JPEG named module-id.jpg under Const.FOLDER_PATH and records it for
	 * SingleEventHome.ID, with the original and resized paths both pointing at that one file. It
	 * returns the absolute path so tests can compare it with intent extras. Calling it again with
	 * the same module and id overwrites the file.
	 */
	static String photo(String module, String id) throws Exception {
		// Creates the folder if it is missing; otherwise FileOutputStream fails to open the file.
		new File(Const.FOLDER_PATH).mkdirs();
		File file = new File(Const.FOLDER_PATH, module + "-" + id + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Photo photo = new Photo();
		photo.setModule(module);
		photo.setIdModule(id);
		photo.setPhoto(file.getAbsolutePath());
		photo.setResizedPhoto(file.getAbsolutePath());
		new PhotoTable().addPhoto(photo, SingleEventHome.ID);
		return file.getAbsolutePath();
	}

	@Test
	public void theAskedTabIsShownAndHighlighted() {
		MyAreaHome home = open(1);
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);

		assertEquals(1, tabs.getCurrentTab());
		// The selected tab's title is black and the other titles use tab_not_select; the check
		// after setCurrentTab(2) shows that the highlight moves with the selection.
		assertEquals(Color.BLACK, ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.tab_not_select), ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());

		tabs.setCurrentTab(2);
		assertEquals(Color.BLACK, ((TextView) tabs.getTabWidget().getChildAt(2).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.tab_not_select), ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());
	}

	@Test
	public void partnersTabListsTheMarkedOnesAndReloadsAfterTheDetails() {
		// Only partner-2 is marked as a favourite (flag 1, under favourite id fav-2), so the
		// partners tab should hold exactly one row, "Beta Tyres".
		new EventUGCDataTable().setFavourite(SingleEventHome.ID, "partner-2", 1, "fav-2", null);
		MyAreaHome home = open(0);
		ListView list = (ListView) home.findViewById(R.id.myarea_partner_list_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Beta Tyres", ((Partner) list.getAdapter().getItem(0)).getName());

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PartnerDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("partner-2", details.getStringExtra(IntentName.ID));

		// Unmarked in the details screen.
		new EventUGCDataTable().setFavourite(SingleEventHome.ID, "partner-2", 0, "fav-2", null);
		// The favourite is cleared before the result arrives. The reload on result therefore finds
		// no marked partner and shows the empty-state view.
		shadowOf(home).receiveResult(details, Activity.RESULT_OK, new Intent());
		// Runs any work posted while the result was handled before the empty view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.myarea_partner_no_result).getVisibility());
	}

	@Test
	public void schedulesTabListsTheOnesWithAPhotoAndOpensTheirDetails() throws Exception {
		// Attaching a photo to sched-2 is what puts that schedule in the schedules tab; the tab
		// should list only "Stunt show" and hide its empty view.
		photo("Schedule", "sched-2");
		MyAreaHome home = open(1);
		ListView list = (ListView) home.findViewById(R.id.myarea_schedule_content_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Stunt show", ((Schedule) list.getAdapter().getItem(0)).getTitle());
		assertEquals(View.GONE, home.findViewById(R.id.myarea_schedule_no_result).getVisibility());

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ScheduleDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("sched-2", details.getStringExtra(IntentName.ID));
	}

	@Test
	public void galleryShowsTheEventPhotosNewestFirstAndDropsADeletedOne() throws Exception {
		String event = photo(EventSupport.TABLE_NAME, SingleEventHome.ID);
		// The gap of more than a second makes the partner photo strictly newer than the event
		// photo, so a newest-first grid places it at position 0.
		Thread.sleep(1100);
		String partner = photo(PartnerSupport.TABLE_NAME, "partner-1");
		MyAreaHome home = open(2);
		ListView grid = (ListView) home.findViewById(R.id.gallery_list);
		assertEquals(2, grid.getAdapter().getCount());

		shadowOf(grid).performItemClick(0);
		Intent show = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ShowPhoto.class.getName(), show.getComponent().getClassName());
		// Opening the viewer passes the photo path, the partner name as title, the partners icon
		// and the partner id.
		assertEquals(partner, show.getStringExtra(IntentName.PHOTO_PATH));
		assertEquals("Alfa Helmets", show.getStringExtra(IntentName.TITLE));
		assertEquals(R.string.icon_circle_partners, show.getIntExtra(IntentName.LOGO, -1));
		assertEquals("partner-1", show.getStringExtra(IntentName.ID));

		// Deleted in the viewer.
		new PhotoTable().deletePhoto(partner);
		shadowOf(home).receiveResult(show, Activity.RESULT_OK, new Intent());
		assertEquals(1, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		assertEquals(event, shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra(IntentName.PHOTO_PATH));
	}
}
