/*
 * Part of the replacement server (see ReplacementServer): the store of the people's cards, shared
 * by CardPart, RoutePart and CardNotePart. A card is the list of its revisions: each create, change
 * or delete adds one, dated by the clock, and the newest is the card. The routes tie a sent
 * revision to the address it was sent to; the notes are one per person and card or route. The
 * callers hold the accounts' lock.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

class Cards {

	/** The images of a card; one left out of a change keeps the one before. */
	private static final String[] IMAGES = { "company_logo", "user_image", "bcard_image" };

	static class Route {
		final String id = UUID.randomUUID().toString();
		Accounts.User sender;
		JsonObject card;
		String receiverEmail;
		String message;
		Date createdAt;
		Date updatedAt;
		boolean senderDeleted;
		boolean receiverDeleted;
	}

	static class Note {
		String id;
		String cardId;
		String text;
		int revisions;
		String rev;
		boolean deleted;
		Date createdAt;
	}

	final Clock clock = new Clock();
	private final Files files;
	/** Per person, card id to revisions, oldest first: the own cards and the captured (local) ones. */
	final Map<Accounts.User, Map<String, List<JsonObject>>> mine = new HashMap<Accounts.User, Map<String, List<JsonObject>>>();
	final Map<Accounts.User, Map<String, List<JsonObject>>> local = new HashMap<Accounts.User, Map<String, List<JsonObject>>>();
	final List<Route> routes = new ArrayList<Route>();
	/** Per person, "local/<card id>" or "inbox/<route id>" to the note. */
	final Map<Accounts.User, Map<String, Note>> notes = new HashMap<Accounts.User, Map<String, Note>>();

	Cards(Files files) {
		this.files = files;
	}

	static Map<String, List<JsonObject>> of(Map<Accounts.User, Map<String, List<JsonObject>>> all, Accounts.User user) {
		Map<String, List<JsonObject>> cards = all.get(user);
		if (cards == null) {
			cards = new LinkedHashMap<String, List<JsonObject>>();
			all.put(user, cards);
		}
		return cards;
	}

	static JsonObject latest(List<JsonObject> revisions) {
		return revisions == null || revisions.isEmpty() ? null : revisions.get(revisions.size() - 1);
	}

	/**
	 * Adds a revision made of the body's fields. An image comes as base64 data and is kept as a
	 * file; one left out keeps the previous revision's.
	 */
	JsonObject save(Map<String, List<JsonObject>> cards, String id, JsonObject body) {
		JsonObject previous = latest(cards.get(id));
		JsonObject revision = new JsonObject();
		for (Entry<String, JsonElement> field : body.entrySet()) {
			if (field.getValue().isJsonPrimitive())
				revision.add(field.getKey(), field.getValue());
		}
		for (String key : IMAGES) {
			JsonObject image = body.get(key) != null && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : null;
			String data = SignedIn.string(image, "data");
			if (data != null) {
				String mediaId = SignedIn.string(image, "id") != null ? SignedIn.string(image, "id") : UUID.randomUUID().toString();
				String filename = SignedIn.string(image, "filename") != null ? SignedIn.string(image, "filename") : key + ".jpg";
				String mimetype = SignedIn.string(image, "mimetype") != null ? SignedIn.string(image, "mimetype") : "image/jpeg";
				revision.add(key, files.add(mediaId, filename, mimetype, Base64.getMimeDecoder().decode(data)));
			} else if (previous != null && previous.has(key)) {
				revision.add(key, previous.get(key).deepCopy());
			}
		}
		revision.addProperty("deleted", false);
		if (!cards.containsKey(id))
			cards.put(id, new ArrayList<JsonObject>());
		return addRevision(cards.get(id), id, revision);
	}

	/** Adds a deleted revision; null when there is no such card. */
	JsonObject delete(Map<String, List<JsonObject>> cards, String id) {
		JsonObject previous = latest(cards.get(id));
		if (previous == null)
			return null;
		JsonObject revision = previous.deepCopy();
		revision.addProperty("deleted", true);
		return addRevision(cards.get(id), id, revision);
	}

	private JsonObject addRevision(List<JsonObject> revisions, String id, JsonObject revision) {
		revision.addProperty("id", id);
		revision.addProperty("_rev", (revisions.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8));
		revision.addProperty("created_at", Clock.format(clock.next()));
		revisions.add(revision);
		return revision.deepCopy();
	}

	/** The cards whose newest revision was made after since, oldest change first. */
	static JsonArray changes(Map<String, List<JsonObject>> cards, Date since) throws ParseException {
		List<JsonObject> changed = new ArrayList<JsonObject>();
		for (List<JsonObject> revisions : cards.values()) {
			if (date(latest(revisions), "created_at").after(since))
				changed.add(latest(revisions));
		}
		Collections.sort(changed, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return string(a, "created_at").compareTo(string(b, "created_at"));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject card : changed)
			list.add(card.deepCopy());
		return list;
	}

	/** The revision with this _rev, or the newest when there is none such (the app may send "null"). */
	static JsonObject revision(List<JsonObject> revisions, String rev) {
		for (JsonObject revision : revisions) {
			if (revision.get("_rev").getAsString().equals(rev))
				return revision;
		}
		return latest(revisions);
	}

	/** Routes a card revision to an address; the route shows in the sender's sent list and in the inbox of whoever owns the address. */
	Route send(Accounts.User sender, JsonObject card, String sendTo, String message) {
		Route route = new Route();
		route.sender = sender;
		route.card = card.deepCopy();
		route.receiverEmail = sendTo.trim();
		route.message = message;
		route.createdAt = clock.next();
		route.updatedAt = route.createdAt;
		routes.add(route);
		return route;
	}

	/** Whether the route was sent to one of the person's addresses, confirmed or not. */
	static boolean receives(Accounts.User user, Route route) {
		for (JsonObject email : user.emails.values()) {
			if (email.get("email").getAsString().trim().equalsIgnoreCase(route.receiverEmail))
				return true;
		}
		return false;
	}

	/** A route in the person's inbox, or null. */
	Route inbox(Accounts.User user, String id) {
		for (Route route : routes) {
			if (route.id.equals(id) && receives(user, route))
				return route;
		}
		return null;
	}

	JsonObject inboxItem(Route route) {
		JsonObject item = routeItem(route, "received");
		item.add("sender_identity", identity(route));
		item.addProperty("_receiver_deleted", route.receiverDeleted);
		return item;
	}

	JsonObject sentItem(Route route) {
		JsonObject item = routeItem(route, "sent");
		item.addProperty("receiver_email", route.receiverEmail);
		item.addProperty("_sender_deleted", route.senderDeleted);
		return item;
	}

	private static JsonObject routeItem(Route route, String state) {
		JsonObject item = new JsonObject();
		item.addProperty("id", route.id);
		item.add("bcard", route.card.deepCopy());
		item.addProperty("message", route.message);
		item.addProperty("state", state);
		item.addProperty("created_at", Clock.format(route.createdAt));
		item.addProperty("updated_at", Clock.format(route.updatedAt));
		return item;
	}

	/**
	 * The sender as the recipient sees them: the account's id and primary address, with the name,
	 * company and picture of their default card, else of their newest card, else of the card sent.
	 */
	private JsonObject identity(Route route) {
		JsonObject card = null;
		for (List<JsonObject> revisions : of(mine, route.sender).values()) {
			JsonObject latest = latest(revisions);
			if (!latest.get("deleted").getAsBoolean() && (card == null || bool(latest, "default") || !bool(card, "default")))
				card = latest;
		}
		if (card == null)
			card = route.card;
		JsonObject person = new JsonObject();
		person.addProperty("id", route.sender.id);
		for (JsonObject email : route.sender.emails.values()) {
			if (!person.has("email") || email.get("primary").getAsBoolean())
				person.addProperty("email", email.get("email").getAsString());
		}
		for (String key : new String[] { "name", "surname", "company" })
			person.addProperty(key, string(card, key));
		if (card.has("user_image"))
			person.add("user_image", card.get("user_image").deepCopy());
		return person;
	}

	/** The person's note under this key, or null. */
	Note note(Accounts.User user, String key) {
		Map<String, Note> own = notes.get(user);
		return own == null ? null : own.get(key);
	}

	/** Writes the person's note under this key; the note keeps the id the app gave it. */
	Note writeNote(Accounts.User user, String key, String cardId, String id, String text, boolean deleted) {
		Map<String, Note> own = notes.get(user);
		if (own == null) {
			own = new LinkedHashMap<String, Note>();
			notes.put(user, own);
		}
		Note note = own.get(key);
		if (note == null) {
			note = new Note();
			own.put(key, note);
		}
		note.id = id;
		note.cardId = cardId;
		note.text = text;
		note.deleted = deleted;
		note.revisions++;
		note.rev = note.revisions + "-" + UUID.randomUUID().toString().substring(0, 8);
		note.createdAt = clock.next();
		return note;
	}

	static JsonObject noteItem(Note note) {
		JsonObject item = new JsonObject();
		item.addProperty("id", note.id);
		item.addProperty("note_text", note.deleted ? null : note.text);
		item.addProperty("_rev", note.rev);
		item.addProperty("_deleted", note.deleted);
		return item;
	}

	/** The person's notes under keys starting with prefix and changed after since. */
	JsonArray noteChanges(Accounts.User user, String prefix, Date since) {
		JsonArray list = new JsonArray();
		Map<String, Note> own = notes.get(user);
		if (own == null)
			return list;
		for (Entry<String, Note> entry : own.entrySet()) {
			Note note = entry.getValue();
			if (entry.getKey().startsWith(prefix) && note.createdAt.after(since)) {
				JsonObject revision = noteItem(note);
				revision.addProperty("created_at", Clock.format(note.createdAt));
				JsonObject item = new JsonObject();
				item.addProperty("id", note.id);
				item.addProperty("bcard_id", note.cardId);
				item.add("revision", revision);
				list.add(item);
			}
		}
		return list;
	}

	static Date date(JsonObject object, String key) throws ParseException {
		return Clock.parse(string(object, key));
	}

	private static String string(JsonObject object, String key) {
		return SignedIn.string(object, key);
	}

	private static boolean bool(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonPrimitive() && value.getAsBoolean();
	}
}
