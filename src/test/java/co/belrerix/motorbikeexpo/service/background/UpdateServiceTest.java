/*
 * Checks that UpdateService pulls the signed-in user's own cards. A card is posted straight to the
 * replacement server as if from another device. The service's first run happens before anyone
 * signs in and stores nothing. After signing in, advancing the service's handler five minutes runs
 * the next pass. That pass must store the card and move the sync date off the epoch.
 */
package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.utils.DateUtils;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Accounts;

/**
 * UpdateService pulls the signed-in user's own cards every five minutes; while no one is
 * signed in a run does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
	}

	@Test
	public void aCardSavedOnAnotherDeviceArrivesAtTheFirstRunAfterSigningIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Accounts.User anna = server.getAccounts().addUser("anna@example.org", "secret");
		// The token is issued on the server only; the device stays signed out until it is used
		// below.
		String token = server.getAccounts().newToken(anna);
		// The card exists only on the server before the service starts.
		TestServers.call("POST", "https://api.cardsync.example/api/1/bcard/me/", token, "{\"id\":\"card-1\",\"name\":\"Anna\",\"surname\":\"Bianchi\","
				+ "\"default\":true,\"text_color\":\"000000\",\"background_color\":\"ffffff\"}");

		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		TestSetup.awaitFirstRun(service.handler);
		// With no one signed in, the first run stores no card.
		assertTrue(new BusinessCardTable().getAllMyBusinessCard().isEmpty());

		TestSetup.signIn(token);
		// Five minutes is the interval to the next run, which now has a signed-in user.
		TestSetup.idleFor(service.handler, Duration.ofMinutes(5));

		assertEquals("Anna", new BusinessCardTable().getAllMyBusinessCard().get(0).getName());
		// The sync date must have moved past the epoch, so it was written by this run.
		assertNotEquals(DateUtils.FORMAT_ISO_8601.format(new Date(0)), new UpdateDateTable().getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC));
	}
}
