/*
 * Exercises the Settings activity against the test server and local tables: the account email
 * list, email deletion and resending verification through the upload queue, CSV export of received
 * and sent cards, online and offline logout, back navigation and the help mail. Each test resets
 * the app and sets the receiver's static connect flag to true, so screens take the online path
 * unless a test turns it off. The helpers sign a user in, optionally add an unconfirmed second
 * address, start the activity the way the side menu does, and find an email row by its text.
 */
package co.belrerix.lib.settings;

import static co.belrerix.lib.TestSetup.queued;
import static co.belrerix.lib.TestSetup.idle;
import static co.belrerix.lib.TestSetup.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.R;
import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.background.ConnectivityChangeReceiver;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		// freshApp resets the app before each test, so no sign-in or stored cards carry over
		// between tests.
		TestSetup.freshApp();
		// The connect flag is static; setting it to true here makes the online path the default,
		// and tearDown restores it after the offline test clears it.
		ConnectivityChangeReceiver.connect = true;
	}

	@After
	public void tearDown() {
		ConnectivityChangeReceiver.connect = true;
	}

	@Test
	public void loggedInUserSeesTheAccountEmailsAndBackGoesHome() throws Exception {
		logIn("mario@home.example");
		Settings activity = start();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_logged).getVisibility());
		assertTrue(text(activity.findViewById(R.id.settings_version)).startsWith(LibApplication.getAppName()));
		LinearLayout emails = (LinearLayout) activity.findViewById(R.id.settings_email_content);
		// One row is the confirmed primary address and one is the unconfirmed address added by
		// logIn.
		assertEquals(2, emails.getChildCount());
		View primary = row(emails, "mario@moto.example");
		// The primary row's delete button is INVISIBLE rather than GONE, so it still takes up its
		// space, and its not-verified notice is hidden; the unconfirmed row shows both.
		assertEquals(View.INVISIBLE, primary.findViewById(R.id.settings_email_item_delete).getVisibility());
		assertEquals(View.GONE, primary.findViewById(R.id.settings_email_item_not_verified_content).getVisibility());
		View other = row(emails, "mario@home.example");
		assertEquals(View.VISIBLE, other.findViewById(R.id.settings_email_item_delete).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.settings_email_item_not_verified_content).getVisibility());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Back finishes this screen and also starts the home activity.
		assertEquals(LibApplication.getHome().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutLoginTheAccountPartIsHidden() {
		Settings activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.settings_logged).getVisibility());
		// Without a sign-in the account section is gone and no email rows are built.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.settings_email_content)).getChildCount());
	}

	@Test
	public void deletingAnEmailQueuesItAndDropsTheRow() throws Exception {
		String id = logIn("mario@home.example");
		Settings activity = start();
		LinearLayout emails = (LinearLayout) activity.findViewById(R.id.settings_email_content);

		click(row(emails, "mario@home.example").findViewById(R.id.settings_email_item_delete));
		// The delete button only opens a confirmation dialog; the deletion happens on that
		// dialog's OK.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bcard_email_delete_btn_ok));

		Queue queue = queued(QueueSupport.DELETE_EMAIL);
		// The queued call carries the server id of the deleted address. The row count drops from 2
		// to 1, and the local email table keeps only the primary address.
		assertEquals(id, queue.getIdModule());
		// The account's primary address stays.
		assertEquals(1, emails.getChildCount());
		assertEquals(1, new EmailTable().getEmails().size());
		assertEquals("mario@moto.example", new EmailTable().getEmails().get(0).getEmail());
	}

	@Test
	public void resendingTheVerificationQueuesItAndSaysSo() throws Exception {
		String id = logIn("mario@home.example");
		Settings activity = start();

		click(row((LinearLayout) activity.findViewById(R.id.settings_email_content), "mario@home.example").findViewById(R.id.settings_email_item_send));

		Queue queue = queued(QueueSupport.UPDATE_EMAIL);
		assertEquals(id, queue.getIdModule());
		// The id is both the queue row's module id and the "id" field of the queued JSON body.
		assertEquals(id, new org.json.JSONObject(queue.getCall()).getString("id"));
		assertEquals(activity.getString(R.string.dialog_sent_email), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_generic_text)));
	}

	@Test
	public void exportWritesReceivedAndSentCardsAndMailsBothFiles() throws Exception {
		BusinessCard received = new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		received.setName("Anna");
		received.setSurname("Bianchi");
		// The embedded quotes exercise CSV escaping in the export.
		received.setCompany("Say \"hi\" srl");
		received.setTextColor("#000000");
		received.setBackgroundColor("#ffffff");
		new BusinessCardHandleTable().addReceivedBusinessCard(received, null, null, null, null);
		BusinessCard mine = new BusinessCard();
		mine.setBusinessCardName("Work");
		mine.setTextColor("#000000");
		mine.setBackgroundColor("#ffffff");
		// The id returned for the user's own card links the sent-card record below to that card.
		String id = new BusinessCardTable().addMyBusinessCard(mine, null, null, null, false);
		Person luca = new Person();
		luca.setEmail("luca@moto.example");
		new PersonTable().addPerson(luca, null);
		new BusinessCardHandleTable().addSentBusinessCard(id, "", 0, luca, "Ciao", "Work", null, "");
		Settings activity = start();

		click(activity.findViewById(R.id.settings_export_csv));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started activity is a chooser, and the mail intent itself is carried in its
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The received-cards file comes first and the sent-cards file second; the reads below rely
		// on that order.
		assertEquals(2, files.size());
		List<String> in = Files.readAllLines(new File(files.get(0).getPath()).toPath());
		assertEquals(2, in.size());
		// Each file is a header line plus one line per card; the header splits into 19
		// comma-separated columns.
		assertEquals(19, in.get(0).split(",").length);
		// Every value is quoted, with inner quotes doubled, so Say "hi" srl is written as "Say
		// ""hi"" srl", and the first column of this card is empty.
		assertTrue(in.get(1).startsWith("\"\",\"Anna\",\"Bianchi\",\"\",\"Say \"\"hi\"\" srl\","));
		List<String> out = Files.readAllLines(new File(files.get(1).getPath()).toPath());
		assertTrue(out.get(1).startsWith("\"Work\","));
		// A sent-card line starts with the card's name and ends with the recipient's email and the
		// message.
		assertTrue(out.get(1).endsWith(",\"luca@moto.example\",\"Ciao\""));
	}

	@Test
	public void exportWithNoSentCardWarnsInstead() {
		BusinessCard received = new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		received.setName("Anna");
		new BusinessCardHandleTable().addReceivedBusinessCard(received, null, null, null, null);
		Settings activity = start();

		click(activity.findViewById(R.id.settings_export_csv));

		// With received cards but no sent card, export starts nothing and shows the no-card error
		// instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.dialog_error_csv_no_bcard), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_generic_text)));
	}

	@Test
	public void onlineLogoutEndsOnTheServerThenOpensTheSplash() throws Exception {
		// Signs in without adding a second address; the null id is not needed.
		logIn(null);
		Settings activity = start();

		click(activity.findViewById(R.id.settings_logout));
		WebView web = (WebView) activity.findViewById(R.id.settings_webview);
		assertEquals("https://auth.cardapp.example/auth/logout/?next=" + LibApplication.getRedirectUri(), shadowOf(web).getLastLoadedUrl());
		// Online logout first loads the server's logout page with the app's redirect address as
		// next, and the screen stays open until that page redirects.
		assertFalse(activity.isFinishing());
		// The logout page sends the browser back to the app's address.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LibApplication.getRedirectUri() + "?done"));
		idle();

		assertNull(activity.getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE).getString(Const.TOKEN_BELRERIX, null));
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibApplication.getSplash().getName(), splash.getComponent().getClassName());
		// The splash is started with the LOGOUT extra set, and the sign-in token has been removed
		// from preferences.
		assertTrue(splash.getBooleanExtra(IntentName.LOGOUT, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineLogoutWithAPublicTokenKeepsTheAppOpenAtHome() throws Exception {
		logIn(null);
		// The public token lives in its own preferences file and survives the logout.
		RuntimeEnvironment.getApplication().getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE).edit()
				.putString(Const.TOKEN_BELRERIX_PUBLIC, "public").commit();
		for (String type : new String[] {"generic_communication", "bcard_received"}) {
			Notification notification = new Notification();
			notification.setType(type);
			new NotificationTable().addNotification(notification);
		}
		Settings activity = start();
		// Turned off after start, so the screen loads as online but the logout click takes the
		// offline path.
		ConnectivityChangeReceiver.connect = false;

		click(activity.findViewById(R.id.settings_logout));

		assertNull(activity.getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE).getString(Const.TOKEN_BELRERIX, null));
		// The card notifications belonged to the user; the others stay.
		assertEquals(1, new NotificationTable().getNotifications().size());
		assertEquals("generic_communication", new NotificationTable().getNotifications().get(0).getType());
		// With a public token available, offline logout goes to home rather than the splash.
		assertEquals(LibApplication.getHome().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpWritesToSupport() {
		Settings activity = start();
		click(activity.findViewById(R.id.settings_help));
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The help mail is wrapped in a chooser like the export, and its first recipient is the
		// support address from resources.
		assertEquals(activity.getString(R.string.email_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * Signs in Mario, whose primary address mario@moto.example is confirmed, and adds the other
	 * address (unless null) to the account unconfirmed, as the card wizard does. Gives its id.
	 */
	private String logIn(String other) throws Exception {
		// Each call registers the same primary address on a fresh server, since the rule gives
		// each test its own account store.
		String token = TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		if (other == null)
			return null;
		// The new address is posted to the account's emails endpoint, and the id the server
		// assigns is what the queued calls are checked against.
		return TestServers.call("POST", "https://api.service.example/api/1/user/emails/", token, "{\"email\":\"" + other + "\"}")
				.getAsJsonObject().get("id").getAsString();
	}

	/** As the side menu opens it. */
	private static Settings start() {
		// Started with an explicit intent as the menu does; setup runs the lifecycle to resume,
		// and idling lets work posted during start finish before the assertions.
		Settings activity = Robolectric.buildActivity(Settings.class, new Intent(RuntimeEnvironment.getApplication(), Settings.class)).setup().get();
		idle();
		return activity;
	}

	private static View row(LinearLayout emails, String address) {
		for (int i = 0; i < emails.getChildCount(); i++)
			if (text(emails.getChildAt(i).findViewById(R.id.settings_email_item_email)).equals(address))
				return emails.getChildAt(i);
		// An AssertionError here fails the test when no row shows the address.
		throw new AssertionError("no row for " + address);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

}
