/*
 * Checks MediaService downloads against the test server. A company logo is uploaded to the server,
 * registered in MediaTable under the partner table, downloaded at a requested width, and then
 * found again by the local path it was saved to. Null media, or a file the server does not serve,
 * gives a null path.
 */
package co.belrerix.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.PartnerSupport;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The partner logo (PartnerDetails) and the schedule attachment (ScheduleDetails) are downloaded
 * through MediaService, which returns the local path or null.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
	}

	@Test
	public void companyLogoIsStoredScaledToTheRequestedWidth() throws Exception {
		// A card's logo, uploaded as the app uploads one; the server hands it out by its URL.
		String token = server.getAccounts().newToken(server.getAccounts().addUser("mario@moto.example", "secret"));
		// The logo is 200 by 100 pixels; the URL the server gives it is read back from the saved
		// card.
		JsonObject card = TestServers.call("POST", TestServers.MY_CARDS, token, "{\"id\":\"c1\","
				+ "\"company_logo\":" + TestServers.image("logo1", "logo.png", TestServers.png(200, 100)) + "}").getAsJsonObject();
		Media media = new Media();
		media.setId("logo1");
		media.setUrl(card.getAsJsonObject("company_logo").get("url").getAsString());
		media.setFileName("logo.png");
		media.setPath("");
		// Registering the media under the partner table is what lets getMedia find it by path
		// after the download.
		new MediaTable().addMedia(media, PartnerSupport.TABLE_NAME);

		// With a width of 100, the 200 by 100 logo is scaled by half and keeps its aspect ratio,
		// so it is stored as 100 by 50.
		String path = new MediaService().downloadCompanyLogo(media, 100);

		Bitmap stored = BitmapFactory.decodeFile(path);
		assertEquals(100, stored.getWidth());
		assertEquals(50, stored.getHeight());
		// Looking the row up by the returned path shows that the download writes the local path
		// into the media table.
		assertEquals("logo1", new MediaTable().getMedia(path, PartnerSupport.TABLE_NAME).getId());
	}

	@Test
	public void nothingPendingOrAFailedDownloadGivesNoPath() {
		Media media = new Media();
		media.setId("pdf1");
		media.setUrl("https://api.expo-platform.example/files/missing/missing.pdf");
		media.setFileName("missing.pdf");

		assertNull(new MediaService().downloadMedia(null));
		assertNull(new MediaService().downloadCompanyLogo(null, 100));
		// This media was never added to the table and its file is not served, so the failed
		// download yields null instead of a path.
		assertNull(new MediaService().downloadMedia(media));
	}
}
