/*
 * Drives the ScheduleDetails screen under Robolectric over the event loaded by EventData.load
 * before each test. Each screen comes from the open helper, which passes a schedule id and the
 * event as intent extras. Tests act on the screen through focus loss, clicks, a camera result and
 * a local answering server. They then check the views through the text helper, the row through
 * ScheduleTable and the queued server calls through allQueued. Within a test the first action sets
 * the state that decides what the second action queues or stores.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import static co.belrerix.lib.TestSetup.allQueued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The schedule details, opened as ScheduleList opens them, over the event snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailsTest {

	/**
	 * Reloaded by setUp before every test; each open call passes this same object as the EVENT
	 * extra.
	 */
	Event event;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
	}

	/**
	 * setup() runs create, start and resume, so views are inflated and listeners attached before a
	 * test touches them; the id picks the schedule row, for example "sched-1".
	 */
	ScheduleDetails open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetails.class).putExtra(IntentName.ID, id).putExtra(IntentName.EVENT, event);
		return Robolectric.buildActivity(ScheduleDetails.class, intent).setup().get();
	}

	/**
	 * The id must name a TextView or a subclass; any other view type throws ClassCastException,
	 * and an id absent from the layout gives a NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScheduleFields() {
		ScheduleDetails details = open("sched-1");

		assertEquals("Opening", text(details, R.id.schedule_details_title));
		assertEquals("Acme", text(details, R.id.schedule_details_edited_by));
		assertEquals("Anna", text(details, R.id.schedule_details_speaker));
		assertEquals("Talks", text(details, R.id.schedule_details_thematic_area));
		assertEquals("Hall 1", text(details, R.id.schedule_details_place));
		assertEquals("a.pdf", text(details, R.id.schedule_details_attachment_title));
		assertEquals(View.VISIBLE, details.findViewById(R.id.schedule_details_attachment).getVisibility());

		// sched-2 has no speaker and no attachment, so both containers are GONE rather than shown
		// empty, while sched-1 above shows them filled.
		ScheduleDetails plain = open("sched-2");
		assertEquals(View.GONE, plain.findViewById(R.id.schedule_details_speaker_content).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.schedule_details_attachment).getVisibility());
	}

	@Test
	public void aScheduleWithoutAStartOpensWithoutItsTime() {
		// putNull writes SQL NULL into the start column, not an empty string; the where clause
		// quotes the id as a string literal.
		ContentValues noStart = new ContentValues();
		noStart.putNull(ScheduleSupport.SCHEDULE_START);
		SQLdataHelper.getInstance().update(ScheduleSupport.TABLE_NAME, noStart, ScheduleSupport.ID_SCHEDULE + " = 'sched-2'");

		// Opened only after the update, so the screen reads the row with the null start, and the
		// whole when container is hidden.
		ScheduleDetails details = open("sched-2");
		assertEquals(View.GONE, details.findViewById(R.id.schedule_details_when_content).getVisibility());
	}

	@Test
	public void noteIsQueuedAsCreateAndClearingDeletesIt() throws Exception {
		ScheduleDetails details = open("sched-1");
		EditText note = (EditText) details.findViewById(R.id.schedule_details_personal_note);

		note.setText("Front row");
		// The note is saved when the field loses focus, not per keystroke, so the test calls the
		// listener with hasFocus false instead of moving focus.
		note.getOnFocusChangeListener().onFocusChange(note, false);
		assertEquals("Front row", new ScheduleTable().getSchedule("sched-1").getNote());
		// The first queued create call carries the text under the "note_text" key of its JSON
		// body.
		assertEquals("Front row", new JSONObject(allQueued(QueueSupport.CREATE_SCHEDULE_NOTE).get(0).getCall()).getString("note_text"));

		// Emptying the field and leaving it queues one delete call, and the stored note becomes
		// null rather than an empty string.
		note.setText("");
		note.getOnFocusChangeListener().onFocusChange(note, false);
		assertEquals(1, allQueued(QueueSupport.DELETE_SCHEDULE_NOTE).size());
		assertNull(new ScheduleTable().getSchedule("sched-1").getNote());
	}

	@Test
	public void favouriteIsStoredAndQueued() throws Exception {
		ScheduleDetails details = open("sched-1");
		// The first click stores 1 and queues an insert; the second click stores 0 and queues an
		// update, not a second insert.
		details.findViewById(R.id.schedule_details_favourite_btn).performClick();

		assertEquals(1, new ScheduleTable().getSchedule("sched-1").getFavourite());
		JSONObject insert = new JSONObject(allQueued(QueueSupport.INSERT_FAVOURITE_SCHEDULE).get(0).getCall());
		assertTrue(insert.getBoolean("favorite"));

		details.findViewById(R.id.schedule_details_favourite_btn).performClick();
		assertEquals(0, new ScheduleTable().getSchedule("sched-1").getFavourite());
		assertFalse(new JSONObject(allQueued(QueueSupport.UPDATE_FAVOURITE_SCHEDULE).get(0).getCall()).getBoolean("favorite"));
	}

	@Test
	public void alarmOpensTheCalendarEditorFilledIn() throws Exception {
		ScheduleDetails details = open("sched-1");
		details.findViewById(R.id.schedule_details_alarm_btn).performClick();

		Intent insert = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Opening", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Hall 1", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// End minus begin is 3600000 ms, that is 60 × 60 × 1000, one hour for sched-1.
		assertEquals(3600000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}

	@Test
	public void attachmentIsDownloadedOnceAndOpenedOrExplainedWithoutAViewer() throws Exception {
		// The server gives these bytes as its fallback answer, so the saved file must be
		// "%PDF-1.4".length() bytes long, which is 8.
		AnsweringServer server = new AnsweringServer().fallback("%PDF-1.4".getBytes("UTF-8"));
		try {
			ScheduleDetails details = open("sched-1");
			details.findViewById(R.id.schedule_details_attachment).performClick();
			// The download finishes off the main thread: the loop polls up to 30 times at 100 ms,
			// about 3 s, idling the main looper so posted results run, and stops once an activity
			// start is seen.
			for (int i = 0; i < 30 && shadowOf(details).peekNextStartedActivity() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent pdf = shadowOf(details).getNextStartedActivity();
			assertEquals("application/pdf", pdf.getType());
			assertEquals("%PDF-1.4".length(), new File(pdf.getData().getPath()).length());
			// After a finished download the attachment icon shows the complete glyph.
			assertEquals(details.getString(R.string.icon_complete), text(details, R.id.schedule_details_attachment_icon));
		} finally {
			// Stopped in finally so the server does not outlive the test even when an assertion
			// fails.
			server.stop();
		}

		// Now local: no viewer on the device gives the notice.
		ScheduleDetails details = (ScheduleDetails) Robolectric.buildActivity(ScheduleDetails.class, new Intent(RuntimeEnvironment.getApplication(), ScheduleDetails.class).putExtra(IntentName.ID, "sched-1").putExtra(IntentName.EVENT, event)).setup().get();
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// no activity resolves, as on a device without a PDF viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		details.findViewById(R.id.schedule_details_attachment).performClick();
		// The notice is read from the dialog's alert text view, which must hold the pdf error
		// string.
		assertEquals(details.getString(R.string.dialog_pdf_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_validator_text)).getText().toString());
	}

	@Test
	public void aTakenPhotoIsListedAndSharedWithoutText() throws Exception {
		// The folder must exist before the camera output file can be written into it.
		new File(Const.FOLDER_PATH).mkdirs();
		TestSetup.registerMediaScanner();
		ScheduleDetails details = open("sched-1");
		details.findViewById(R.id.schedule_details_photo_btn).performClick();
		// The camera is started for a result, and EXTRA_OUTPUT names the file the screen expects.
		// The test writes a 40×30 JPEG there itself, then returns RESULT_OK with null data, so the
		// photo is picked up from the file, not from the result intent.
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);

		LinearLayout photos = (LinearLayout) details.findViewById(R.id.schedule_details_photo_lay);
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.photo_item_btn_share).performClick();
		// Sharing goes through a chooser, so the SEND intent is nested in EXTRA_INTENT; it carries
		// the photo file as the stream and no text.
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNull(share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	}
}
