/*
 * Part of the replacement server (see ReplacementServer): a person's own cards on
 * api.cardsync.example and the cards they captured (local cards) on api.service.example. Creates,
 * changes and deletes each add a revision; a change to a card the server lacks creates it; the
 * lists give the cards changed after last_update; the last write wins, so no 409 is ever sent. A
 * single revision of an own card is readable without a token, by its id.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

class CardPart {

	private final Cards cards;

	CardPart(ReplacementServer server, Accounts accounts, final Cards cards) {
		this.cards = cards;
		register(server, accounts, ReplacementServer.CARDSYNC, "/api/1/bcard/me/", cards.mine);
		register(server, accounts, ReplacementServer.API, "/api/1/bcard/local/", cards.local);
		server.on(ReplacementServer.CARDSYNC, "GET", "/api/1/bcard/me/{}/revisions/{}/", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				synchronized (accounts) {
					for (Map<String, List<JsonObject>> own : cards.mine.values()) {
						List<JsonObject> revisions = own.get(call.segment(1));
						if (revisions != null) {
							for (JsonObject revision : revisions) {
								if (revision.get("_rev").getAsString().equals(call.segment(2))) {
									call.json(200, revision.deepCopy());
									return;
								}
							}
						}
					}
				}
				call.error(404, "not_found");
			}
		});
	}

	private void register(ReplacementServer server, Accounts accounts, String host, String path,
			final Map<Accounts.User, Map<String, List<JsonObject>>> all) {
		server.on(host, "GET", path, new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				try {
					call.json(200, Cards.changes(Cards.of(all, user), Clock.parse(call.query("last_update"))));
				} catch (ParseException e) {
					call.error(400, "bad_last_update");
				}
			}
		});
		server.on(host, "POST", path, new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject body = object(call);
				save(call, Cards.of(all, user), string(body, "id"), body);
			}
		});
		server.on(host, "PUT", path + "{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				save(call, Cards.of(all, user), call.segment(1), object(call));
			}
		});
		server.on(host, "DELETE", path + "{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject deleted = cards.delete(Cards.of(all, user), call.segment(1));
				if (deleted == null)
					call.error(404, "not_found");
				else
					call.json(200, deleted);
			}
		});
	}

	private void save(Call call, Map<String, List<JsonObject>> own, String id, JsonObject body) throws IOException {
		if (body == null || id == null || id.length() == 0) {
			call.error(400, "id_required");
			return;
		}
		try {
			call.json(200, cards.save(own, id, body));
		} catch (IllegalArgumentException e) {
			call.error(400, "bad_image_data");
		}
	}
}
