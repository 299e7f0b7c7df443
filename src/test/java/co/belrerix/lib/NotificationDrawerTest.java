/*
 * Checks the notification drawer on the settings screen with two stored notifications: a general
 * one and a received card with entity id and revision. Tapping the general row closes the drawer,
 * keeps the screen and marks it read. Tapping the card row opens BCardHome on that card and
 * finishes the screen.
 */
package co.belrerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.settings.Settings;
import co.belrerix.lib.utils.IntentName;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification drawer that BaseActivity.mappingWidgets sets up on a screen, here the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDrawerTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets its own database, so only the two notifications added here are listed.
		TestSetup.freshDatabase();
		TestSetup.registerApp();
	}

	@Test
	public void generalItemIsMarkedReadAndCardItemOpensTheNotifiedCard() throws Exception {
		add("generic_communication", "The fair opens at 9", null, null);
		add("bcard_received", null, "b1", "2-ab");
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		// The title counts both stored notifications, hence 2.
		assertEquals(activity.getString(R.string.notification_title_format, "2"),
				((TextView) activity.findViewById(R.id.notification_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.notifications_list);
		// Creates the list's child views so that tap has rows to click.
		shadowOf(list).populateItems();

		activity.findViewById(R.id.btn_not).performClick();
		assertTrue(activity.mNav.getRightBehindView().isShown());
		// Each tap opens the drawer first, because the previous tap closed it.
		tap(list, "generic_communication");
		assertTrue(activity.mNav.isClosed());
		assertFalse(activity.isFinishing());
		assertTrue(stored("generic_communication").isRead());

		activity.findViewById(R.id.btn_not).performClick();
		tap(list, "bcard_received");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BCardHome.class.getName(), next.getComponent().getClassName());
		// Tab 1 together with the card's id and revision selects the notified card.
		assertEquals(1, next.getIntExtra(IntentName.ID_TAB, 0));
		assertEquals("b1", next.getStringExtra(IntentName.ID_BCARD));
		assertEquals("2-ab", next.getStringExtra(IntentName.REV_BCARD));
		assertTrue(activity.isFinishing());
		assertTrue(stored("bcard_received").isRead());
	}

	private static void tap(ListView list, String type) {
		// Rows are matched by the adapter item's type; getChildAt(i) takes child index and adapter
		// position to be the same, which holds while every row is populated.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Notification) list.getAdapter().getItem(i)).getType().equals(type))
				list.performItemClick(list.getChildAt(i), i, i);
		// Runs what the click posted before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void add(String type, String message, String card, String rev) {
		Notification notification = new Notification();
		notification.setType(type);
		notification.setMessage(message);
		notification.setEntityId(card);
		notification.setEntityRev(rev);
		notification.setFrom("anna@moto.example");
		new NotificationTable().addNotification(notification);
	}

	private static Notification stored(String type) throws Exception {
		// Read from the table again, so isRead shows what the tap stored; null when no
		// notification has that type.
		List<Notification> all = new NotificationTable().getNotifications();
		for (Notification notification : all)
			if (notification.getType().equals(type))
				return notification;
		return null;
	}
}
