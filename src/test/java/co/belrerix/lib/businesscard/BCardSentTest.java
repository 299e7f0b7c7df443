/*
 * Robolectric tests for the sent-cards tab, opened as tab 2 of the card home. Each test records a
 * send in the local tables through sentHere, and may add more sends on the replacement server
 * through a signed-in account. It then opens the home and checks the listed rows, the search
 * filter, the detail dialog and the queued delete. A fresh app before each test and the server
 * rule keep the tests apart from each other.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static co.belrerix.lib.TestSetup.queued;
import static co.belrerix.lib.TestSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.DateUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sent cards tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardSentTest {

	/**
	 * JSON body carried by the server-side sends, passed unchanged to TestServers.sendCard.
	 */
	private static final String FAIR_CARD = "{\"id\":\"c-fair\",\"label\":\"Fair\",\"name\":\"Mario\",\"surname\":\"Rossi\","
			+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\"}";

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		// Resets app state so tables and sync timing left by one test never reach the next.
		TestSetup.freshApp();
	}

	@Test
	public void syncedAndLocalSendsAreListedSyncedOnlyOncePerHalfHourAndSearched() throws Exception {
		// Only one local send, so the second list row must come from the server.
		sentHere("luca@moto.example", "");
		// Sent from another of Mario's devices.
		String token = TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		TestServers.sendCard(token, FAIR_CARD, "anna@moto.example", "");

		// The first visit fetches from the server in the background, so settle waits until both
		// rows are listed: the local send to luca and the server's send to anna.
		final LinearLayout first = list(CardScreens.home(2));
		settle(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.getChildCount() == 2;
			}
		});

		// A second visit within the half hour reads the tables only.
		TestServers.sendCard(token, FAIR_CARD, "sara@moto.example", "");
		BCardHome activity = CardScreens.home(2);
		// Still 2, not 3: the send to sara, added on the server after the first visit, is not
		// listed on this visit.
		assertEquals(2, list(activity).getChildCount());

		((EditText) activity.findViewById(R.id.search_text)).setText("anna");
		// Lets the search text change reach the list before it is counted.
		TestSetup.idle();
		assertEquals(1, list(activity).getChildCount());
		assertEquals("anna@moto.example", text(list(activity).getChildAt(0), R.id.bcard_sent_item_title));
		((EditText) activity.findViewById(R.id.search_text)).setText("");
		TestSetup.idle();
		// Clearing the search brings back both rows.
		assertEquals(2, list(activity).getChildCount());
	}

	@Test
	public void tapShowsTheSentCardWithItsMessage() throws Exception {
		sentHere("luca@moto.example", "See you at the stand");
		BCardHome activity = CardScreens.home(2);

		click(list(activity).getChildAt(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("luca@moto.example", ((TextView) dialog.findViewById(R.id.dialog_bcard_sent_email)).getText().toString());
		assertEquals("See you at the stand", ((TextView) dialog.findViewById(R.id.dialog_bcard_sent_message)).getText().toString());
		// Comes from CardScreens.card("Work", ...): name Work, surname Rossi.
		assertEquals("Work Rossi", ((TextView) dialog.findViewById(R.id.dialog_bcard_sent_item_name_surname)).getText().toString());
		click(dialog.findViewById(R.id.dialog_bcard_sent_close));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void longPressDeletesTheSendAfterConfirming() throws Exception {
		BusinessCard card = sentHere("luca@moto.example", "");
		BCardHome activity = CardScreens.home(2);
		// Read before the delete, since the row's date is needed afterwards to check the queued
		// call.
		BusinessCard shown = ((BCardSent) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).sentBCards.get(0);

		list(activity).getChildAt(0).performLongClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bcard_sent_delete_btn_ok));

		// Confirming the delete must queue a DELETE_SENT_BCARD entry keyed by the card id,
		// carrying the send's formatted date-time as its call, and empty the list.
		Queue queue = queued(QueueSupport.DELETE_SENT_BCARD);
		assertEquals(card.getIdBusinessCard(), queue.getIdModule());
		assertEquals(DateUtils.FORMAT_DATE_TIME.format(shown.getDate()), queue.getCall());
		assertEquals(0, list(activity).getChildCount());
	}

	/** My card sent from this device, as the send screen records it. */
	private static BusinessCard sentHere(String to, String message) {
		// The card is read back after the add because the table assigns the id and revisions that
		// the send row must carry.
		new BusinessCardTable().addMyBusinessCard(CardScreens.card("Work", "mario@moto.example"), null, null, null, false);
		BusinessCard card = new BusinessCardTable().getAllMyBusinessCard().get(0);
		Person person = new Person();
		person.setEmail(to);
		// The recipient is stored as a person before the send row refers to it.
		new PersonTable().addPerson(person, null);
		new BusinessCardHandleTable().addSentBusinessCard(card.getIdBusinessCard(), card.getRevisionNumber(),
				card.getLocalRevision(), person, message, card.getBusinessCardName(), null, "");
		return card;
	}

	private static LinearLayout list(BCardHome activity) {
		// Container the tab fills with one child per listed send; the tests count its children.
		return (LinearLayout) activity.findViewById(R.id.bcard_sent_content_list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
