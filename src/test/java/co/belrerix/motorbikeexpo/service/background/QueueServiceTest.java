/*
 * Checks the rules QueueService follows with the answering server, using failures that are
 * scripted for a request line. Within one pass, an entry answered with 500 or 502 is retried.
 * After five such failures it is dropped along with later entries for the same module, and its
 * body file is left on disk. A 400 ends an entry and deletes its file. A 503 ends the pass, and
 * both entries go out on the next pass ten seconds later. After the service is destroyed, no
 * further passes run. The helpers queue rows directly in QueueTable, and create entries carry the
 * path of a body file written under Const.FOLDER_PATH.
 */
package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.BCardReceivedService;
import co.belrerix.lib.service.BCardSentService;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.utils.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The rules of the queue worker: which answers end an entry, which are retried, and when the
 * next pass runs. A server that answers each call with the codes given for it, else 200, stands in
 * for a failing back end.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueServiceTest {

	/**
	 * This is the request line the server records for a local card create, and it is the key that
	 * fail() scripts codes for.
	 */
	private static final String CREATE = "POST /api/1/bcard/local/";

	private AnsweringServer server;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		// Any call without scripted codes gets 200 with an empty JSON body.
		server = new AnsweringServer().fallback("{}".getBytes());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fiveCountedFailuresDropTheEntryWithItsModuleAndA400EndsAnEntryWithItsFile() throws Exception {
		// The priorities only fix the order, which within one priority follows random ids.
		server.fail(CREATE, 500, 500, 502, 500, 500, 400);
		// Card-a's create is queued with the priority sent first, so it takes the first five
		// codes, which all fail.
		File dropped = enqueueCreate("card-a", QueueSupport.PRIORITY_EMAIL);
		enqueue(QueueSupport.UPDATE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);
		// Card-b's create is sent last and gets the sixth code, the 400.
		File ended = enqueueCreate("card-b", QueueSupport.PRIORITY_EVENT);

		// All six requests are seen after the first pass alone, so the five retries of card-a
		// happen inside one pass.
		TestSetup.awaitFirstRun(Robolectric.buildService(QueueService.class).create().get().handler);

		// Five creates for card-a and one for card-b, with no update or delete request for card-a.
		// Those entries left with the dropped create.
		assertEquals(Collections.nCopies(6, CREATE), server.requests());
		assertTrue(new QueueTable().getQueue().isEmpty());
		// A dropped entry keeps its body file, while the 400 below removed card-b's.
		assertTrue(dropped.exists());
		assertFalse(ended.exists());
	}

	@Test
	public void aDroppedEntryTakesOnlyLaterEntriesOfItsModuleAndOneWithoutAModuleGoesAlone() throws Exception {
		String noteA = "DELETE /api/1/bcard/local/card-a/notes/", inbox = "DELETE /api/1/bcard/inbox/route-a/";
		// Both the create and the inbox delete are scripted to fail five times, so both are
		// dropped.
		server.fail(CREATE, 500, 500, 500, 500, 500).fail(inbox, 500, 500, 500, 500, 500);
		// This note delete for card-a is queued before the create that will be dropped, so it is
		// sent and succeeds.
		enqueue(QueueSupport.DELETE_LOCAL_BCARD_NOTE, "card-a", null, QueueSupport.PRIORITY_BCARD);
		enqueueCreate("card-a", QueueSupport.PRIORITY_BCARD);
		// Card-b is a different module, so dropping card-a does not take this entry.
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-b", null, QueueSupport.PRIORITY_BCARD);
		// A received card's delete is queued by its route alone, as BCardReceived queues it.
		Queue delete = new Queue();
		delete.setMethodName(QueueSupport.DELETE_RECEIVED_BCARD);
		delete.setRoot("route-a");
		delete.setPriority(QueueSupport.PRIORITY_BCARD);
		new QueueTable().addQueue(delete);

		TestSetup.awaitFirstRun(Robolectric.buildService(QueueService.class).create().get().handler);

		// The expected order matches the order the entries were queued in: the note delete, five
		// failed creates, card-b's delete, then five failed inbox deletes.
		List<String> sent = new ArrayList<String>(Arrays.asList(noteA));
		sent.addAll(Collections.nCopies(5, CREATE));
		sent.add("DELETE /api/1/bcard/local/card-b/");
		sent.addAll(Collections.nCopies(5, inbox));
		assertEquals(sent, server.requests());
		// The dropped received-card delete has no module, so it removes only itself, and the queue
		// ends empty.
		assertTrue(new QueueTable().getQueue().isEmpty());
	}

	@Test
	public void aDeleteThatCannotReachTheServerIsTriedAgain() {
		// The server address is saved before stop and written back after it, so the six calls go
		// to an address where nothing answers.
		String address = System.getProperty("belrerix.server");
		server.stop();
		System.setProperty("belrerix.server", address);
		Queue queue = new Queue();
		queue.setIdModule("card-a");
		queue.setRoot("route-a");
		Context context = RuntimeEnvironment.getApplication();

		// Each of the six delete calls returns 503 when it cannot connect, the same code that ends
		// a pass in the next test.
		assertEquals(Collections.nCopies(6, 503), Arrays.asList(new BCardMyService().deleteMyBCard(context, queue),
				new BCardLocalService().deleteLocalBCard(context, queue), new BCardSentService().deleteSentBCard(context, queue),
				new BCardReceivedService().deleteReceivedBCard(context, queue),
				new BCardReceivedService().deleteReceivedBCardNote(context, queue), new UserService().deleteEmail(context, queue)));
	}

	@Test
	public void aServiceUnavailableEndsThePassAndTheEntryGoesOutWithTheNextOne() throws Exception {
		// Only the first create answers 503; later creates fall back to 200.
		server.fail(CREATE, 503);
		enqueueCreate("card-a", QueueSupport.PRIORITY_EMAIL);
		enqueueCreate("card-b", QueueSupport.PRIORITY_EVENT);
		QueueService service = Robolectric.buildService(QueueService.class).create().get();

		TestSetup.awaitFirstRun(service.handler);
		// The pass stopped after the 503, so card-b was not tried.
		assertEquals(Arrays.asList(CREATE), server.requests());
		// Both entries stay queued after the pass that ended early.
		assertEquals(2, new QueueTable().getQueue().size());

		TestSetup.idleFor(service.handler, Duration.ofSeconds(10));
		// The next pass sends card-a again and then card-b, giving three creates in total.
		assertEquals(Collections.nCopies(3, CREATE), server.requests());
		assertTrue(new QueueTable().getQueue().isEmpty());
	}

	@Test
	public void anEntryQueuedAfterAPassGoesOutTenSecondsLaterUntilTheServiceStops() throws Exception {
		ServiceController<QueueService> service = Robolectric.buildService(QueueService.class).create();
		// The first pass runs on an empty queue and sends nothing.
		TestSetup.awaitFirstRun(service.get().handler);
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);

		TestSetup.idleFor(service.get().handler, Duration.ofSeconds(9));
		// Nine seconds after the first pass is still before the next one.
		assertTrue(server.requests().isEmpty());
		TestSetup.idleFor(service.get().handler, Duration.ofSeconds(1));
		// The tenth second runs the pass, and the entry queued after the first pass goes out then.
		assertEquals(Arrays.asList("DELETE /api/1/bcard/local/card-a/"), server.requests());
		assertTrue(new QueueTable().getQueue().isEmpty());

		// Once destroyed, the service schedules no further passes.
		service.destroy();
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-b", null, QueueSupport.PRIORITY_BCARD);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Sixty idle seconds on the main looper still leave the new entry queued.
		assertEquals(1, new QueueTable().getQueue().size());
	}

	/** A captured card saved, as BCardCreateSaveFragment queues it: the body waits in a file. */
	private static File enqueueCreate(String idModule, int priority) throws IOException {
		// The folder is created first so the write below does not fail on a missing directory.
		new File(Const.FOLDER_PATH).mkdirs();
		// The file is named after the module, so a second create for the same card would overwrite
		// the body.
		File body = new File(Const.FOLDER_PATH, idModule + ".txt");
		Files.write(body.toPath(), ("{\"id\":\"" + idModule + "\"}").getBytes());
		enqueue(QueueSupport.CREATE_LOCAL_BCARD, idModule, body.getAbsolutePath(), priority);
		return body;
	}

	/**
	 * Every entry gets local id "1". The call field holds a body file path for creates and is null
	 * for deletes.
	 */
	private static void enqueue(String method, String idModule, String call, int priority) {
		Queue queue = new Queue();
		queue.setMethodName(method);
		queue.setIdModule(idModule);
		queue.setIdLocal("1");
		queue.setCall(call);
		queue.setPriority(priority);
		new QueueTable().addQueue(queue);
	}
}
