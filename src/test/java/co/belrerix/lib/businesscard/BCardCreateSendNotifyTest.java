/*
 * Opens the notify screen the way the save step opens it, with one own card and two stored people,
 * and checks its send button. With nobody ticked, it shows a warning and queues nothing. With one
 * person ticked, it queues one send call for that person, records the card as sent, closes the
 * screen and starts the home screen.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static co.belrerix.lib.TestSetup.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.IntentName;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * After saving one's own card, telling the known contacts about it.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardCreateSendNotifyTest {

	@Before
	public void setUp() throws Exception {
		TestSetup.freshApp();
	}

	@Test
	public void tickedContactGetsTheCardAndNobodyTickedWarns() throws Exception {
		new PersonTable().addPerson(person("Anna", "anna@moto.example"), null);
		new PersonTable().addPerson(person("Luca", "luca@moto.example"), null);
		// Reading the card back after storing it gives the card with its stored id, which the
		// queued call must carry.
		new BusinessCardTable().addMyBusinessCard(CardScreens.card("Work", "mario@moto.example"), null, null, null, false);
		BusinessCard card = new BusinessCardTable().getAllMyBusinessCard().get(0);
		// As the save step opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardCreateSendNotify.class)
				.putExtra(IntentName.TITLE, R.string.bcard_create_send_notify_update)
				.putExtra(IntentName.BCARD, card).putExtra(IntentName.FROM_SIDE, 1);
		BCardCreateSendNotify activity = Robolectric.buildActivity(BCardCreateSendNotify.class, intent).setup().get();
		// Lets the work started on create finish, so the list is filled before it is read.
		TestSetup.idle();
		ListView list = (ListView) activity.findViewById(R.id.bcard_create_send_notify_list);
		// ListView rows exist only after layout, and populateItems creates them here, one for each
		// stored person.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());

		click(activity.findViewById(R.id.bcard_create_save));
		// With nobody ticked, the screen shows the warning text, queues nothing and stays open.
		assertEquals(activity.getString(R.string.bcard_sent_no_person),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		assertNull(queued(QueueSupport.SEND_MY_BCARD));
		assertFalse(activity.isFinishing());

		TextView second = (TextView) list.getChildAt(1).findViewById(R.id.bcard_create_send_notify_item_name);
		// Clicking a row's background ticks that person.
		click(list.getChildAt(1).findViewById(R.id.bcard_create_send_notify_item_background));
		click(activity.findViewById(R.id.bcard_create_save));

		Queue send = queued(QueueSupport.SEND_MY_BCARD);
		assertEquals(card.getIdBusinessCard(), send.getIdModule());
		// The order of the rows is not fixed, so the expected address is taken from the name in
		// the ticked row.
		String to = second.getText().toString().startsWith("Anna") ? "anna@moto.example" : "luca@moto.example";
		assertTrue(send.getCall().contains(to));
		ArrayList<BusinessCard> sent = new BusinessCardTable().getSentBusinessCard(null);
		assertEquals(1, sent.size());
		// The send call is the only entry in the queue.
		assertEquals(1, new co.belrerix.lib.database.table.QueueTable().getQueue().size());
		assertTrue(activity.isFinishing());
		assertEquals(BCardHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static Person person(String name, String email) {
		Person person = new Person();
		person.setName(name);
		person.setSurname("Bianchi");
		person.setEmail(email);
		return person;
	}
}
