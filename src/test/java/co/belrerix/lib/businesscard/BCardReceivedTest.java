/*
 * Exercises the received-cards tab, index 1 of the card home activity. It covers merging cards
 * from the server inbox with stored ones, paging, search, the add dialog, contact actions, saving
 * to the address book, reply, edit, delete and personal notes. Cards are seeded into the tables by
 * two helpers: added stores a hand-entered card, and received stores a card together with its
 * sender as a Person. synced stamps the four card sync modules with a time a minute ahead. Rows
 * are found by their exact name-and-surname text, and queued operations are read by type through
 * TestSetup.queued.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static co.belrerix.lib.TestSetup.queued;
import static co.belrerix.lib.TestSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The received cards tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardReceivedTest {

	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		TestSetup.freshApp();
	}

	@Test
	public void inboxSyncAddsTheSentCardsToTheLocalOnes() throws Exception {
		// A hand-entered local card, so the list must hold it next to the card that arrives
		// through the inbox sync.
		added("Luca");
		// Signs in as the recipient; a second account then sends its card to that address with a
		// message.
		TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		// Anna's app saves her card and sends it to Mario.
		TestServers.sendCard(server.getAccounts().newToken(server.getAccounts().addUser("anna@moto.example", "secret")),
				"{\"id\":\"b1\",\"name\":\"Anna\",\"surname\":\"Bianchi\",\"email\":\"anna@moto.example\","
				+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\"}", "mario@moto.example", "Nice to meet you");
		BCardHome activity = CardScreens.home(1);
		final LinearLayout list = list(activity);
		// Waits until both the local card and the synced card are listed.
		settle(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});

		View anna = row(activity, "Anna Bianchi");
		assertNotNull(row(activity, "Luca Rossi"));
		// The sender's message is shown on the received row.
		assertEquals("Nice to meet you", ((TextView) anna.findViewById(R.id.bcard_received_item_message)).getText().toString());
		// The sender must also be stored and findable by address in the person table.
		assertNotNull(new PersonTable().getPerson("anna@moto.example"));
		assertFalse("-".equals(new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_SYNC)));
	}

	@Test
	public void receivedCardsAreListedOnceAfterAnotherTab() throws Exception {
		TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		// Two senders, each with its own account and token, send one card each to the signed-in
		// address.
		for (String name : new String[] {"Paolo", "Elena"})
			TestServers.sendCard(server.getAccounts().newToken(server.getAccounts().addUser(name + "@moto.example", "secret")),
					"{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"surname\":\"Neri\",\"email\":\"" + name + "@moto.example\","
					+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\"}", "mario@moto.example", "Hi");
		final BCardHome activity = CardScreens.home(1);
		settle(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(activity).getChildCount() == 2;
			}
		});

		// Switching to the sent tab and back, then sleeping and idling, gives any reload started
		// by the return time to finish; the count must still be two and not four.
		activity.tabHost.setCurrentTab(2);
		TestSetup.idle();
		activity.tabHost.setCurrentTab(1);
		Thread.sleep(500);
		TestSetup.idle();
		assertEquals(2, list(activity).getChildCount());
	}

	@Test
	public void aCardSentAgainIsListedOnceWithItsNewRevision() throws Exception {
		TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		String anna = server.getAccounts().newToken(server.getAccounts().addUser("anna@moto.example", "secret"));
		// The same card id is sent twice with different surnames, as two revisions of one card.
		for (String surname : new String[] {"Bianchi", "Verdi"})
			TestServers.sendCard(anna, "{\"id\":\"b1\",\"name\":\"Anna\",\"surname\":\"" + surname + "\",\"email\":\"anna@moto.example\","
					+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\"}", "mario@moto.example", "Hi");
		final BCardHome activity = CardScreens.home(1);
		// Waits for the second revision's name to appear.
		settle(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(activity, "Anna Verdi") != null;
			}
		});

		// The earlier revision must not be listed next to it, so the list has one row.
		assertEquals(1, list(activity).getChildCount());
	}

	@Test
	public void notifiedCardIsPagedInBeyondTheFirstTen() throws Exception {
		// Twelve received cards are stored, and sync is marked recent so the tab lists straight
		// from the tables.
		for (int i = 0; i < 12; i++)
			received("Card" + i, "card" + i + "@moto.example");
		synced();
		BCardHome activity = CardScreens.home(1);
		// The first page shows ten rows.
		assertEquals(10, list(activity).getChildCount());
		// The fragment's bCards has at least twelve entries while only ten rows are drawn, so
		// index 11 is a card outside the first page.
		BusinessCard last = received(activity).bCards.get(11);

		// As a tap on a card notification opens the tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardHome.class).putExtra(IntentName.ID_TAB, 1)
				.putExtra(IntentName.ID_BCARD, last.getIdBusinessCard())
				.putExtra(IntentName.REV_BCARD, last.getRevisionNumber());
		// A fresh activity built with that intent must page far enough to show the notified card,
		// which here means all twelve rows.
		activity = Robolectric.buildActivity(BCardHome.class, intent).setup().get();
		TestSetup.idle();
		assertEquals(12, list(activity).getChildCount());
	}

	@Test
	public void aNewCardOnTopLeavesNoOlderCardOffTheNextPage() throws Exception {
		// Twelve received cards, then one more whose handle date is set two minutes ahead, so it
		// is the newest of the thirteen.
		for (int i = 0; i < 12; i++)
			received("Card" + i, "card" + i + "@moto.example");
		ContentValues later = new ContentValues();
		later.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(new Date(System.currentTimeMillis() + 120000)));
		// The WHERE clause matches the id returned for the extra card by the received helper.
		SQLdataHelper.getInstance().update(BusinessCardHandleSupport.TABLE_NAME, later,
				BusinessCardHandleSupport.ID_BCARD + " = '" + received("Fresh", "fresh@moto.example") + "'");
		synced();
		BCardHome activity = CardScreens.home(1);
		// The first load shows eleven rows; the next page must then bring in the two remaining
		// cards, thirteen in all, so none of the older cards is skipped between pages.
		assertEquals(11, list(activity).getChildCount());

		received(activity).loadItem();
		assertEquals(13, list(activity).getChildCount());
	}

	@Test
	public void searchFiltersByNameAndClosingShowsAllAgain() throws Exception {
		added("Luca");
		added("Anna");
		synced();
		BCardHome activity = CardScreens.home(1);
		View searchLay = activity.findViewById(R.id.bcard_received_content_search);
		assertEquals(2, list(activity).getChildCount());

		// The search button toggles the search layout; the first tap shows it.
		click(activity.findViewById(R.id.bcard_received_search));
		assertEquals(View.VISIBLE, searchLay.getVisibility());
		((EditText) activity.findViewById(R.id.search_text)).setText("luc");
		TestSetup.idle();
		assertEquals(1, list(activity).getChildCount());
		assertNotNull(row(activity, "Luca Rossi"));
		// A second tap on the same button closes search, empties the text field and shows both
		// rows again.
		click(activity.findViewById(R.id.bcard_received_search));
		assertEquals("", ((EditText) activity.findViewById(R.id.search_text)).getText().toString());
		assertEquals(2, list(activity).getChildCount());
	}

	@Test
	public void addDialogOpensManualPhotoOrCodeEntry() throws Exception {
		BCardHome activity = CardScreens.home(1);
		ShadowActivity shadow = shadowOf(activity);

		// Each choice reopens the add dialog first; the manual option opens the create screen with
		// a card whose state is BCARD_RECEIVED_MANUALLY.
		click(activity.findViewById(R.id.bcard_received_new_bcard));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_received_bcard_manually));
		Intent manual = shadow.getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), manual.getComponent().getClassName());
		assertEquals(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY, ((BusinessCard) manual.getSerializableExtra(IntentName.BCARD)).getState());

		click(activity.findViewById(R.id.bcard_received_new_bcard));
		// The photo option passes a card whose state is BCARD_RECEIVED_PHOTO.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_received_bcard_photo));
		assertEquals(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO,
				((BusinessCard) shadow.getNextStartedActivity().getSerializableExtra(IntentName.BCARD)).getState());

		click(activity.findViewById(R.id.bcard_received_new_bcard));
		// The QR option opens the barcode scanner instead of the create screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_received_bcard_qr));
		assertEquals(BCardBarcodeScan.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactRowsDialMailAndBrowse() throws Exception {
		BusinessCard card = CardScreens.card("Luca", "luca@moto.example");
		// A number with a space and a site without a scheme test how each value becomes intent
		// data.
		card.setMobile("333 1234");
		card.setWebSite("www.moto.example");
		card.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		new BusinessCardHandleTable().addReceivedBusinessCard(card, null, null, null, null);
		synced();
		BCardHome activity = CardScreens.home(1);
		View row = row(activity, "Luca Rossi");
		// The row is expanded first, because the contact rows sit in its expandable part.
		click(row.findViewById(R.id.bcard_received_item_header));
		assertEquals(View.VISIBLE, row.findViewById(R.id.bcard_received_item_expandable_lay).getVisibility());
		ShadowActivity shadow = shadowOf(activity);

		click(row.findViewById(R.id.bcard_received_item_mobile_lay));
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is passed unchanged after tel:, space included.
		assertEquals("tel:333 1234", dial.getData().toString());
		click(row.findViewById(R.id.bcard_received_item_email_lay));
		// The started intent carries the mail intent under EXTRA_INTENT, and the card's address is
		// its first recipient.
		Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("luca@moto.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(row.findViewById(R.id.bcard_received_item_website_lay));
		assertEquals("http://www.moto.example", shadow.getNextStartedActivity().getData().toString());
	}

	@Test
	public void cardIsSavedToTheAddressBookOnlyWithAName() throws Exception {
		BusinessCard card = CardScreens.card("Luca", "luca@moto.example");
		card.setMobile("333");
		card.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		new BusinessCardHandleTable().addReceivedBusinessCard(card, null, null, null, null);
		// Empty name and surname but a company, to show that a company alone is not enough to save
		// a contact.
		BusinessCard nameless = CardScreens.card("", "x@moto.example");
		nameless.setSurname("");
		nameless.setCompany("Nameless srl");
		nameless.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		new BusinessCardHandleTable().addReceivedBusinessCard(nameless, null, null, null, null);
		synced();
		BCardHome activity = CardScreens.home(1);

		// Saving the named card reports success and applies five content provider operations to
		// the contacts authority, the first on RawContacts.
		click(row(activity, "Luca Rossi").findViewById(R.id.bcard_received_item_btn_add_contatc));
		assertEquals(activity.getString(R.string.bcard_received_added_contact), dialogText());
		List<ContentProviderOperation> ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(5, ops.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());

		// The nameless row is found by its empty name text; saving it shows the error text and
		// adds no operation, so the count stays five.
		click(row(activity, "").findViewById(R.id.bcard_received_item_btn_add_contatc));
		assertEquals(activity.getString(R.string.bcard_received_error_added_contact), dialogText());
		assertEquals(5, shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
	}

	@Test
	public void replyNeedsOneOfMyCardsAndASentReplyShowsTheSentTab() throws Exception {
		// A card someone sent is stored, while none of my own cards exists yet.
		received("Anna", "anna@moto.example");
		synced();
		BCardHome activity = CardScreens.home(1);
		View reply = row(activity, "Anna Rossi").findViewById(R.id.bcard_received_item_btn_reply);
		ShadowActivity shadow = shadowOf(activity);

		// With no card of mine, reply shows an error dialog and starts no activity.
		click(reply);
		assertEquals(activity.getString(R.string.dialog_bcard_error_reply),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_set_default_text)).getText().toString());
		assertNull(shadow.getNextStartedActivity());

		// Once one of my cards exists, the same button opens BCardSend for a result with the
		// sender's address.
		new BusinessCardTable().addMyBusinessCard(CardScreens.card("Mario", "mario@moto.example"), null, null, null, false);
		click(reply);
		ShadowActivity.IntentForResult send = shadow.getNextStartedActivityForResult();
		assertEquals(BCardSend.class.getName(), send.intent.getComponent().getClassName());
		assertEquals("anna@moto.example", send.intent.getStringExtra(IntentName.EMAIL));
		// Returning RESULT_OK must switch the home activity to the sent tab, index 2.
		shadow.receiveResult(send.intent, Activity.RESULT_OK, null);
		TestSetup.idle();
		assertEquals(2, activity.tabHost.getCurrentTab());
	}

	@Test
	public void onlyACardAddedHereCanBeEdited() throws Exception {
		received("Anna", "anna@moto.example");
		String id = added("Luca");
		synced();
		BCardHome activity = CardScreens.home(1);
		// The edit button is GONE on a card someone sent and VISIBLE on a hand-added one.
		assertEquals(View.GONE, row(activity, "Anna Rossi").findViewById(R.id.bcard_received_item_btn_edit).getVisibility());
		View edit = row(activity, "Luca Rossi").findViewById(R.id.bcard_received_item_btn_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());

		click(edit);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), intent.getComponent().getClassName());
		// The edit intent carries the hand-added card with its own id.
		assertEquals(id, ((BusinessCard) intent.getSerializableExtra(IntentName.BCARD)).getIdBusinessCard());
	}

	@Test
	public void deletingQueuesTheInboxOrTheLocalDeleteAndDropsTheRow() throws Exception {
		received("Anna", "anna@moto.example");
		String id = added("Luca");
		synced();
		BCardHome activity = CardScreens.home(1);
		// The sent card's root is read from the fragment's list; the index choice covers either
		// order of the two cards.
		String root = received(activity).bCards.get(received(activity).bCards.get(0).getName().equals("Anna") ? 0 : 1).getRoot();

		click(row(activity, "Anna Rossi").findViewById(R.id.bcard_received_item_btn_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_delete_btn_ok));
		// Deleting a sent card queues DELETE_RECEIVED_BCARD with that root and removes its row.
		assertEquals(root, queued(QueueSupport.DELETE_RECEIVED_BCARD).getRoot());
		assertEquals(1, list(activity).getChildCount());

		click(row(activity, "Luca Rossi").findViewById(R.id.bcard_received_item_btn_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_delete_btn_ok));
		// Deleting a hand-added card queues DELETE_LOCAL_BCARD with its id instead.
		assertEquals(id, queued(QueueSupport.DELETE_LOCAL_BCARD).getIdModule());
		assertEquals(0, list(activity).getChildCount());
		// Afterwards the table returns no received cards at all.
		assertEquals(0, new BusinessCardTable().getReceivedBCards(null, null, false).size());
	}

	@Test
	public void noteIsStoredAndQueuedAndClearingItQueuesADelete() throws Exception {
		received("Anna", "anna@moto.example");
		synced();
		BCardHome activity = CardScreens.home(1);
		View row = row(activity, "Anna Rossi");
		EditText note = (EditText) row.findViewById(R.id.bcard_received_item_personal_note);

		// The listener is called directly with hasFocus false, as when the field loses focus; the
		// asserts show the note is saved at that point.
		note.setText("Met at the fair");
		note.getOnFocusChangeListener().onFocusChange(note, false);
		// A CREATE_RECEIVED_BCARD_NOTE entry is queued with the text in its call, and the note is
		// stored on the card in the table.
		Queue create = queued(QueueSupport.CREATE_RECEIVED_BCARD_NOTE);
		assertTrue(create.getCall().contains("Met at the fair"));
		assertEquals("Met at the fair", new BusinessCardTable().getReceivedBCards(null, null, false).get(0).getNote());
		View mark = row.findViewById(R.id.bcard_received_item_note);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// After idle the attachment mark is GONE and the note mark starts at or right of the
		// date's right edge.
		TestSetup.idle();
		assertEquals(View.GONE, row.findViewById(R.id.bcard_received_item_attach).getVisibility());
		assertTrue(mark.getLeft() >= row.findViewById(R.id.bcard_received_item_date).getRight());

		// Clearing the text and losing focus again queues DELETE_RECEIVED_BCARD_NOTE and hides the
		// note mark.
		note.setText("");
		note.getOnFocusChangeListener().onFocusChange(note, false);
		assertNotNull(queued(QueueSupport.DELETE_RECEIVED_BCARD_NOTE));
		assertEquals(View.GONE, row.findViewById(R.id.bcard_received_item_note).getVisibility());
	}

	/** A card added by hand, as the wizard's customize step stores it. */
	private static String added(String name) {
		BusinessCard card = CardScreens.card(name, name.toLowerCase() + "@moto.example");
		card.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		// Returns the id that addReceivedBusinessCard gives back, used by tests to match queued
		// entries.
		return new BusinessCardHandleTable().addReceivedBusinessCard(card, null, null, null, null);
	}

	/** A card someone sent. */
	private static String received(String name, String email) {
		// The sender is saved as a Person with the card's address and is then passed along with
		// the card.
		Person sender = new Person();
		sender.setEmail(email);
		new PersonTable().addPerson(sender, null);
		BusinessCard card = CardScreens.card(name, email);
		card.setState(BusinessCardHandleSupport.BCARD_RECEIVED);
		// The revision is "1-" plus the name, so cards with different names get different
		// revisions.
		card.setRevisionNumber("1-" + name);
		return new BusinessCardHandleTable().addReceivedBusinessCard(card, null, null, null, sender);
	}

	/** The last syncs are recent: the tab shows what the tables hold without asking the server. */
	private static void synced() {
		// A minute ahead of now, so each stored sync time is later than the moment the tab opens.
		Date later = new Date(System.currentTimeMillis() + 60000);
		UpdateDateTable dates = new UpdateDateTable();
		// All four card sync modules are stamped: local cards, local notes, received cards and
		// received notes.
		for (String module : new String[] {UpdateDateSupport.BCARD_LOCAL_SYNC, UpdateDateSupport.BCARD_LOCAL_NOTE_SYNC,
				UpdateDateSupport.BCARD_RECEIVED_SYNC, UpdateDateSupport.BCARD_RECEIVED_NOTE_SYNC})
			dates.addOrReplaceUpdateDate("-", module, later);
	}

	/**
	 * The fragment in realtabcontent; the cast fails if a tab other than the received one is
	 * current.
	 */
	private static BCardReceived received(BCardHome activity) {
		return (BCardReceived) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static LinearLayout list(BCardHome activity) {
		return (LinearLayout) activity.findViewById(R.id.bcard_received_content_list);
	}

	/**
	 * Scans the rows in order and returns the first whose shown name-and-surname equals name
	 * exactly; with no match it fails the test with AssertionError.
	 */
	private static View row(BCardHome activity, String name) {
		LinearLayout list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String shown = ((TextView) row.findViewById(R.id.bcard_received_item_name_surname)).getText().toString();
			if (shown.equals(name))
				return row;
		}
		throw new AssertionError("no row for " + name);
	}

	/**
	 * Text of the latest generic alert dialog, where success and error messages appear.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_generic_text)).getText().toString();
	}
}
