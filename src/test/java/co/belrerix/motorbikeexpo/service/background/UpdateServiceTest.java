package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.DateUtils;

import java.time.Duration;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Accounts;
import stubs.server.ReplacementServer;

/**
 * J93: UpdateService pulls the signed-in user's own cards every five minutes; while no one is
 * signed in a run does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		TestDatabase.fresh();
		server = new ReplacementServer().start(0);
		System.setProperty("belrerix.server", server.getAddress());
	}

	@After
	public void tearDown() {
		System.clearProperty("belrerix.server");
		server.stop();
	}

	@Test
	public void aCardSavedOnAnotherDeviceArrivesAtTheFirstRunAfterSigningIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Accounts.User anna = server.getAccounts().addUser("anna@example.org", "secret");
		String token = server.getAccounts().newToken(anna);
		HttpPost save = new HttpPost("https://api.cardsync.example/api/1/bcard/me/");
		save.setHeader("Authorization", "Bearer " + token);
		save.setEntity(new StringEntity("{\"id\":\"card-1\",\"name\":\"Anna\",\"surname\":\"Bianchi\",\"default\":true,"
				+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\"}"));
		assertEquals(200, ServiceUtils.getHttpClient().execute(save).getStatusLine().getStatusCode());

		Robolectric.buildService(UpdateService.class).create();
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++)
			Thread.sleep(100);
		assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
		assertTrue(new BusinessCardTable().getAllMyBusinessCard().isEmpty());

		app.getSharedPreferences("BELRERIX_CO", 0).edit().putString("token_belrerix", token).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

		assertEquals("Anna", new BusinessCardTable().getAllMyBusinessCard().get(0).getName());
		assertNotEquals(DateUtils.FORMAT_ISO_8601.format(new Date(0)), new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC));
	}
}
