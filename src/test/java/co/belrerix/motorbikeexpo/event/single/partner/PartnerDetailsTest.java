/*
 * Tests the exhibitor details screen, opened with a partner id and the event snapshot, as well as
 * the catalogue web screen. The checks cover the displayed fields and the stand link onto the
 * plan. A logo missing locally is fetched from a local answering server. Notes and favourites are
 * stored in PartnerTable and queued as calls with JSON payloads whose "id" stays stable from one
 * change to the next. A photo round trip goes through the camera intent, sending a business card
 * is gated on login and an own card, and the mail and share choosers are checked. Both ways of
 * going back finish with RESULT_OK.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import static co.belrerix.lib.TestSetup.allQueued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.businesscard.BCardSend;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.event.single.usefulinformation.UsefulInformationPlanImage;

import java.io.ByteArrayOutputStream;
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
 * The exhibitor details, opened as PartnerList opens them, over the event snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerDetailsTest {

	Event event;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
	}

	/**
	 * Builds PartnerDetails up to resumed, with the partner id and event as extras. Each test
	 * opens its own instance.
	 */
	PartnerDetails open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartnerDetails.class).putExtra(IntentName.ID, id).putExtra(IntentName.EVENT, event);
		return Robolectric.buildActivity(PartnerDetails.class, intent).setup().get();
	}

	/**
	 * Throws if the id is missing from the layout or is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePartnerAndItsStandOnThePlan() {
		PartnerDetails details = open("partner-1");

		assertEquals("Alfa Helmets", text(details, R.id.partner_details_name));
		assertEquals("info@helmet.example", text(details, R.id.partner_details_email));
		assertTrue(text(details, R.id.partner_details_merceologia).contains("Helmets"));
		// partner-1's phone row is removed from layout with GONE, not just made invisible.
		assertEquals(View.GONE, details.findViewById(R.id.partner_details_phone_lay).getVisibility());

		LinearLayout locations = (LinearLayout) details.findViewById(R.id.partner_details_location);
		// The view shows one child per stand location. Clicking it opens the plan image at x 0.25
		// and y 0.5; because the extras default to 0, a missing extra would fail the check.
		assertEquals(1, locations.getChildCount());
		locations.getChildAt(0).performClick();
		Intent plan = shadowOf(details).getNextStartedActivity();
		assertEquals(UsefulInformationPlanImage.class.getName(), plan.getComponent().getClassName());
		assertEquals(0.25, plan.getDoubleExtra(IntentName.COORD_X, 0), 0);
		assertEquals(0.5, plan.getDoubleExtra(IntentName.COORD_Y, 0), 0);
	}

	@Test
	public void aMissingLogoIsDownloadedAndShown() throws Exception {
		// Builds a 400×100 PNG for the answering server to return as its fallback body, which
		// gives the screen a real image to download as the logo.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AnsweringServer server = new AnsweringServer().fallback(png.toByteArray());
		try {
			PartnerDetails details = open("partner-1");
			// Polls at most 50 times at 100 ms each, about five seconds in all, and idles the main
			// looper each time so the download's result can reach the UI. It stops once the
			// progress view is GONE.
			for (int i = 0; i < 50 && details.findViewById(R.id.partner_details_logo_progress).getVisibility() != View.GONE; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.GONE, details.findViewById(R.id.partner_details_logo_progress).getVisibility());
			String logo = new PartnerTable().getPartner("partner-1").getCompanyLogo();
			// After the download, the partner row's logo field names a non-empty file; the path
			// doubles as the failure message.
			assertTrue(logo, new File(logo).length() > 0);
		} finally {
			// The server is stopped in finally so it is also shut down when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void catalogueOpensTheAddressInTheLanguageAndLeavesOnALoadError() {
		// The catalogue address has a {lang} placeholder and no scheme.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartnerCatalogue.class).putExtra(IntentName.EVENT, event).putExtra(IntentName.CATALOGUE, "catalogue.example/{lang}/list");
		PartnerCatalogue catalogue = Robolectric.buildActivity(PartnerCatalogue.class, intent).setup().get();
		WebView web = (WebView) catalogue.findViewById(R.id.partner_catalogue_webview);
		assertEquals("http://catalogue.example/" + Const.getLanguage().substring(0, 2) + "/list", shadowOf(web).getLastLoadedUrl());

		// Simulates a failed host lookup through the four-argument WebViewClient callback. The
		// screen answers with a generic alert carrying the catalogue error text, and pressing OK
		// finishes the activity.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://catalogue.example/");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(catalogue.getString(R.string.dialog_catalog_error), ((TextView) alert.findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		alert.findViewById(R.id.dialog_alert_generic_btn_ok).performClick();
		assertTrue(catalogue.isFinishing());
	}

	@Test
	public void emailRowOffersToWriteToThePartner() {
		PartnerDetails details = open("partner-1");
		details.findViewById(R.id.partner_details_email_lay).performClick();

		Intent chooser = shadowOf(details).getNextStartedActivity();
		// The started activity is a chooser; the real ACTION_SEND intent travels in its
		// EXTRA_INTENT, with the partner address as the first recipient.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("info@helmet.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void noteIsQueuedAsCreateThenUpdateAndClearingDeletesIt() throws Exception {
		PartnerDetails details = open("partner-1");
		EditText note = (EditText) details.findViewById(R.id.partner_details_personal_note);

		note.setText("Ask about the red helmet");
		// Saving happens when the note loses focus, so the listener is called directly to trigger
		// it.
		note.getOnFocusChangeListener().onFocusChange(note, false);
		Partner stored = new PartnerTable().getPartner("partner-1");
		assertEquals("Ask about the red helmet", stored.getNote());
		// The first save queues a create call whose JSON "id" equals the note id stored with the
		// partner.
		Queue create = allQueued(QueueSupport.CREATE_PARTNER_NOTE).get(0);
		assertEquals(stored.getIdNote(), new JSONObject(create.getCall()).getString("id"));

		note.setText("Ask about the blue one");
		note.getOnFocusChangeListener().onFocusChange(note, false);
		// A second save of the same note queues an update under that same id, not a second create.
		assertEquals(stored.getIdNote(), new JSONObject(allQueued(QueueSupport.UPDATE_PARTNER_NOTE).get(0).getCall()).getString("id"));

		note.setText("");
		// Clearing the text queues a delete and leaves the stored note null.
		note.getOnFocusChangeListener().onFocusChange(note, false);
		assertEquals(1, allQueued(QueueSupport.DELETE_PARTNER_NOTE).size());
		assertEquals(null, new PartnerTable().getPartner("partner-1").getNote());
	}

	@Test
	public void favouriteIsInsertedThenUpdatedUnderTheSameId() throws Exception {
		PartnerDetails details = open("partner-1");
		View star = details.findViewById(R.id.partner_details_favourite_btn);

		// The first click stores favourite 1, turns the star to partner_list_star_on and queues an
		// insert carrying the new favourite id with "favorite" true.
		star.performClick();
		Partner stored = new PartnerTable().getPartner("partner-1");
		assertEquals(1, stored.getFavourite());
		assertEquals(details.getResources().getColor(R.color.partner_list_star_on), ((TextView) details.findViewById(R.id.partner_details_favourite_btn_ic)).getCurrentTextColor());
		JSONObject insert = new JSONObject(allQueued(QueueSupport.INSERT_FAVOURITE_PARTNER).get(0).getCall());
		assertEquals(stored.getIdFavourite(), insert.getString("id"));
		assertTrue(insert.getBoolean("favorite"));

		// The second click stores 0 and queues an update under the id from the insert, with
		// "favorite" false.
		star.performClick();
		assertEquals(0, new PartnerTable().getPartner("partner-1").getFavourite());
		JSONObject update = new JSONObject(allQueued(QueueSupport.UPDATE_FAVOURITE_PARTNER).get(0).getCall());
		assertEquals(stored.getIdFavourite(), update.getString("id"));
		assertFalse(update.getBoolean("favorite"));
	}

	@Test
	public void aTakenPhotoIsListedOpensInTheViewerAndIsDeletedAfterConfirming() throws Exception {
		new File(Const.FOLDER_PATH).mkdirs();
		TestSetup.registerMediaScanner();
		PartnerDetails details = open("partner-1");
		details.findViewById(R.id.partner_details_photo_btn).performClick();
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		// Acts as the camera app: it writes a JPEG to the file path given in EXTRA_OUTPUT, then
		// returns RESULT_OK with no data because the picture is already in that file.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);

		LinearLayout photos = (LinearLayout) details.findViewById(R.id.partner_details_photo_lay);
		assertEquals(1, photos.getChildCount());
		// The zoom button should open the viewer on the resized copy recorded in PhotoTable.
		String resized = new PhotoTable().getPhotos(PartnerSupport.TABLE_NAME, "partner-1").get(0).getResizedPhoto();
		photos.getChildAt(0).findViewById(R.id.photo_item_btn_zoom).performClick();
		Intent viewer = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(resized, viewer.getStringExtra(IntentName.PHOTO_PATH));

		photos.getChildAt(0).findViewById(R.id.photo_item_btn_delete).performClick();
		// Undo in the confirmation dialog keeps the photo. Confirming on the second try removes
		// both its view and its table row.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_photo_btn_undo).performClick();
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.photo_item_btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_photo_btn_ok).performClick();
		assertEquals(0, photos.getChildCount());
		assertEquals(0, new PhotoTable().getPhotos(PartnerSupport.TABLE_NAME, "partner-1").size());
	}

	@Test
	public void sendingACardNeedsALoginAndAnOwnCard() {
		PartnerDetails details = open("partner-1");
		View send = details.findViewById(R.id.partner_details_bcard_btn);

		send.performClick();
		// Without a login, the not-logged message is shown.
		assertEquals(details.getString(R.string.dialog_bcard_error_reply_not_logged), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_set_default_text)).getText().toString());

		TestSetup.signIn("user-token");
		send.performClick();
		// Once signed in but with no own card, a different error is shown.
		assertEquals(details.getString(R.string.dialog_bcard_error_reply), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_set_default_text)).getText().toString());

		BusinessCard card = new BusinessCard();
		card.setIdBusinessCard("card-1");
		card.setName("Mario");
		new BusinessCardTable().addMyBusinessCard(card, null, null, null, false);
		// After an own card is stored, the click opens BCardSend addressed to the partner's email.
		send.performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(BCardSend.class.getName(), next.getComponent().getClassName());
		assertEquals("info@helmet.example", next.getStringExtra(IntentName.EMAIL));
	}

	@Test
	public void shareWritesAMailAboutThePartner() {
		PartnerDetails details = open("partner-1");
		details.findViewById(R.id.partner_details_share_btn).performClick();

		Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		// Uri.encode turns the space into %20 and the newline into %0A, so this matches the
		// partner name followed by a line break in the mail.
		assertTrue(mail.getData().toString().contains(Uri.encode("Alfa Helmets\n")));
	}

	@Test
	public void headerBackAndTheBackKeyLeaveWithAnOkResult() {
		PartnerDetails details = open("partner-1");
		details.findViewById(R.id.btn_back).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		// A fresh instance is needed because the first one is already finishing.
		PartnerDetails again = open("partner-1");
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}
}
