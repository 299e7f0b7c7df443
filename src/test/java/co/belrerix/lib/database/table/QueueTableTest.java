/*
 * Checks that the queue table hands stored calls back in priority order, keeping insertion order
 * among equal priorities, and that rows can be removed by row id or by module id. Each test starts
 * from a fresh database and a new QueueTable, and every row is built by the call helper so that
 * its stored fields can be checked exactly.
 */
package co.belrerix.lib.database.table;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueueTableTest {

	private QueueTable queue;

	@Before
	public void setUp() throws Exception {
		// The exact size checks below assume the table starts with no rows.
		TestSetup.freshDatabase();
		queue = new QueueTable();
	}

	@Test
	public void callsComeBackByPriorityAndLeaveById() {
		// Rows go in as event, card, mail and must come back as mail, card, event, so getQueue
		// orders by the priority constants rather than by insertion.
		queue.addQueue(call(QueueSupport.PRIORITY_EVENT, "event-1", QueueSupport.INSERT_FAVOURITE_PARTNER));
		queue.addQueue(call(QueueSupport.PRIORITY_BCARD, "card-1", QueueSupport.CREATE_MY_BCARD));
		queue.addQueue(call(QueueSupport.PRIORITY_EMAIL, "mail-1", QueueSupport.SEND_MY_BCARD));

		ArrayList<Queue> calls = queue.getQueue();
		assertEquals(3, calls.size());
		assertEquals("mail-1", calls.get(0).getIdModule());
		assertEquals("card-1", calls.get(1).getIdModule());
		assertEquals("event-1", calls.get(2).getIdModule());
		Queue card = calls.get(1);
		assertEquals(QueueSupport.CREATE_MY_BCARD, card.getMethodName());
		assertEquals("{\"id\":\"card-1\"}", card.getCall());
		assertEquals("3", card.getIdLocal());
		assertEquals("root-card-1", card.getRoot());

		// Deleting by row id removes that single row, so 3 rows become 2 (mail, event).
		queue.deleteQueueById(card.getId());
		assertEquals(2, queue.getQueue().size());
		// This is a second row sharing the module id of the mail row but with another method. The
		// table goes from 2 rows to 3, then deleting by module id removes both mail rows and
		// leaves only the event row.
		queue.addQueue(call(QueueSupport.PRIORITY_BCARD, "mail-1", QueueSupport.UPDATE_MY_BCARD));
		queue.deleteQueueByIdModule("mail-1");
		assertEquals(1, queue.getQueue().size());
		assertEquals("event-1", queue.getQueue().get(0).getIdModule());
	}

	@Test
	public void equalPrioritiesComeBackInTheOrderTheyWereQueued() {
		// Twelve rows give module ids card-10 and card-11, which sort before card-2 as text, so
		// ties broken by module id rather than insertion order would fail the loop below.
		for (int i = 0; i < 12; i++)
			queue.addQueue(call(QueueSupport.PRIORITY_BCARD, "card-" + i, QueueSupport.UPDATE_MY_BCARD));

		ArrayList<Queue> calls = queue.getQueue();
		for (int i = 0; i < 12; i++)
			assertEquals("card-" + i, calls.get(i).getIdModule());
	}

	/**
	 * The call JSON and the root are derived from the module id, and the local id is always "3",
	 * which is what the field checks on the card row expect.
	 */
	private static Queue call(int priority, String idModule, String method) {
		Queue call = new Queue();
		call.setPriority(priority);
		call.setIdModule(idModule);
		call.setMethodName(method);
		call.setCall("{\"id\":\"" + idModule + "\"}");
		call.setIdLocal("3");
		call.setRoot("root-" + idModule);
		return call;
	}
}
