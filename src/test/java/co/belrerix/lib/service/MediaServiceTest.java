package co.belrerix.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.PartnerSupport;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The partner logo (PartnerDetails) and the schedule attachment (ScheduleDetails) are downloaded
 * through MediaService, which returns the local path or null.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	private CardTestServer server;

	@Before
	public void setUp() throws Exception {
		TestDatabase.fresh();
		server = new CardTestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void companyLogoIsStoredScaledToTheRequestedWidth() {
		Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.serve("/files/logo.png", png.toByteArray());
		Media media = new Media();
		media.setId("logo1");
		media.setUrl("http://files.example/files/logo.png");
		media.setFileName("logo.png");
		media.setPath("");
		new MediaTable().addMedia(media, PartnerSupport.TABLE_NAME);

		String path = new MediaService().downloadCompanyLogo(media, 100);

		Bitmap stored = BitmapFactory.decodeFile(path);
		assertEquals(100, stored.getWidth());
		assertEquals(50, stored.getHeight());
		assertEquals("logo1", new MediaTable().getMedia(path, PartnerSupport.TABLE_NAME).getId());
	}

	@Test
	public void nothingPendingOrAFailedDownloadGivesNoPath() {
		Media media = new Media();
		media.setId("pdf1");
		media.setUrl("http://files.example/files/missing.pdf");
		media.setFileName("missing.pdf");

		assertNull(new MediaService().downloadMedia(null));
		assertNull(new MediaService().downloadCompanyLogo(null, 100));
		assertNull(new MediaService().downloadMedia(media));
	}
}
