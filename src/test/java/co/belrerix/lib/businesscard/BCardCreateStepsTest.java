/*
 * Starts the wizard past step one with a name, surname and email filled in, then tests three of
 * its pages. The contacts page pre-fills the website field on focus, refuses a malformed website,
 * and its back button restarts step one carrying what was typed. The profile image page turns a
 * camera shot or a gallery pick into a 100 by 100 thumbnail and lets it be deleted. With a
 * confirmed account address, the save page goes straight to the notify screen. page() reads
 * whichever pager page is current, so each click acts on the page reached so far.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.utils.IntentName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
 * The contacts and profile image pages of the card wizard, opened as the "my cards"
 * new-card button opens it, and the save that hands on to the notify screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardCreateStepsTest {

	@Before
	public void setUp() throws Exception {
		TestSetup.freshApp();
	}

	@Test
	public void contactsPageChecksTheWebsiteAndBackKeepsWhatWasTyped() {
		BCardCreateMainInfo activity = wizard();
		View page = page(activity);
		EditText website = (EditText) page.findViewById(R.id.bcard_create_references_contacts_bcard_web_site);
		website.requestFocus();
		assertEquals("www.", website.getText().toString());

		((EditText) page.findViewById(R.id.bcard_create_references_contacts_bcard_mobile)).setText("333");
		// The space makes the website invalid even though the mobile number is valid.
		website.setText("www.moto example");
		click(page.findViewById(R.id.bcard_create_continue));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_validator_text)).getText()
				.toString().contains(activity.getString(R.string.bcard_create_main_info_web_site)));
		// The validator dialog names the website field, and the pager stays on page 0.
		assertEquals(0, activity.mPager.getCurrentItem());

		website.setText("www.moto.example");
		// Back, pressed after fixing the website but without pressing continue, still carries what
		// was typed.
		click(page.findViewById(R.id.bcard_create_back));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), restart.getComponent().getClassName());
		BusinessCard card = (BusinessCard) restart.getSerializableExtra(IntentName.BCARD);
		assertEquals("Mario", card.getName());
		assertEquals("333", card.getMobile());
		assertEquals("www.moto.example", card.getWebSite());
		// The title resource id is passed on, so the restarted step one gets the same title.
		assertEquals(R.string.bcard_create_title, restart.getIntExtra(IntentName.TITLE, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void profileImageFromCameraOrGalleryBecomesAThumbnailAndCanBeDeleted() throws Exception {
		BCardCreateMainInfo activity = wizard();
		// The contacts page accepts the filled card and moves on to the profile image page.
		click(page(activity).findViewById(R.id.bcard_create_continue));
		View page = page(activity);

		TestSetup.registerMediaScanner();
		click(page.findViewById(R.id.bcard_create_user_image_camera));
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera's output path comes from EXTRA_OUTPUT, and the test writes the picture there
		// itself.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		out.write(png(400, 300));
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Bitmap thumbnail = BitmapFactory.decodeFile(activity.bCard.getUserImage());
		// A 400 by 300 shot comes out 100 by 100, so the thumbnail does not keep the shot's
		// proportions.
		assertEquals(100, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());
		View delete = page.findViewById(R.id.bcard_create_user_image_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		click(delete);
		assertNull(activity.bCard.getUserImage());
		// Deleting clears the card's image and hides the delete control while keeping its space,
		// since it becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, delete.getVisibility());

		Uri picked = Uri.parse("content://media/external/images/media/9");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(300, 300)));
		click(page.findViewById(R.id.bcard_create_user_image_camera_roll));
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// Unlike the camera result, the gallery pick is checked only after waiting until the
		// card's image is set.
		TestSetup.settle(() -> activity.bCard.getUserImage() != null);
		assertEquals(100, BitmapFactory.decodeFile(activity.bCard.getUserImage()).getWidth());
		assertEquals(View.VISIBLE, delete.getVisibility());
	}

	@Test
	public void savedCardWithAConfirmedAddressGoesOnToNotifyTheContacts() {
		// The account address is confirmed, so saving raises no add-email dialog.
		Email address = new Email("mario@moto.example", "e1");
		address.setConfirmed(true);
		new EmailTable().addEmail(address);
		Person anna = new Person();
		anna.setEmail("anna@moto.example");
		new PersonTable().addPerson(anna, null);
		BCardCreateMainInfo activity = wizard();
		// Four steps reach the save page: contacts, profile image, then two more pages.
		for (int i = 0; i < 4; i++)
			click(page(activity).findViewById(R.id.bcard_create_continue));
		((EditText) page(activity).findViewById(R.id.bcard_create_save_bcard_name)).setText("Work");
		click(page(activity).findViewById(R.id.bcard_create_continue));

		// Saving goes on to the notify screen and passes along the card with the name typed on the
		// save page.
		Intent notify = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardCreateSendNotify.class.getName(), notify.getComponent().getClassName());
		assertEquals("Work", ((BusinessCard) notify.getSerializableExtra(IntentName.BCARD)).getBusinessCardName());
		assertTrue(activity.isFinishing());
	}

	/** Step 1 filled in and continued: the pager shows the contacts page. */
	private static BCardCreateMainInfo wizard() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardCreateMainInfo.class)
				.putExtra(IntentName.TITLE, R.string.bcard_create_title);
		BCardCreateMainInfo activity = Robolectric.buildActivity(BCardCreateMainInfo.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.bcard_create_main_info_name)).setText("Mario");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_surname)).setText("Rossi");
		((EditText) activity.findViewById(R.id.bcard_create_main_info_email)).setText("mario@moto.example");
		click(activity.findViewById(R.id.bcard_create_main_info_continue));
		return activity;
	}

	private static View page(BCardCreateMainInfo activity) {
		return activity.mAdapter.getItem(activity.mPager.getCurrentItem()).getView();
	}

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank ARGB bitmap of the given size encoded as PNG, used as the camera and gallery
		// pictures.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}
}
