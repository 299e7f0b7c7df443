/*
 * Part of the replacement server (see ReplacementServer): a person's notes on cards, one per card
 * (local notes, on api.service.example) or per received route (inbox notes, on
 * api.cardsync.example, listed under the card's id). A note keeps the id the app gave it; a delete
 * marks it deleted; the lists give the notes changed after last_update.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;

class CardNotePart {

	private final Cards cards;

	CardNotePart(ReplacementServer server, Accounts accounts, final Cards cards) {
		this.cards = cards;
		register(server, accounts, ReplacementServer.API, "/api/1/bcard/local/", "local/");
		register(server, accounts, ReplacementServer.CARDSYNC, "/api/1/bcard/inbox/", "inbox/");
	}

	private void register(ReplacementServer server, Accounts accounts, String host, String path, final String prefix) {
		server.on(host, "GET", path + "notes/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				try {
					call.json(200, cards.noteChanges(user, prefix, Clock.parse(call.query("last_update"))));
				} catch (ParseException e) {
					call.error(400, "bad_last_update");
				}
			}
		});
		SignedIn write = new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				String cardId = cardId(user, prefix, call.segment(1));
				Cards.Note note = cards.note(user, prefix + call.segment(1));
				if (cardId == null || (call.method().equals("DELETE") && note == null)) {
					call.error(404, "not_found");
				} else if (call.method().equals("DELETE")) {
					call.json(200, Cards.noteItem(cards.writeNote(user, prefix + call.segment(1), cardId, note.id, null, true)));
				} else {
					JsonObject body = object(call);
					String text = string(body, "note_text");
					if (string(body, "id") == null)
						call.error(400, "id_required");
					else
						call.json(200, Cards.noteItem(cards.writeNote(user, prefix + call.segment(1), cardId, string(body, "id"), text == null ? "" : text, false)));
				}
			}
		};
		server.on(host, "POST", path + "{}/notes/", write);
		server.on(host, "PUT", path + "{}/notes/", write);
		server.on(host, "DELETE", path + "{}/notes/", write);
	}

	/** The card a note is on: a local note names its card, an inbox note the route that brought it. */
	private String cardId(Accounts.User user, String prefix, String key) {
		if (prefix.equals("local/"))
			return key;
		Cards.Route route = cards.inbox(user, key);
		return route == null ? null : route.card.get("id").getAsString();
	}
}
