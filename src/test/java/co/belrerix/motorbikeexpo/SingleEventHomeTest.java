/*
 * Tests the event home against the answering server. Each test starts from a fresh database with
 * the server answering the event header and its files, and stops it afterwards. The header lists
 * no snapshots unless a test relists them. settle idles the main looper thirty times with 100 ms
 * sleeps, about three seconds, so the background downloads can post their results. eventCalls
 * counts header requests, which lets a test tell whether a second open asked the server again. The
 * tests then check the module buttons, dialogs, started intents and tables.
 */
package co.belrerix.motorbikeexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.businesscard.BCardCreateMainInfo;
import co.belrerix.lib.database.table.InteractionTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerSelectionList;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The event home against a server on this machine that answers the event endpoint and
 * its files.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleEventHomeTest {

	/**
	 * The server is new for each test; eventCalls reads the requests it records, each starting
	 * with method and path.
	 */
	AnsweringServer server;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		// An empty list in the header means no snapshot to offer, so no update dialog appears.
		server = EventData.serve("[]");
	}

	@After
	public void tearDown() {
		// Stopping the server here keeps one test's server from answering the next.
		server.stop();
	}

	int eventCalls() {
		int calls = 0;
		// Only header requests count, not the file downloads under /files/.
		for (String call : server.requests())
			if (call.startsWith("GET /api/1/event/"))
				calls++;
		return calls;
	}

	static void settle() throws Exception {
		// A fixed number of rounds, not a wait for quiet; the sleep gives the background threads
		// real time between idles.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	@Test
	public void firstOpenDownloadsTheEventAndShowsOneButtonPerActiveModule() throws Exception {
		SingleEventHome home = Robolectric.buildActivity(SingleEventHome.class).setup().get();
		settle();

		LinearLayout buttons = (LinearLayout) home.findViewById(R.id.single_event_lay_buttons);
		// The test event has two active modules, so two buttons, with partners first.
		assertEquals(2, buttons.getChildCount());
		assertEquals(home.getString(R.string.event_single_btn_partner), ((TextView) buttons.getChildAt(0).findViewById(R.id.single_event_button_title)).getText().toString());

		buttons.getChildAt(0).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PartnerSelectionList.class.getName(), next.getComponent().getClassName());
		// The partner list gets the event id under ID_EVENT.
		assertEquals(SingleEventHome.ID, next.getStringExtra(IntentName.ID_EVENT));
	}

	@Test
	public void aSecondOpenWithinHalfAnHourBuildsAtOnceAndAsksNothing() throws Exception {
		// The first open downloads the event and fills the database; calls holds the header count
		// after it.
		Robolectric.buildActivity(SingleEventHome.class).setup();
		settle();
		int calls = eventCalls();

		SingleEventHome again = Robolectric.buildActivity(SingleEventHome.class).setup().get();
		// The buttons are already there before settle, so the second open builds them from the
		// database without waiting for the server.
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.single_event_lay_buttons)).getChildCount());
		settle();
		// No further header request went out during the second open.
		assertEquals(calls, eventCalls());
	}

	@Test
	public void listedSnapshotsAreAskedForAndAppliedOnOk() throws Exception {
		// The header now lists one snapshot entry pointing at the test snapshot file.
		EventData.listSnapshots(server, "[" + EventData.snapshot("2016-01-20T10:00:00+0100", "event_snapshot.json") + "]");
		Robolectric.buildActivity(SingleEventHome.class).setup();
		settle();

		// The home asks before applying the listed snapshot.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.dialog_event_update_btn_ok).performClick();
		settle();

		// After OK the snapshot's two partners are stored, and the module's update date equals the
		// entry's updated_at.
		assertEquals(2, new PartnerSearchUtils().getEventPartnersCount(SingleEventHome.ID, null, null));
		assertEquals("2016-01-20T10:00:00+0100", new UpdateDateTable().getUpdateDate(SingleEventHome.ID, UpdateDateSupport.EVENT_MODULE));
	}

	@Test
	public void addBCardTellsALoggedOutUserAndOffersTheWaysToALoggedInOne() throws Exception {
		SingleEventHome home = Robolectric.buildActivity(SingleEventHome.class).setup().get();
		settle();

		// With no user signed in, the button only shows a notice whose OK closes it.
		home.findViewById(R.id.single_event_add_bcard).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_bcard_error_add_not_logged), ((TextView) notice.findViewById(R.id.dialog_alert_bcard_set_default_text)).getText().toString());
		notice.findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok).performClick();
		assertFalse(notice.isShowing());

		// Once signed in, the same button offers a choice; the manual option starts card creation
		// with a card marked as received manually.
		TestSetup.signIn("user-token");
		home.findViewById(R.id.single_event_add_bcard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_received_bcard_manually).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY, ((BusinessCard) next.getSerializableExtra(IntentName.BCARD)).getState());
	}

	@Test
	public void aTakenPhotoIsStoredResizedForTheEvent() throws Exception {
		new File(Const.FOLDER_PATH).mkdirs();
		TestSetup.registerMediaScanner();
		SingleEventHome home = Robolectric.buildActivity(SingleEventHome.class).setup().get();
		settle();

		home.findViewById(R.id.single_event_add_photo).performClick();
		// The camera request is started for a result, and its EXTRA_OUTPUT names the file the home
		// expects the shot in.
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes the shot itself, as the camera would.
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result comes back with null data, so the home has to use the file it named.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

		// One photo row for the event: the original path is the shot, the resized file is not
		// empty, and one event photo interaction exists.
		ArrayList<Photo> photos = new PhotoTable().getPhotos(EventSupport.TABLE_NAME, SingleEventHome.ID);
		assertEquals(1, photos.size());
		assertEquals(shot.getAbsolutePath(), photos.get(0).getPhoto());
		assertTrue(new File(photos.get(0).getResizedPhoto()).length() > 0);
		assertEquals(1, new InteractionTable().getEventPhotos(SingleEventHome.ID).size());
	}
}
