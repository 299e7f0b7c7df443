package co.belrerix.lib.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.service.BCardMyService;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The error path of the download thread (the images of a synced card downloaded one by one, as
 * BCardMyTest shows): a failed download is reported as finished and stays pending.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private AnsweringServer files;
	private Activity activity;
	private String token;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		token = TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@After
	public void tearDown() {
		if (files != null)
			files.stop();
	}

	@Test
	public void failedDownloadCountsAsCompletedAndStaysPending() throws Exception {
		saveCard("c1", "m1", "image bytes".getBytes());
		saveCard("c2", "m2", "image bytes".getBytes());
		new BCardMyService().getMyBCards(activity, "2026-01-01T00:00:00+0000");
		// The second image is gone from the server by the time the thread asks for it.
		server.stop();
		files = new AnsweringServer().serve("/files/m1/u.png", "image bytes");

		DownloadThread thread = download(new MediaTable().getMyBCardMediaUrls());

		assertEquals(2, thread.getTotalQueued());
		assertEquals(2, thread.getTotalCompleted());
		ArrayList<Media> pending = new MediaTable().getMyBCardMediaUrls();
		assertEquals(1, pending.size());
		assertEquals("m2", pending.get(0).getId());
	}

	/**
	 * Queues every media the way the card screens do and waits for one update per task.
	 */
	private DownloadThread download(ArrayList<Media> medias) throws InterruptedException {
		final CountDownLatch updates = new CountDownLatch(medias.size());
		DownloadThread thread = new DownloadThread(new DownloadThreadListener() {
			@Override
			public void handleDownloadThreadUpdate() {
				updates.countDown();
			}
		});
		thread.start();
		for (int i = 0; i < medias.size(); i++)
			thread.enqueueDownload(new DownloadTask(medias.get(i)));
		assertTrue(updates.await(20, TimeUnit.SECONDS));
		return thread;
	}

	private void saveCard(String id, String idMedia, byte[] image) throws Exception {
		TestServers.call("POST", TestServers.MY_CARDS, token, "{\"id\":\"" + id + "\",\"name\":\"Mario\","
				+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\",\"user_image\":" + TestServers.image(idMedia, "u.png", image) + "}");
	}
}
