/*
 * Robolectric tests for the card tables, starting each from a fresh database. They cover my own
 * cards (add, update, default flag, delete, local revision), cards received by hand, photo or sync
 * together with their handle rows (root, revision, deletion), and sent cards with their
 * recipients. Writes go through BusinessCardTable for my cards and BusinessCardHandleTable for
 * received and sent rows. Results are read back through BusinessCardTable's list queries.
 */
package co.belrerix.lib.database.table;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardTableTest {

	/**
	 * One hour in milliseconds, 3,600,000, used to build windows around the current time for the
	 * date filters.
	 */
	private static final long HOUR = 3600 * 1000L;

	private BusinessCardTable cards;
	private BusinessCardHandleTable handles;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		cards = new BusinessCardTable();
		handles = new BusinessCardHandleTable();
	}

	@Test
	public void myCardIsReadBackWithItsMediaPaths() {
		BusinessCard card = card("Mario", "Rossi");
		card.setDefaultBCard(true);
		// The media arguments go logo first, user image second, as the asserts on the read card
		// show.
		String id = cards.addMyBusinessCard(card, media("/sdcard/logo.png"), media("/sdcard/user.png"), null, false);

		ArrayList<BusinessCard> mine = cards.getAllMyBusinessCard();
		assertEquals(1, mine.size());
		BusinessCard read = mine.get(0);
		assertEquals(id, read.getIdBusinessCard());
		assertEquals("Mario", read.getName());
		assertEquals("Rossi", read.getSurname());
		assertEquals("Moto srl", read.getCompany());
		assertEquals("mario@example.org", read.getEmail());
		assertEquals("/sdcard/user.png", read.getUserImage());
		assertEquals("/sdcard/logo.png", read.getCompanyLogo());
		// The helper sets no text colour, so #000000 comes from a default.
		assertEquals("#000000", read.getTextColor());
		assertTrue(read.isDefaultBCard());
		// Marked as mine, and with no send yet its sent count is 0.
		assertEquals(1, read.getIsMine());
		assertEquals(0, read.getSentCount());
		assertEquals(id, cards.getMyBusinessCard().getIdBusinessCard());
	}

	@Test
	public void updateAddsTheCurrentRevisionAndOneCardStaysDefault() {
		BusinessCard first = card("Anna", "Bianchi");
		first.setDefaultBCard(true);
		String firstId = cards.addMyBusinessCard(first, null, null, null, false);
		BusinessCard second = card("Luca", "Verdi");
		second.setDefaultBCard(true);
		// Both cards are added as default; the asserts below check that only one stays so.
		String secondId = cards.addMyBusinessCard(second, null, null, null, false);

		BusinessCard edit = cards.getAllMyBusinessCard().get(0);
		// The card added last is listed first.
		assertEquals(secondId, edit.getIdBusinessCard());
		edit.setName("Luigi");
		assertEquals(1, cards.updateBusinessCard(edit, null, null, null));

		ArrayList<BusinessCard> mine = cards.getAllMyBusinessCard();
		assertEquals(2, mine.size());
		assertEquals(secondId, mine.get(0).getIdBusinessCard());
		assertEquals("Luigi", mine.get(0).getName());
		// The update raised the local revision from 0 to 1.
		assertEquals(1, mine.get(0).getLocalRevision());
		assertTrue(mine.get(0).isDefaultBCard());
		assertEquals(firstId, mine.get(1).getIdBusinessCard());
		// Only the second card is default after these calls.
		assertFalse(mine.get(1).isDefaultBCard());
		assertEquals(1, cards.getLocalRevision(secondId));

		cards.deleteMyBusinessCard(secondId);
		assertEquals(1, cards.getAllMyBusinessCard().size());
		// After deletion the local revision lookup gives 0.
		assertEquals(0, cards.getLocalRevision(secondId));
	}

	@Test
	public void cardReceivedByHandIsListedWithItsHandle() throws Exception {
		BusinessCard received = card("Paolo", "D'Angelo");
		received.setState(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY);
		received.setMessage("met at the stand");
		// In the order the wizard's save passes them: logo, photo, card image.
		String id = handles.addReceivedBusinessCard(received, media("/sdcard/logo.jpg"), media("/sdcard/face.jpg"), media("/sdcard/front.jpg"), null);

		ArrayList<BusinessCard> local = cards.getLocalBCards(null, null, true);
		assertEquals(1, local.size());
		BusinessCard read = local.get(0);
		assertEquals(id, read.getIdBusinessCard());
		assertEquals("D'Angelo", read.getSurname());
		assertEquals(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY, read.getState());
		assertEquals("/sdcard/front.jpg", read.getBCardImage());
		assertEquals("/sdcard/logo.jpg", read.getCompanyLogo());
		assertEquals("/sdcard/face.jpg", read.getUserImage());
		assertEquals("met at the stand", read.getMessage());
		// The handle row created with the card gives it a root.
		assertNotNull(read.getRoot());

		Date now = new Date();
		// A surname fragment containing an apostrophe still matches, and the card's date falls
		// inside the window of one hour on each side of now.
		assertEquals(1, cards.getReceivedBCards("D'Ang", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR)).size());
		assertEquals(0, cards.getReceivedBCards("Ferrari", null, null).size());
		// A window that starts an hour from now leaves the card out.
		assertEquals(0, cards.getReceivedBCards(null, new Date(now.getTime() + HOUR), null).size());
		assertEquals(0, cards.getLocalBCards(null, new Date(now.getTime() - HOUR), false).size());
		// Only the received source is listed by this variant.
		assertEquals(0, cards.getReceivedBCards(null, null, true).size());
	}

	@Test
	public void handleRootMovesAndADeletedHandleHidesTheCard() throws Exception {
		BusinessCard received = card("Sara", "Neri");
		received.setState(BusinessCardHandleSupport.BCARD_RECEIVED);
		received.setRevisionNumber("1-r");
		String id = handles.addReceivedBusinessCard(received, null, null, null, person("sara@example.org"));
		BusinessCard read = cards.getReceivedBCards(null, null, true).get(0);
		String date = DateUtils.FORMAT_DATE_TIME.format(read.getDate());
		// Both lookups key on the card id and the handle's date formatted with FORMAT_DATE_TIME.
		// The revision lookup given "0" returns the 1-r stored at add.
		assertEquals(read.getRoot(), handles.getRoot(id, "1-r", date));
		assertEquals("1-r", handles.getRevision(id, "0", date));

		// Replaces the root read above with root-2.
		handles.updateBusinessCardRoot(id, 0, "1-r", read.getRoot(), "root-2");
		assertEquals("root-2", handles.getRoot(id, "1-r", date));

		// After the handle is deleted, the card drops out of the received list and its root lookup
		// yields an empty string.
		handles.deleteBusinessCard(id, "1-r", "root-2");
		assertEquals(0, cards.getReceivedBCards(null, null, true).size());
		assertEquals("", handles.getRoot(id, "1-r", date));
	}

	@Test
	public void revisionAndNoteReachEveryRowOfTheCard() throws Exception {
		BusinessCard received = card("Elena", "Gallo");
		received.setState(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO);
		String id = handles.addReceivedBusinessCard(received, null, null, null, null);

		// Card revision 2-abc is set; the lookups take "0" as their second argument, as the other
		// tests here do.
		cards.updateBusinessCardRevision(id, 0, "2-abc");
		assertEquals("2-abc", cards.getRevisionNumberBCard(id, "0"));
		// The note gets its own id and revision (1-n), kept apart from the card revision.
		cards.addPersonalNote(id, 0, "2-abc", "call back", "note-1", "1-n");
		assertEquals("1-n", cards.getRevisionNumberNote(id, "0"));

		// The list query brings revision, note and note id back on the same card.
		BusinessCard read = cards.getLocalBCards(null, null, true).get(0);
		assertEquals("2-abc", read.getRevisionNumber());
		assertEquals("call back", read.getNote());
		assertEquals("note-1", read.getNoteId());
	}

	@Test
	public void sentCardIsListedWithItsRecipient() throws Exception {
		String id = cards.addMyBusinessCard(card("Mario", "Rossi"), null, null, null, false);
		Person to = person("giulia@example.org");
		to.setName("Giulia");
		to.setSurname("Conti");
		new PersonTable().addPerson(to, null);
		// The recipient was stored as a person first, so the sent list can show the name. The root
		// returned here must match the one the handle lookup gives below.
		String root = handles.addSentBusinessCard(id, "", 0, to, "hello", "work", null, "event-1");

		// Searches by the recipient's surname.
		ArrayList<BusinessCard> sent = cards.getSentBusinessCard("Conti");
		assertEquals(1, sent.size());
		assertEquals(id, sent.get(0).getIdBusinessCard());
		assertEquals("hello", sent.get(0).getMessage());
		assertEquals("giulia@example.org", sent.get(0).getPerson().getEmail());
		assertEquals("Giulia", sent.get(0).getPerson().getName());
		assertEquals(0, cards.getSentBusinessCard("nobody").size());
		// The send counts against my card.
		assertEquals(1, cards.getAllMyBusinessCard().get(0).getSentCount());
		assertEquals(root, handles.getRoot(id, "", DateUtils.FORMAT_DATE_TIME.format(sent.get(0).getDate())));
	}

	private static BusinessCard card(String name, String surname) {
		BusinessCard card = new BusinessCard();
		card.setName(name);
		card.setSurname(surname);
		card.setCompany("Moto srl");
		card.setEmail(name.toLowerCase() + "@example.org");
		return card;
	}

	private static Media media(String path) {
		Media media = new Media();
		media.setPath(path);
		return media;
	}

	private static Person person(String email) {
		Person person = new Person();
		person.setEmail(email);
		return person;
	}
}
