package co.belrerix.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card syncs read the server's card (BCardUtils), its media and the sender of a received card
 * (PersonUtils) under the keys that the card requests send.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSyncParsingTest {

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
	public void myCardsSyncStoresEveryFieldAndSkipsDeletedCards() {
		server.serve("/api/1/bcard/me/", ("[{\"id\":\"c1\",\"_rev\":\"2-ab\",\"label\":\"Work\","
				+ "\"company\":\"Moto srl\",\"name\":\"Mario\",\"surname\":\"Rossi\",\"job\":\"Sales\","
				+ "\"mobile\":\"333\",\"office\":\"045\",\"fax\":\"046\",\"email\":\"mario@moto.example\","
				+ "\"website\":\"www.moto.example\",\"twitter\":\"@moto\",\"facebook\":\"fb/moto\",\"linkedin\":\"li/moto\","
				+ "\"address\":\"Via Roma 1\",\"zipcode\":\"37100\",\"city\":\"Riverton\",\"province_state\":\"RT\",\"country\":\"IT\","
				+ "\"text_color\":\"112233\",\"background_color\":\"ddeeff\",\"default\":true,\"source\":\"manual\",\"deleted\":false,"
				+ "\"created_at\":\"2026-01-10T10:00:00+0000\","
				+ "\"user_image\":{\"id\":\"m1\",\"url\":\"http://files.example/u.png\",\"filename\":\"u.png\",\"mimetype\":\"image/png\",\"size\":42}},"
				+ "{\"id\":\"c2\",\"_rev\":\"1-cd\",\"label\":\"Old\",\"name\":\"Old\",\"text_color\":\"000000\",\"background_color\":\"ffffff\","
				+ "\"deleted\":true,\"created_at\":\"2026-01-09T10:00:00+0000\"}]").getBytes());

		new BCardMyService().getMyBCards(activity, "2026-01-01T00:00:00+0000");

		ArrayList<BusinessCard> mine = new BusinessCardTable().getAllMyBusinessCard();
		assertEquals(1, mine.size());
		BusinessCard card = mine.get(0);
		assertEquals("c1", card.getIdBusinessCard());
		assertEquals("2-ab", card.getRevisionNumber());
		assertEquals("Work", card.getBusinessCardName());
		assertEquals("Moto srl", card.getCompany());
		assertEquals("Mario Rossi Sales", card.getName() + " " + card.getSurname() + " " + card.getJob());
		assertEquals("333 045 046", card.getMobile() + " " + card.getOffice() + " " + card.getFax());
		assertEquals("mario@moto.example", card.getEmail());
		assertEquals("www.moto.example @moto fb/moto li/moto",
				card.getWebSite() + " " + card.getTwitter() + " " + card.getFacebook() + " " + card.getLinkedIn());
		assertEquals("Via Roma 1 37100 Riverton RT IT", card.getAddress() + " " + card.getZipCode() + " "
				+ card.getCity() + " " + card.getProvinceState() + " " + card.getCountry());
		assertEquals("#112233", card.getTextColor());
		assertEquals("#ddeeff", card.getBackgroundColor());
		assertTrue(card.isDefaultBCard());
		// The image is known but not downloaded yet.
		assertEquals("", card.getUserImage());
		ArrayList<Media> pending = new MediaTable().getMyBCardMediaUrls();
		assertEquals(1, pending.size());
		assertEquals("m1", pending.get(0).getId());
		assertEquals("http://files.example/u.png", pending.get(0).getUrl());
		assertEquals("u.png", pending.get(0).getFileName());
		assertEquals("image/png", pending.get(0).getMimeType());
	}

	@Test
	public void inboxSyncStoresTheSenderWithOrWithoutImage() {
		server.serve("/api/1/bcard/inbox/", ("["
				+ received("r1", "p1", "Anna", "anna@moto.example", ",\"user_image\":{\"id\":\"pm1\",\"url\":\"http://files.example/a.png\",\"filename\":\"a.png\",\"mimetype\":\"image/png\",\"size\":7}")
				+ "," + received("r2", "p2", "Luca", "luca@moto.example", "")
				+ "]").getBytes());

		new BCardReceivedService().getReceivedBCards(activity, "2026-01-01T00:00:00+0000");

		PersonTable persons = new PersonTable();
		Person anna = persons.getPerson("anna@moto.example");
		assertEquals("Anna", anna.getName());
		assertEquals("Bianchi", anna.getSurname());
		assertEquals("Moto srl", anna.getCompany());
		assertEquals("", anna.getImage());
		Person luca = persons.getPerson("luca@moto.example");
		assertEquals("Luca", luca.getName());
		assertNull(luca.getImage());
		ArrayList<Media> pending = new MediaTable().getPersonMediaUrls();
		assertEquals(1, pending.size());
		assertEquals("pm1", pending.get(0).getId());
		assertEquals("http://files.example/a.png", pending.get(0).getUrl());
	}

	private static String received(String root, String idPerson, String name, String email, String image) {
		return "{\"id\":\"" + root + "\",\"state\":\"received\",\"message\":\"hi\","
				+ "\"created_at\":\"2026-01-10T10:00:00+0000\",\"updated_at\":\"2026-01-10T10:00:00+0000\","
				+ "\"bcard\":{\"id\":\"b" + root + "\",\"_rev\":\"1-aa\",\"name\":\"Anna\",\"surname\":\"Bianchi\","
				+ "\"text_color\":\"000000\",\"background_color\":\"ffffff\",\"created_at\":\"2026-01-10T10:00:00+0000\"},"
				+ "\"sender_identity\":{\"id\":\"" + idPerson + "\",\"name\":\"" + name + "\",\"surname\":\"Bianchi\","
				+ "\"company\":\"Moto srl\",\"email\":\"" + email + "\"" + image + "}}";
	}
}
