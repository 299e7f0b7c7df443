/*
 * Tests ShowPhoto's buttons for a photo stored in the photo table. setUp loads the test event into
 * a fresh database, writes a small JPEG under Const.FOLDER_PATH and records it as a photo of the
 * partner with id partner-1 for that event. open starts the viewer with the extras the gallery
 * would pass, for the module given. The tests click the viewer's controls and check the result
 * code, the intents it starts and the rows left in the photo table.
 */
package co.belrerix.motorbikeexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo viewer, opened as the My Area gallery opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPhotoTest {

	Event event;
	String path;

	@Before
	public void setUp() throws Exception {
		// EventData.load also gives the database a fresh start, so the photo row added below is
		// the only one.
		event = EventData.load();
		// The folder must exist before FileOutputStream can create the file in it.
		new File(Const.FOLDER_PATH).mkdirs();
		File file = new File(Const.FOLDER_PATH, "IMG_partner.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		path = file.getAbsolutePath();
		Photo photo = new Photo();
		photo.setModule(PartnerSupport.TABLE_NAME);
		photo.setIdModule("partner-1");
		photo.setPhoto(path);
		// The original and the resized photo point at the same file.
		photo.setResizedPhoto(path);
		new PhotoTable().addPhoto(photo, SingleEventHome.ID);
	}

	ShowPhoto open(String module) {
		// The module goes in both as MODULE and as FROM, and TITLE is the text the share test
		// expects in the shared message.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhoto.class).putExtra(IntentName.PHOTO_PATH, path).putExtra(IntentName.ID, "partner-1")
				.putExtra(IntentName.EVENT, event).putExtra(IntentName.MODULE, module).putExtra(IntentName.FROM, module)
				.putExtra(IntentName.TITLE, "Alfa Helmets").putExtra(IntentName.LOGO, R.string.icon_circle_partners);
		return Robolectric.buildActivity(ShowPhoto.class, intent).setup().get();
	}

	@Test
	public void deleteAfterConfirmingRemovesThePhotoAndReportsIt() {
		// The first viewer backs out: undo in the dialog, then close, must leave RESULT_CANCELED
		// and keep the row.
		ShowPhoto undone = open(PartnerSupport.TABLE_NAME);
		undone.findViewById(R.id.show_photo_gallery_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_photo_btn_undo).performClick();
		undone.findViewById(R.id.show_photo_gallery_close).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(undone).getResultCode());
		assertEquals(1, new PhotoTable().getPhotos(PartnerSupport.TABLE_NAME, "partner-1").size());

		// A second viewer confirms the delete, so it finishes with RESULT_OK and the row is gone.
		ShowPhoto viewer = open(PartnerSupport.TABLE_NAME);
		viewer.findViewById(R.id.show_photo_gallery_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_photo_btn_ok).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals(0, new PhotoTable().getPhotos(PartnerSupport.TABLE_NAME, "partner-1").size());
	}

	@Test
	public void sharingAPartnerPhotoAddsTheTextAndTheTitleOpensItsOwner() {
		ShowPhoto partner = open(PartnerSupport.TABLE_NAME);
		partner.findViewById(R.id.show_photo_gallery_share).performClick();
		// The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(partner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is share_photo_desc formatted with the title extra.
		assertEquals(String.format(partner.getString(R.string.share_photo_desc), "Alfa Helmets"), share.getStringExtra(Intent.EXTRA_TEXT));
		// Tapping the title opens the partner's detail page with the photo's owner id.
		partner.findViewById(R.id.show_photo_gallery_title).performClick();
		Intent owner = shadowOf(partner).getNextStartedActivity();
		assertEquals(PartnerDetails.class.getName(), owner.getComponent().getClassName());
		assertEquals("partner-1", owner.getStringExtra(IntentName.ID));

		// For a schedule photo the share carries no text, and the logo, not the title, is tapped
		// to open ScheduleDetails.
		ShowPhoto schedule = open(ScheduleSupport.TABLE_NAME);
		schedule.findViewById(R.id.show_photo_gallery_share).performClick();
		assertNull(((Intent) shadowOf(schedule).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		schedule.findViewById(R.id.show_photo_gallery_logo).performClick();
		assertEquals(ScheduleDetails.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
	}
}
