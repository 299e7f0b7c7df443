/*
 * Exercises the my-cards tab, index 0 of the card home activity. One test posts a default card
 * with an image to the replacement server and waits for the sync to list it, download the image
 * and record a sync time. Another seeds two cards straight into the table, deletes the default one
 * and follows the promotion of the other and the queued delete and update. The last checks that
 * the new, edit and send buttons start their activities with the expected extras, and that a
 * successful send switches to tab 2. Rows are read through the helper that returns a TextView's
 * text by id.
 */
package co.belrerix.lib.businesscard;

import static co.belrerix.lib.TestSetup.click;
import static co.belrerix.lib.TestSetup.queued;
import static co.belrerix.lib.TestSetup.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "my cards" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardMyTest {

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
	public void syncedCardIsShownWithItsDownloadedImageAndExpands() throws Exception {
		// Saved on another of Mario's devices.
		String token = TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		// An 8 by 8 PNG whose bytes are later compared with the downloaded file, so any change to
		// the image on the way through fails the test.
		byte[] png = TestServers.png(8, 8);
		// The card is posted with the signed-in token, marked as default and carrying a user
		// image, as another device of the same account would have saved it.
		TestServers.call("POST", TestServers.MY_CARDS, token, "{\"id\":\"c1\",\"label\":\"Work\",\"company\":\"Moto srl\","
				+ "\"name\":\"Mario\",\"surname\":\"Rossi\",\"job\":\"Sales\",\"mobile\":\"333\",\"email\":\"mario@moto.example\","
				+ "\"text_color\":\"112233\",\"background_color\":\"ddeeff\",\"default\":true,"
				+ "\"user_image\":" + TestServers.image("m1", "u.png", png) + "}");

		BCardHome activity = CardScreens.home(0);
		final LinearLayout list = (LinearLayout) activity.findViewById(R.id.bcard_my_content_list);
		// The list fills asynchronously from the sync, so the test waits until exactly one row is
		// present before reading it.
		settle(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});

		View row = list.getChildAt(0);
		assertEquals("Work", text(row, R.id.bcard_my_item_bcard_name));
		assertEquals("Mario Rossi", text(row, R.id.bcard_my_item_name_surname));
		assertEquals("333", text(row, R.id.bcard_my_item_mobile));
		// Downloaded on the download thread into the app's folder, and no longer pending.
		File image = new File(new BusinessCardTable().getAllMyBusinessCard().get(0).getUserImage());
		assertEquals(new File(Const.getFolderPath()), image.getParentFile());
		assertArrayEquals(png, Files.readAllBytes(image.toPath()));
		// An empty list of pending media URLs shows that the image download completed.
		assertTrue(new MediaTable().getMyBCardMediaUrls().isEmpty());
		// The check passes only when getUpdateDate no longer returns "-" for the my-cards sync
		// module.
		assertFalse("-".equals(new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC)));
		View expandable = row.findViewById(R.id.bcard_my_item_expandable_lay);
		// Details start hidden, and a tap on the header must make them visible.
		assertEquals(View.GONE, expandable.getVisibility());
		click(row.findViewById(R.id.bcard_my_item_header));
		assertEquals(View.VISIBLE, expandable.getVisibility());
	}

	@Test
	public void deletingTheDefaultCardMakesTheNextOneDefault() throws Exception {
		// This card is made default and inserted first, so it is expected as the first row and is
		// the one deleted.
		BusinessCard work = CardScreens.card("Work", "mario@moto.example");
		work.setDefaultBCard(true);
		BusinessCardTable table = new BusinessCardTable();
		// The returned id is kept to match the queued delete.
		String workId = table.addMyBusinessCard(work, null, null, null, false);
		table.addMyBusinessCard(CardScreens.card("Home", "mario@home.example"), null, null, null, false);
		BCardHome activity = CardScreens.home(0);
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.bcard_my_content_list);
		assertEquals(2, list.getChildCount());

		// The delete only goes through once the confirmation dialog's OK button is tapped.
		click(list.getChildAt(0).findViewById(R.id.bcard_my_item_btn_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_bcard_delete_btn_ok));

		// The queued DELETE_MY_BCARD entry must carry the removed card's id.
		assertEquals(workId, queued(QueueSupport.DELETE_MY_BCARD).getIdModule());
		ArrayList<BusinessCard> mine = table.getAllMyBusinessCard();
		assertEquals(1, mine.size());
		// With the default card gone, the single remaining card must have been made default in the
		// table.
		assertTrue(mine.get(0).isDefaultBCard());
		assertEquals(1, list.getChildCount());
		// A second dialog then names the new default card, so its text must contain that card's
		// label followed by "card".
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(text(info.findViewById(android.R.id.content), R.id.dialog_alert_bcard_set_default_text).contains("Home card"));
		click(info.findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok));
		// Confirming that dialog queues UPDATE_MY_BCARD for the new default card, and its call
		// value must be a path to an existing file.
		Queue update = queued(QueueSupport.UPDATE_MY_BCARD);
		assertEquals(mine.get(0).getIdBusinessCard(), update.getIdModule());
		assertTrue(new File(update.getCall()).isFile());
	}

	@Test
	public void newEditAndSendOpenTheirScreensAndASentCardShowsTheSentTab() throws Exception {
		BusinessCard work = CardScreens.card("Work", "mario@moto.example");
		// A fixed id lets the edit and send intents be checked for it.
		work.setIdBusinessCard("c1");
		new BusinessCardTable().addMyBusinessCard(work, null, null, null, false);
		BCardHome activity = CardScreens.home(0);
		View row = ((LinearLayout) activity.findViewById(R.id.bcard_my_content_list)).getChildAt(0);
		ShadowActivity shadow = shadowOf(activity);

		// New and edit both open BCardCreateMainInfo; only the TITLE extra tells them apart, and
		// edit also carries the card itself as a serializable extra.
		click(activity.findViewById(R.id.bcard_my_new_bcard));
		Intent create = shadow.getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), create.getComponent().getClassName());
		assertEquals(R.string.bcard_create_title, create.getIntExtra(IntentName.TITLE, 0));

		click(row.findViewById(R.id.bcard_my_item_btn_edit));
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), edit.getComponent().getClassName());
		assertEquals(R.string.bcard_edit_title, edit.getIntExtra(IntentName.TITLE, 0));
		assertEquals("c1", ((BusinessCard) edit.getSerializableExtra(IntentName.BCARD)).getIdBusinessCard());

		// Send is started for a result with the card id, and returning RESULT_OK to the home
		// activity must switch it to tab 2.
		click(row.findViewById(R.id.bcard_my_item_btn_send));
		ShadowActivity.IntentForResult send = shadow.getNextStartedActivityForResult();
		assertEquals(BCardSend.class.getName(), send.intent.getComponent().getClassName());
		assertEquals("c1", send.intent.getStringExtra(IntentName.ID_BCARD));
		shadow.receiveResult(send.intent, Activity.RESULT_OK, null);
		TestSetup.idle();
		assertEquals(2, activity.tabHost.getCurrentTab());
	}

	/**
	 * Casts the view found by id under parent to TextView and returns its text as a String.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
