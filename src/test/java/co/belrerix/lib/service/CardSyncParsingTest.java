/*
 * Checks that the sync of the user's own cards and the sync of received cards store what the test
 * server returns in the local tables. Setup signs a user in and keeps the token for direct server
 * calls, then each test seeds the server, runs one sync service with a bare activity and reads
 * back BusinessCardTable, PersonTable and MediaTable. Images are not fetched during the sync; they
 * are left as pending rows in MediaTable.
 */
package co.belrerix.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.TestServers;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card syncs read the server's card (BCardUtils), its media and the sender of a received card
 * (PersonUtils) under the keys that the card requests send, from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSyncParsingTest {

	/**
	 * Provides the test server and its account store, which setUp and the helpers below use to
	 * create users and tokens.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private Activity activity;
	private String token;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		// The returned token is only used for the direct TestServers calls that seed cards.
		token = TestServers.signIn(server, server.getAccounts().addUser("mario@moto.example", "secret"));
		// The activity is created but not set up, so it only serves as the context handed to the
		// services.
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void myCardsSyncStoresEveryFieldAndSkipsDeletedCards() throws Exception {
		// The server's reply is kept because the revision it assigns is compared with the stored
		// card below.
		JsonObject saved = TestServers.call("POST", TestServers.MY_CARDS, token, "{\"id\":\"c1\",\"label\":\"Work\","
				+ "\"company\":\"Moto srl\",\"name\":\"Mario\",\"surname\":\"Rossi\",\"job\":\"Sales\","
				+ "\"mobile\":\"333\",\"office\":\"045\",\"fax\":\"046\",\"email\":\"mario@moto.example\","
				+ "\"website\":\"www.moto.example\",\"twitter\":\"@moto\",\"facebook\":\"fb/moto\",\"linkedin\":\"li/moto\","
				+ "\"address\":\"Via Roma 1\",\"zipcode\":\"37100\",\"city\":\"Riverton\",\"province_state\":\"RT\",\"country\":\"IT\","
				+ "\"text_color\":\"112233\",\"background_color\":\"ddeeff\",\"default\":true,\"source\":\"manual\","
				+ "\"user_image\":" + TestServers.image("m1", "u.png", TestServers.png(4, 4)) + "}").getAsJsonObject();
		// The second card is created and then deleted on the server, so the one-card result shows
		// the sync drops deleted cards instead of storing them.
		TestServers.call("POST", TestServers.MY_CARDS, token, "{\"id\":\"c2\",\"label\":\"Old\",\"name\":\"Old\",\"text_color\":\"000000\",\"background_color\":\"ffffff\"}");
		TestServers.call("DELETE", TestServers.MY_CARDS + "c2/", token, null);

		new BCardMyService().getMyBCards(activity, "2026-01-01T00:00:00+0000");

		ArrayList<BusinessCard> mine = new BusinessCardTable().getAllMyBusinessCard();
		assertEquals(1, mine.size());
		BusinessCard card = mine.get(0);
		assertEquals("c1", card.getIdBusinessCard());
		assertEquals(saved.get("_rev").getAsString(), card.getRevisionNumber());
		assertEquals("Work", card.getBusinessCardName());
		assertEquals("Moto srl", card.getCompany());
		assertEquals("Mario Rossi Sales", card.getName() + " " + card.getSurname() + " " + card.getJob());
		assertEquals("333 045 046", card.getMobile() + " " + card.getOffice() + " " + card.getFax());
		assertEquals("mario@moto.example", card.getEmail());
		assertEquals("www.moto.example @moto fb/moto li/moto",
				card.getWebSite() + " " + card.getTwitter() + " " + card.getFacebook() + " " + card.getLinkedIn());
		assertEquals("Via Roma 1 37100 Riverton RT IT", card.getAddress() + " " + card.getZipCode() + " "
				+ card.getCity() + " " + card.getProvinceState() + " " + card.getCountry());
		// Colours arrive as bare hex and are stored with a leading '#', so "112233" becomes
		// "#112233".
		assertEquals("#112233", card.getTextColor());
		assertEquals("#ddeeff", card.getBackgroundColor());
		assertTrue(card.isDefaultBCard());
		// The image is known but not downloaded yet.
		assertEquals("", card.getUserImage());
		// The image metadata becomes one pending media row whose URL is the server's files path
		// followed by the media id and the file name, with the MIME type taken from the image.
		ArrayList<Media> pending = new MediaTable().getMyBCardMediaUrls();
		assertEquals(1, pending.size());
		assertEquals("m1", pending.get(0).getId());
		assertEquals("https://api.expo-platform.example/files/m1/u.png", pending.get(0).getUrl());
		assertEquals("u.png", pending.get(0).getFileName());
		assertEquals("image/png", pending.get(0).getMimeType());
	}

	@Test
	public void inboxSyncStoresTheSenderWithOrWithoutImage() throws Exception {
		// Only the first sender's card gets a user_image field; the empty string passed for the
		// second leaves the JSON without one.
		sentToMario("anna@moto.example", "Anna", ",\"user_image\":" + TestServers.image("pm1", "a.png", TestServers.png(4, 4)));
		sentToMario("luca@moto.example", "Luca", "");

		new BCardReceivedService().getReceivedBCards(activity, "2026-01-01T00:00:00+0000");

		PersonTable persons = new PersonTable();
		Person anna = persons.getPerson("anna@moto.example");
		assertEquals("Anna", anna.getName());
		assertEquals("Bianchi", anna.getSurname());
		assertEquals("Moto srl", anna.getCompany());
		// A sender whose image is known but not yet downloaded gets an empty image, while a sender
		// with no image at all gets null. Only the first sender therefore adds a pending row to
		// the person media list.
		assertEquals("", anna.getImage());
		Person luca = persons.getPerson("luca@moto.example");
		assertEquals("Luca", luca.getName());
		assertNull(luca.getImage());
		ArrayList<Media> pending = new MediaTable().getPersonMediaUrls();
		assertEquals(1, pending.size());
		assertEquals("pm1", pending.get(0).getId());
		assertEquals("https://api.expo-platform.example/files/pm1/a.png", pending.get(0).getUrl());
	}

	/** Another person's default card, saved and sent to this test's user as their app does it. */
	private void sentToMario(String email, String name, String image) throws Exception {
		// Each sender is a new account with its own token. The image argument is spliced in just
		// before the closing brace, so it must be empty or begin with a comma.
		TestServers.sendCard(server.getAccounts().newToken(server.getAccounts().addUser(email, "secret")), "{\"id\":\"card-" + name + "\",\"name\":\"" + name
				+ "\",\"surname\":\"Bianchi\",\"company\":\"Moto srl\",\"default\":true,\"text_color\":\"000000\",\"background_color\":\"ffffff\""
				+ image + "}", "mario@moto.example", "hi");
	}
}
