package co.belrerix.lib.service.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.CardTestServer;
import co.belrerix.lib.utils.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J53: after the my-cards sync, the card images still to fetch are downloaded one by one on the
 * download thread, which reports each finished task; the card then shows the stored file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

	private CardTestServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestDatabase.fresh();
		server = new CardTestServer();
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void myCardImageIsDownloadedToThePathTheCardShows() throws Exception {
		byte[] image = "image bytes".getBytes();
		server.serve("/files/u.png", image);
		server.serve("/api/1/bcard/me/", ("[" + card("c1", "m1", "/files/u.png") + "]").getBytes());
		new BCardMyService().getMyBCards(activity, "2026-01-01T00:00:00+0000");

		DownloadThread thread = download(new MediaTable().getMyBCardMediaUrls());

		assertEquals(1, thread.getTotalQueued());
		assertEquals(1, thread.getTotalCompleted());
		BusinessCard card = new BusinessCardTable().getAllMyBusinessCard().get(0);
		File file = new File(card.getUserImage());
		assertEquals(new File(Const.getFolderPath()), file.getParentFile());
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		assertTrue(new MediaTable().getMyBCardMediaUrls().isEmpty());
	}

	@Test
	public void failedDownloadCountsAsCompletedAndStaysPending() throws Exception {
		server.serve("/files/u.png", "image bytes".getBytes());
		server.serve("/api/1/bcard/me/", ("[" + card("c1", "m1", "/files/u.png") + ","
				+ card("c2", "m2", "/files/missing.png") + "]").getBytes());
		new BCardMyService().getMyBCards(activity, "2026-01-01T00:00:00+0000");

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

	private static String card(String id, String idMedia, String path) {
		return "{\"id\":\"" + id + "\",\"_rev\":\"1-aa\",\"name\":\"Mario\",\"text_color\":\"000000\","
				+ "\"background_color\":\"ffffff\",\"created_at\":\"2026-01-10T10:00:00+0000\","
				+ "\"user_image\":{\"id\":\"" + idMedia + "\",\"url\":\"http://files.example" + path + "\","
				+ "\"filename\":\"u.png\",\"mimetype\":\"image/png\",\"size\":11}}";
	}
}
