/*
 * Runs the card creation wizard from its first form to the saved card, on a fresh database for
 * each test. Each test fills the step one form, presses its continue button, then clicks each
 * pager page's continue button through next(). Picture results are fed into the activity's result
 * handling in place of the camera or gallery. The tests check the stored own card, the queued
 * server call, the validation dialogs that keep the wizard on step one, the back path that
 * restarts step one with the card, the shorter wizard for a photographed card, and an edit that
 * updates rather than adds.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.queued;
import static co.belrerix.lib.TestSetup.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The card wizard. Step 1 is BCardCreateMainInfo's form; its pager then shows
 * the create pages, and the last one saves the card.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardCreateMainInfoTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty database, so counts such as one own card are exact.
		TestSetup.freshDatabase();
		// Splash makes this folder, which holds the pictures and the queued card files.
		new File(Const.FOLDER_PATH).mkdirs();
	}

	@Test
	public void newOwnCardIsSavedWithThePickedCompanyLogo() {
		// With no card extra, the wizard starts a new own card.
		BCardCreateMainInfo activity = start(null);
		fillStepOne(activity, "mario@moto.example");
		// After this click the pager shows its first page, the contacts page.
		click(activity.findViewById(R.id.bcard_create_main_info_continue));

		((EditText) page(activity).findViewById(R.id.bcard_create_references_contacts_bcard_mobile)).setText("333");
		// Two steps on from the contacts page reach the company logo page.
		next(activity);
		next(activity);
		// The company logo page: a picture chosen in the gallery.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver hands these PNG bytes to whatever opens the picked content URI.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		click(page(activity).findViewById(R.id.bcard_create_company_logo_camera_roll));
		// The gallery request is taken from the shadow and answered with the picked URI, as the
		// gallery would answer it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		next(activity);
		// Two more steps reach the page that holds the card-name field.
		next(activity);
		((EditText) page(activity).findViewById(R.id.bcard_create_save_bcard_name)).setText("Work");
		next(activity);
		// The card's address is not one of the account's yet: the add-email dialog confirms it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bcard_add_email_btn_ok));

		assertTrue(activity.isFinishing());
		// One own card, carrying step one's fields, the mobile typed on the contacts page, the
		// name typed on the last page, and the logo written to a file on disk.
		ArrayList<BusinessCard> mine = new BusinessCardTable().getAllMyBusinessCard();
		assertEquals(1, mine.size());
		BusinessCard card = mine.get(0);
		assertEquals("Mario Rossi", card.getName() + " " + card.getSurname());
		assertEquals("Moto srl Sales", card.getCompany() + " " + card.getJob());
		assertEquals("mario@moto.example", card.getEmail());
		assertEquals("333", card.getMobile());
		assertEquals("Work", card.getBusinessCardName());
		assertTrue(new File(card.getCompanyLogo()).isFile());
		// Saving an own card also queues its creation call.
		assertNotNull(queued(QueueSupport.CREATE_MY_BCARD));
	}

	@Test
	public void ownCardWithoutEmailStaysOnStepOne() {
		BCardCreateMainInfo activity = start(null);
		// An own card with an empty email is refused.
		fillStepOne(activity, "");
		click(activity.findViewById(R.id.bcard_create_main_info_continue));

		Dialog alert = ShadowDialog.getLatestDialog();
		String text = ((TextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text)).getText().toString();
		// The validator dialog names the missing field.
		assertTrue(text.contains(activity.getString(R.string.bcard_create_main_info_email)));
		// The pager stays hidden and the form stays shown, so the wizard did not move on.
		assertEquals(View.GONE, activity.mPager.getVisibility());
		assertEquals(View.VISIBLE, activity.form.getVisibility());
	}

	@Test
	public void backFromTheFirstPageReopensStepOneWithTheCard() {
		BCardCreateMainInfo activity = start(null);
		fillStepOne(activity, "mario@moto.example");
		click(activity.findViewById(R.id.bcard_create_main_info_continue));
		// Back on the first pager page closes the activity and starts step one again.
		click(page(activity).findViewById(R.id.bcard_create_back));

		assertTrue(activity.isFinishing());
		Intent again = shadowOf(activity).getNextStartedActivity();
		// The restarted step one is built from that intent, so its fields come back filled from
		// the card.
		BCardCreateMainInfo stepOne = Robolectric.buildActivity(BCardCreateMainInfo.class, again).setup().get();
		assertEquals("Rossi", ((EditText) stepOne.findViewById(R.id.bcard_create_main_info_surname)).getText().toString());
		assertEquals("mario@moto.example", ((EditText) stepOne.findViewById(R.id.bcard_create_main_info_email)).getText().toString());
		click(stepOne.findViewById(R.id.bcard_create_main_info_continue));
		// The refilled form is still valid, so continue opens the pager again.
		assertEquals(View.VISIBLE, stepOne.mPager.getVisibility());
	}

	@Test
	public void photoCardNeedsItsPhotoAndIsSavedAfterTheShortWizard() throws Exception {
		// A photographed card must have its photo before step one lets it go on.
		BCardCreateMainInfo activity = start(new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO));
		click(activity.findViewById(R.id.bcard_create_main_info_continue));
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_validator_text)).getText().toString();
		assertTrue(text.contains(activity.getString(R.string.bcard_create_main_info_photo)));
		TestSetup.registerMediaScanner();

		click(activity.findViewById(R.id.bcard_create_main_info_photo_lay));
		// The camera request names an output file through EXTRA_OUTPUT. The test writes a PNG
		// there itself, then reports success with no data, because the picture is read from that
		// file.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		out.write(png());
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		click(activity.findViewById(R.id.bcard_create_main_info_continue));

		// A photographed card gets a two-page wizard, and its first page shows the picture.
		assertEquals(2, activity.mAdapter.getCount());
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.bcard_create_references_contacts_image).getVisibility());
		next(activity);
		// The customize page saves a card with a state and closes the wizard.
		next(activity);
		assertTrue(activity.isFinishing());
		// This card is queued as a local card, not as an own card.
		assertNotNull(queued(QueueSupport.CREATE_LOCAL_BCARD));
	}

	@Test
	public void editedCardKeepsItsStoredImage() {
		BusinessCard card = new BusinessCard();
		card.setName("Mario");
		card.setSurname("Rossi");
		card.setEmail("mario@moto.example");
		card.setBusinessCardName("Work");
		Media userImage = new Media();
		userImage.setPath("/sdcard/Interactico/IMG_1.jpg");
		// The card is stored with its user image path, given through the Media object.
		new BusinessCardTable().addMyBusinessCard(card, null, userImage, null, false);
		// The wizard opens on the card as read back from the table, so the test edits that stored
		// row.
		BCardCreateMainInfo activity = start(new BusinessCardTable().getAllMyBusinessCard().get(0));

		// Step one is pre-filled from the card.
		assertEquals("Mario", ((EditText) activity.findViewById(R.id.bcard_create_main_info_name)).getText().toString());
		((EditText) activity.findViewById(R.id.bcard_create_main_info_surname)).setText("Bianchi");
		click(activity.findViewById(R.id.bcard_create_main_info_continue));
		// Five steps go from the contacts page through the save page.
		for (int i = 0; i < 5; i++)
			next(activity);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bcard_add_email_btn_ok));

		ArrayList<BusinessCard> mine = new BusinessCardTable().getAllMyBusinessCard();
		// Still one card, so the edit replaced the row's values instead of adding a card. The
		// image path given when the card was first stored survives, because the edit never touched
		// the image.
		assertEquals(1, mine.size());
		assertEquals("Bianchi", mine.get(0).getSurname());
		assertEquals("/sdcard/Interactico/IMG_1.jpg", mine.get(0).getUserImage());
		// An edit queues an update call, not a create.
		assertNotNull(queued(QueueSupport.UPDATE_MY_BCARD));
	}

	private static BCardCreateMainInfo start(BusinessCard card) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardCreateMainInfo.class);
		// The title extra is a string resource id, passed as an int.
		intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
		if (card != null)
			intent.putExtra(IntentName.BCARD, card);
		return Robolectric.buildActivity(BCardCreateMainInfo.class, intent).setup().get();
	}

	private static void fillStepOne(BCardCreateMainInfo activity, String email) {
		((EditText) activity.findViewById(R.id.bcard_create_main_info_name)).setText("Mario");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_surname)).setText("Rossi");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_company)).setText("Moto srl");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_job)).setText("Sales");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_email)).setText(email);
	}

	/**
	 * The view of the page the pager shows.
	 */
	private static View page(BCardCreateMainInfo activity) {
		// getItem gives the fragment at the pager's current index, and its view holds that page's
		// buttons and fields.
		return activity.mAdapter.getItem(activity.mPager.getCurrentItem()).getView();
	}

	private static void next(BCardCreateMainInfo activity) {
		click(page(activity).findViewById(R.id.bcard_create_continue));
	}

	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank 40 by 20 bitmap compressed to PNG, a small valid image for the gallery and
		// camera results.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}
}
