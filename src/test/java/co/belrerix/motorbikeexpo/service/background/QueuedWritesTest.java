/*
 * Runs queued writes end to end through the replacement server. Each test queues entries the way
 * the screens do and then calls runQueue, which starts QueueService and polls until the queue
 * empties. It then uses otherDevice to close and delete the database and sign in again, simulating
 * a second device. Finally, pull services read back what the server holds. The tests cover a card
 * sent to another user's inbox and later deleted, an update refused with 401, event notes and
 * favourites, and a hand-typed card with its note fetched through UpdateService.
 */
package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.BCardReceivedService;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.service.EventAnnotationService;
import co.belrerix.motorbikeexpo.service.EventFavouriteService;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Accounts;

/**
 * Writes queued the way the screens queue them, sent by QueueService to the replacement server and
 * read back by the services on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuedWritesTest {

	private static final String EVENT = SingleEventHome.ID;

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private Activity activity;
	private Accounts.User anna;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Anna's account is created for every test. Each test decides itself whether and when she
		// signs in.
		anna = server.getAccounts().addUser("anna@example.org", "secret");
	}

	@Test
	public void cardSentThroughTheQueueReachesTheRecipientsInboxAndADeleteThereLeavesItAtTheNextPull() throws Exception {
		// The helper returns with Luca signed in on a fresh database that already holds the
		// received card.
		String root = sendCardFromAnnaToLuca();

		BusinessCard received = new BusinessCardTable().getReceivedBCards(null, null, true).get(0);
		assertEquals("Anna Bianchi Moto srl", received.getName() + " " + received.getSurname() + " " + received.getCompany());
		assertEquals("See you at the stand", received.getMessage());
		// The received card's root must equal the route id Anna's device stored.
		assertEquals(root, received.getRoot());
		// The sender's details are stored as a person row keyed by her email.
		assertEquals("Anna", new PersonTable().getPerson("anna@example.org").getName());

		// Deleted on another of Luca's devices, as BCardReceived queues it.
		enqueue(QueueSupport.DELETE_RECEIVED_BCARD, null, null, root, null);
		// The delete is sent as Luca, who is still signed in from the helper.
		runQueue();
		// Sending the delete does not remove the local copy; only a later pull does.
		assertEquals(1, new BusinessCardTable().getReceivedBCards(null, null, true).size());
		// The pull starts from the stored received-cards date, and its result must drop the card
		// deleted on the server.
		new BCardReceivedService().getReceivedBCards(activity, new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED));
		assertEquals(0, new BusinessCardTable().getReceivedBCards(null, null, true).size());
	}

	@Test
	public void aRefusedCardUpdateKeepsTheStoredRevision() throws Exception {
		BusinessCardTable cards = new BusinessCardTable();
		BusinessCard card = new BusinessCard();
		card.setName("Anna");
		card.setIdBusinessCard(cards.addMyBusinessCard(card, null, null, null, false));
		// "1-saved" is stored as the card's server revision, so an unchanged value after the
		// refused update proves nothing overwrote it.
		cards.updateBusinessCardRevision(card.getIdBusinessCard(), card.getLocalRevision(), "1-saved");
		// A token the server does not know: the update is refused with 401.
		TestSetup.signIn("revoked");
		// The update's body goes through a file, and the queued row holds the card's local
		// revision.
		enqueue(QueueSupport.UPDATE_MY_BCARD, card.getIdBusinessCard(), "" + card.getLocalRevision(), null,
				write(new BCardMyService().createMyBCardJson(card, null, null, null)));

		// The queue still empties, so a 401 ends the entry without leaving it to retry.
		runQueue();
		// The stored revision is unchanged after the refusal.
		assertEquals("1-saved", cards.getRevisionNumberBCard(card.getIdBusinessCard(), "" + card.getLocalRevision()));
	}

	@Test
	public void noteAndFavouriteWrittenThroughTheQueueAreReadBackOnAnotherDevice() throws Exception {
		signIn(anna);
		// As PartnerDetails saves a note and ScheduleListAdapter stars a schedule.
		EventUGCDataTable ugc = new EventUGCDataTable();
		// The id is made locally and sent in the body, and the other device must read back this
		// same id.
		String noteId = UUID.randomUUID().toString();
		ugc.setNote(EVENT, PartnerSupport.TABLE_NAME, "partner-alfa", "Ask about the visor", noteId, null);
		enqueue(QueueSupport.CREATE_PARTNER_NOTE, "partner-alfa", null, EVENT,
				new JSONObject().put("id", noteId).put("note_text", "Ask about the visor").toString());
		String favouriteId = UUID.randomUUID().toString();
		ugc.setFavourite(EVENT, "schedule-stunt", 1, favouriteId, null);
		enqueue(QueueSupport.INSERT_FAVOURITE_SCHEDULE, "schedule-stunt", null, EVENT,
				new JSONObject().put("id", favouriteId).put("favorite", true).toString());

		runQueue();
		// A non-empty note revision shows the server's answer was written back to the local row.
		assertTrue(ugc.getNoteRevision("partner-alfa").length() > 0);

		// The reads below run on an empty database, so anything found came from the server.
		otherDevice(anna);
		new EventAnnotationService().getAnnotationPartners(activity, EVENT);
		new EventFavouriteService().getFavouriteSchedules(activity, EVENT);
		// The note text and its id must both arrive intact on the other device.
		assertEquals("Ask about the visor|" + noteId, row("note", "idNote", "partner-alfa"));
		// The favourite is stored as flag 1 with the id this device generated.
		assertEquals("1|" + favouriteId, row("favourite", "idNumberFavourite", "schedule-stunt"));
	}

	@Test
	public void cardCapturedByHandAndItsNoteReachAnotherDeviceThroughUpdateService() throws Exception {
		signIn(anna);
		TestServers.storePublicToken();
		// A card typed in by hand, as BCardCreateSaveFragment saves it, and a note on it, as
		// BCardReceived saves one on a card that did not come through the service.
		BusinessCard card = new BusinessCard();
		card.setName("Paolo");
		card.setSurname("Neri");
		card.setCompany("Gomme spa");
		card.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		// The card is saved as a received card marked as typed by hand, and the returned id
		// becomes its key.
		card.setIdBusinessCard(new BusinessCardHandleTable().addReceivedBusinessCard(card, null, null, null, null));
		// A hand-typed card is queued as a local card create, with its body in a file.
		enqueue(QueueSupport.CREATE_LOCAL_BCARD, card.getIdBusinessCard(), "" + card.getLocalRevision(), null,
				write(new BCardLocalService().createLocalBCardJson(card, null, null, null)));
		String noteId = UUID.randomUUID().toString();
		new BusinessCardTable().addPersonalNote(card.getIdBusinessCard(), card.getLocalRevision(), card.getRevisionNumber(), "Call about winter tyres", noteId, null);
		// The note on it is queued as a local card note, with the same local revision as the card.
		enqueue(QueueSupport.CREATE_LOCAL_BCARD_NOTE, card.getIdBusinessCard(), "" + card.getLocalRevision(), null,
				new JSONObject().put("id", noteId).put("note_text", "Call about winter tyres").toString());
		runQueue();

		otherDevice(anna);
		// UpdateService runs on its own, so the loop below polls for up to thirty seconds until a
		// local card appears.
		Robolectric.buildService(UpdateService.class).create();
		for (int i = 0; i < 300 && new BusinessCardTable().getLocalBCards(null, null, true).isEmpty(); i++)
			Thread.sleep(100);
		// Notes are fetched separately, starting from the stored local-note date.
		new BCardLocalService().getLocalBCardsNotes(activity, new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE));
		// If no card arrived in time, get(0) throws here.
		BusinessCard read = new BusinessCardTable().getLocalBCards(null, null, true).get(0);
		assertEquals("Paolo Neri Gomme spa", read.getName() + " " + read.getSurname() + " " + read.getCompany());
		// The manual-capture state must survive the round trip.
		assertEquals(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY, read.getState());
		assertEquals("Call about winter tyres", read.getNote());
		assertEquals(noteId, read.getNoteId());
	}

	/**
	 * Anna saves a new card, as BCardCreateSaveFragment does, and once it has synced sends it to
	 * Luca, as BCardSendRecipientFragment does; QueueService delivers both. Luca's device then
	 * pulls its inbox. Gives the route id Anna's device stored for the sent card.
	 */
	private String sendCardFromAnnaToLuca() throws Exception {
		// Luca needs an account so that the send can reach his inbox.
		Accounts.User luca = server.getAccounts().addUser("luca@example.org", "secret");
		signIn(anna);
		BusinessCardTable cards = new BusinessCardTable();
		BusinessCard card = new BusinessCard();
		card.setName("Anna");
		card.setSurname("Bianchi");
		card.setCompany("Moto srl");
		card.setBusinessCardName("Work");
		card.setDefaultBCard(true);
		card.setIdBusinessCard(cards.addMyBusinessCard(card, null, null, null, false));
		enqueue(QueueSupport.CREATE_MY_BCARD, card.getIdBusinessCard(), "" + card.getLocalRevision(), null,
				write(new BCardMyService().createMyBCardJson(card, null, null, null)));
		// The first queue run syncs the card, so it has a server revision before it is sent.
		runQueue();
		String rev = cards.getRevisionNumberBCard(card.getIdBusinessCard(), "" + card.getLocalRevision());
		Person to = new Person();
		to.setEmail("luca@example.org");
		new PersonTable().addPerson(to, null);
		// The sent card first gets a local root, which is queued with the send entry.
		String localRoot = new BusinessCardHandleTable().addSentBusinessCard(card.getIdBusinessCard(), rev, card.getLocalRevision(), to, "See you at the stand", "Work", null, EVENT);
		enqueue(QueueSupport.SEND_MY_BCARD, card.getIdBusinessCard(), "" + card.getLocalRevision(), localRoot,
				new BCardMyService().createSendMyBCardjson("luca@example.org", "See you at the stand"));

		// The second run delivers the send, and the server's route id then replaces the local
		// root.
		runQueue();
		// The sent card's root is now the server's route id.
		String root = new BusinessCardHandleTable().getRoot(card.getIdBusinessCard(), rev,
				DateUtils.FORMAT_DATE_TIME.format(cards.getSentBusinessCard(null).get(0).getDate()));
		assertNotEquals(localRoot, root);

		// Luca's device starts empty, and pulling his inbox must bring Anna's card in.
		otherDevice(luca);
		new BCardReceivedService().getReceivedBCards(activity, new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED));
		assertEquals(card.getIdBusinessCard(), new BusinessCardTable().getReceivedBCards(null, null, true).get(0).getIdBusinessCard());
		return root;
	}

	private void signIn(Accounts.User user) {
		TestServers.signIn(server, user);
	}

	/** The same person or another on a second device: an empty database and their own token. */
	private void otherDevice(Accounts.User user) throws Exception {
		// The shared helper is closed before its file is deleted. The schema is then rebuilt and
		// the user signs in again.
		SQLdataHelper.getInstance().close();
		activity.deleteDatabase(SQLdataHelper.DATABASE_NAME);
		TestSetup.freshDatabase();
		signIn(user);
	}

	/** A card's body goes to the queue in a file, as the screens write it. */
	private static String write(String body) throws Exception {
		new File(Const.FOLDER_PATH).mkdirs();
		// Random names keep the bodies of several queued entries apart.
		File file = new File(Const.FOLDER_PATH, UUID.randomUUID() + ".txt");
		FileWriter writer = new FileWriter(file);
		writer.append(body);
		// The body is written and the file closed before its path is queued.
		writer.close();
		return file.getAbsolutePath();
	}

	/**
	 * Every entry shares the card priority, so the order within this helper rests on the queue
	 * alone.
	 */
	private static void enqueue(String method, String idModule, String idLocal, String root, String call) {
		Queue queue = new Queue();
		queue.setMethodName(method);
		queue.setIdModule(idModule);
		queue.setIdLocal(idLocal);
		queue.setRoot(root);
		queue.setCall(call);
		queue.setPriority(QueueSupport.PRIORITY_BCARD);
		new QueueTable().addQueue(queue);
	}

	/** Starts QueueService and waits for its first pass to empty the queue. */
	private static void runQueue() throws Exception {
		// A new service is started on each call. Polling stops early once the queue is empty, and
		// otherwise gives up after 300 tries of 100 ms each.
		Robolectric.buildService(QueueService.class).create();
		for (int i = 0; i < 300 && !new QueueTable().getQueue().isEmpty(); i++)
			Thread.sleep(100);
		// The queue must be empty by then, or the test fails here.
		assertTrue(new QueueTable().getQueue().isEmpty());
	}

	private static String row(String first, String second, String idModule) {
		Cursor c = SQLdataHelper.getInstance().rawQuery("SELECT " + first + ", " + second + " FROM EventUGCData WHERE idModule = '" + idModule + "'");
		// The two columns are joined with "|", and the result is null when no row matches the
		// module.
		String value = c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) : null;
		c.close();
		return value;
	}
}
