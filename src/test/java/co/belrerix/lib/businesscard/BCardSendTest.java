/*
 * Exercises the BCardSend activity. Direct sends are checked against the recipient address and
 * against the card's own address, which must belong to the account and be confirmed. The reply
 * flow picks one of my cards on pager page 0 and fills the recipient on page 1. Views are always
 * reached through the fragment at the pager's current index, and results are read from the queued
 * SEND_MY_BCARD entry, the email and person tables, the activity's result and the latest dialog.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static co.belrerix.lib.TestSetup.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.IntentName;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sending one of my cards to an address, directly or as a reply that first picks the
 * card.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardSendTest {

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
	public void cardIsSentToANewAddressButNotToMyOwn() {
		// A confirmed account address equal to the card's, so only the recipient is under test.
		account("mario@moto.example", true);
		BusinessCard card = mine("Work", "mario@moto.example");
		BCardSend activity = direct(card);

		// An address that differs from my own only in the case of its first letter is still
		// refused, and nothing is queued.
		send(activity, "Mario@moto.example", "");
		assertEquals(activity.getString(R.string.dialog_error_send_bcard_to_me), validatorText());
		assertNull(queued(QueueSupport.SEND_MY_BCARD));

		// A valid other address queues the send with the card's id, the recipient and the message
		// in its call, stores the recipient as a person and finishes with RESULT_OK.
		send(activity, "anna@moto.example", "Ciao");
		Queue queue = queued(QueueSupport.SEND_MY_BCARD);
		assertEquals(card.getIdBusinessCard(), queue.getIdModule());
		assertTrue(queue.getCall().contains("anna@moto.example"));
		assertTrue(queue.getCall().contains("Ciao"));
		assertNotNull(new PersonTable().getPerson("anna@moto.example"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardAddressMustBeAValidRegisteredAndConfirmedOne() {
		// No account email is added here, so the card's address is unknown to the account.
		BusinessCard card = mine("Work", "mario@moto.example");
		BCardSend activity = direct(card);

		// This address fails validation, and the validator text names the recipient field.
		send(activity, "anna@moto", "");
		assertTrue(validatorText().contains(activity.getString(R.string.bcard_send_recipient_email)));

		// The card's address is not one of the account's: offered to be added.
		send(activity, "anna@moto.example", "");
		// Accepting the offer queues ADD_EMAIL for the card's address and stores it as the first
		// entry of the email table.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bcard_add_email_btn_ok));
		assertTrue(queued(QueueSupport.ADD_EMAIL).getCall().contains("mario@moto.example"));
		assertEquals("mario@moto.example", new EmailTable().getEmails().get(0).getEmail());

		// Added but not confirmed yet.
		send(activity, "anna@moto.example", "");
		// The address now exists but is not confirmed, so the send is refused with a generic
		// dialog, nothing is queued and the activity stays open.
		assertEquals(activity.getString(R.string.bcard_sent_no_activate_email),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		assertNull(queued(QueueSupport.SEND_MY_BCARD));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void replyPicksOneOfMyCardsThenSendsItToTheSender() {
		// Two cards of mine give the choose page something to pick between.
		account("mario@moto.example", true);
		mine("Work", "mario@moto.example");
		mine("Home", "mario@moto.example");
		// As the received list's reply button opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardSend.class)
				.putExtra(IntentName.ID_BCARD, "received-1").putExtra(IntentName.LOCAL_REVISION, 1)
				.putExtra(IntentName.NUMBER_REVISION, "1-aa").putExtra(IntentName.EMAIL, "anna@moto.example")
				.putExtra(IntentName.TITLE, R.string.bcard_send_reply_title);
		// With the reply title, the sender's address in EMAIL and a received card id, the activity
		// opens on the choose page.
		BCardSend activity = Robolectric.buildActivity(BCardSend.class, intent).setup().get();
		TestSetup.idle();
		View choose = page(activity);
		ArrayList<View> checks = new ArrayList<View>();
		// Unchecked cards show the empty indicator icon text; with two cards and one already
		// chosen, exactly one such view is found.
		choose.findViewById(R.id.bcard_send_choose_bcard_content).findViewsWithText(checks,
				activity.getString(R.string.icon_indicator_empty), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, checks.size());
		// The first card is chosen at the start; the tap picks the other one.
		View picked = (View) checks.get(0).getParent();
		String name = ((TextView) picked.findViewById(R.id.bcard_send_choose_bcard_item_name)).getText().toString();
		click(checks.get(0));
		click(choose.findViewById(R.id.bcard_create_continue));

		// Continue moves the pager to page 1, where the recipient is prefilled from EMAIL.
		assertEquals(1, activity.mPager.getCurrentItem());
		EditText to = (EditText) page(activity).findViewById(R.id.bcard_send_recipient_email);
		assertEquals("anna@moto.example", to.getText().toString());
		// Cancel on the second page steps back to the choice.
		click(page(activity).findViewById(R.id.bcard_send_recipient_cancel));
		assertEquals(0, activity.mPager.getCurrentItem());
		click(page(activity).findViewById(R.id.bcard_create_continue));
		click(page(activity).findViewById(R.id.bcard_send_recipient_continue));

		// The queued send's id is looked up among my cards, and its name must match the card
		// picked by the tap.
		Queue queue = queued(QueueSupport.SEND_MY_BCARD);
		assertEquals(name, mine(queue.getIdModule()).getBusinessCardName());
		assertTrue(queue.getCall().contains("anna@moto.example"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/** Opened as the "my cards" send button opens it. */
	private static BCardSend direct(BusinessCard card) {
		// The intent carries the card id, both revisions, the send title and the three image
		// paths.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardSend.class)
				.putExtra(IntentName.ID_BCARD, card.getIdBusinessCard())
				.putExtra(IntentName.LOCAL_REVISION, card.getLocalRevision())
				.putExtra(IntentName.NUMBER_REVISION, card.getRevisionNumber())
				.putExtra(IntentName.TITLE, R.string.bcard_send_title)
				.putExtra(IntentName.COMPANY_LOGO, card.getCompanyLogo())
				.putExtra(IntentName.USER_IMAGE, card.getUserImage())
				.putExtra(IntentName.BCARD_IMAGE, card.getBCardImage());
		// The activity is set up and idled before being returned.
		BCardSend activity = Robolectric.buildActivity(BCardSend.class, intent).setup().get();
		TestSetup.idle();
		return activity;
	}

	/**
	 * Fills recipient and message on the current page and taps its continue button, so it works
	 * only while a page holding those fields is shown.
	 */
	private static void send(BCardSend activity, String to, String message) {
		((EditText) page(activity).findViewById(R.id.bcard_send_recipient_email)).setText(to);
		((EditText) page(activity).findViewById(R.id.bcard_send_recipient_msg)).setText(message);
		click(page(activity).findViewById(R.id.bcard_send_recipient_continue));
	}

	private static View page(BCardSend activity) {
		// Returns the root view of the fragment at the pager's current index.
		return activity.mAdapter.getItem(activity.mPager.getCurrentItem()).getView();
	}

	private static String validatorText() {
		// Text of the latest validator dialog, where address errors appear.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_validator_text)).getText().toString();
	}

	private static void account(String address, boolean confirmed) {
		Email email = new Email(address, "e-" + address);
		email.setConfirmed(confirmed);
		new EmailTable().addEmail(email);
	}

	private static BusinessCard mine(String name, String email) {
		// Inserts the card, then returns it as read back from the table by the returned id.
		return mine(new BusinessCardTable().addMyBusinessCard(CardScreens.card(name, email), null, null, null, false));
	}

	/**
	 * Linear search of my cards by id; it returns null when none matches.
	 */
	private static BusinessCard mine(String id) {
		for (BusinessCard card : new BusinessCardTable().getAllMyBusinessCard())
			if (card.getIdBusinessCard().equals(id))
				return card;
		return null;
	}
}
