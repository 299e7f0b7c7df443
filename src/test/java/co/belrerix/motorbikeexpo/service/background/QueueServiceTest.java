package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The rules of the queue worker: which answers end an entry, which are retried, and when the
 * next pass runs. A server that answers each call with the codes given for it, else 200, stands in
 * for a failing back end.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueServiceTest {

	private static final String CREATE = "POST /api/1/bcard/local/";

	private AnsweringServer server;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		server = new AnsweringServer().fallback("{}".getBytes());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fiveCountedFailuresDropTheEntryWithItsModuleAndA400EndsAnEntryWithItsFile() throws Exception {
		// The priorities only fix the order, which within one priority follows random ids.
		server.fail(CREATE, 500, 503, 500, 502, 500, 500, 400);
		File dropped = enqueueCreate("card-a", QueueSupport.PRIORITY_EMAIL);
		enqueue(QueueSupport.UPDATE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);
		File ended = enqueueCreate("card-b", QueueSupport.PRIORITY_EVENT);

		TestSetup.awaitFirstRun(Robolectric.buildService(QueueService.class).create().get().handler);

		assertEquals(Collections.nCopies(7, CREATE), server.requests());
		assertTrue(new QueueTable().getQueue().isEmpty());
		assertTrue(dropped.exists());
		assertFalse(ended.exists());
	}

	@Test
	public void anEntryQueuedAfterAPassGoesOutTenSecondsLaterUntilTheServiceStops() throws Exception {
		ServiceController<QueueService> service = Robolectric.buildService(QueueService.class).create();
		TestSetup.awaitFirstRun(service.get().handler);
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-a", null, QueueSupport.PRIORITY_BCARD);

		TestSetup.idleFor(service.get().handler, Duration.ofSeconds(9));
		assertTrue(server.requests().isEmpty());
		TestSetup.idleFor(service.get().handler, Duration.ofSeconds(1));
		assertEquals(Arrays.asList("DELETE /api/1/bcard/local/card-a/"), server.requests());
		assertTrue(new QueueTable().getQueue().isEmpty());

		service.destroy();
		enqueue(QueueSupport.DELETE_LOCAL_BCARD, "card-b", null, QueueSupport.PRIORITY_BCARD);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, new QueueTable().getQueue().size());
	}

	/** A captured card saved, as BCardCreateSaveFragment queues it: the body waits in a file. */
	private static File enqueueCreate(String idModule, int priority) throws IOException {
		new File(Const.FOLDER_PATH).mkdirs();
		File body = new File(Const.FOLDER_PATH, idModule + ".txt");
		Files.write(body.toPath(), ("{\"id\":\"" + idModule + "\"}").getBytes());
		enqueue(QueueSupport.CREATE_LOCAL_BCARD, idModule, body.getAbsolutePath(), priority);
		return body;
	}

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
