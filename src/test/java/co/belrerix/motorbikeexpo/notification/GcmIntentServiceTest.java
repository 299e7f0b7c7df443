/*
 * Feeds push intents to GcmIntentService and checks the system notification, the row stored in
 * NotificationTable and the intent a tap would send. The first test goes the whole way: an ordered
 * broadcast to the receiver, the started service, then Splash on to BCardHome. The other tests
 * call onHandleIntent directly. push builds an intent with the push receive action and a
 * message_type extra, and notifications gets the system NotificationManager, whose shadow records
 * what was posted.
 */
package co.belrerix.motorbikeexpo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.Splash;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message becomes a system notification and a stored one, and a tap on a card
 * notification opens the received cards through the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		// A fresh database per test, so stored notification counts start at zero.
		TestSetup.freshDatabase();
	}

	@Test
	public void cardMessageIsShownAndStoredAndItsTapOpensTheReceivedCards() throws Exception {
		// The bcard_id, bcard_rev, email and message extras become the stored entity id, revision,
		// sender and message checked below.
		Intent message = push("bcard_received").putExtra("bcard_id", "b1").putExtra("bcard_rev", "2-ab")
				.putExtra("email", "anna@moto.example").putExtra("message", "Anna sent you her card");

		// The push service delivers the message to the receiver, which hands it to the service.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(message, null);
		// Idling lets the receiver run, and the service it starts is then taken from the
		// application shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// buildIntentService only creates the service and does not deliver the intent, so
		// onHandleIntent is called by hand with the started intent.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);

		// The notification is looked up under id 1.
		android.app.Notification shown = shadowOf(notifications()).getNotification(1);
		assertEquals("Anna sent you her card", shadowOf(shown).getContentText().toString());
		List<Notification> stored = new NotificationTable().getNotifications();
		assertEquals(1, stored.size());
		assertEquals("bcard_received", stored.get(0).getType());
		assertEquals("b1", stored.get(0).getEntityId());
		assertEquals("2-ab", stored.get(0).getEntityRev());
		assertEquals("anna@moto.example", stored.get(0).getFrom());

		// The tap opens the splash, which goes on to the received tab and asks for a sync now.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
		// Card messages reach a signed-in user.
		TestSetup.signIn("user-token");
		Robolectric.buildActivity(Splash.class, tap).setup();
		Intent next = null;
		// Splash moves on asynchronously: up to 100 polls of 100 ms, about 10 s, each idling the
		// main looper and checking for a started activity.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(BCardHome.class.getName(), next.getComponent().getClassName());
		assertEquals("b1", next.getStringExtra(IntentName.ID_BCARD));
		// The defaults differ from the expected values, 0 against 1 and -1 against 0L, so a
		// missing extra fails the check.
		assertEquals(1, next.getIntExtra(IntentName.ID_TAB, 0));
		assertEquals(0L, next.getLongExtra(IntentName.UPDATE_TIME, -1));
	}

	@Test
	public void generalMessageOpensThePlainSplash() throws Exception {
		Intent message = push("generic_communication").putExtra("message", "The fair opens at 9");

		Robolectric.buildIntentService(GcmIntentService.class, message).create().get().onHandleIntent(message);

		android.app.Notification shown = shadowOf(notifications()).getNotification(1);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// A generic message's tap intent carries no extras at all.
		assertNull(tap.getExtras());
		Notification stored = new NotificationTable().getNotifications().get(0);
		assertEquals("generic_communication", stored.getType());
		assertEquals("The fair opens at 9", stored.getMessage());
	}

	@Test
	public void cardMessageAfterAnEarlierOneTapsThroughToTheCard() throws Exception {
		Intent general = push("generic_communication").putExtra("message", "The fair opens at 9");
		Robolectric.buildIntentService(GcmIntentService.class, general).create().get().onHandleIntent(general);
		Intent card = push("bcard_received").putExtra("bcard_id", "b1").putExtra("message", "Anna sent you her card");
		Robolectric.buildIntentService(GcmIntentService.class, card).create().get().onHandleIntent(card);

		// The notification under id 1 is now the card message, and its tap carries the card id.
		Intent tap = shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("b1", tap.getStringExtra(IntentName.ID_BCARD));
	}

	@Test
	public void aMessageOfAnotherTypeIsNeitherShownNorStored() throws Exception {
		// The push library reports this type when the server dropped messages kept for the device.
		Intent dropped = push("deleted_messages");
		Robolectric.buildIntentService(GcmIntentService.class, dropped).create().get().onHandleIntent(dropped);

		// Nothing is posted and no row is stored for this type.
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(0, new NotificationTable().getNotifications().size());
	}

	private static Intent push(String type) {
		// The message type travels in the message_type extra, read by the service.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", type);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
