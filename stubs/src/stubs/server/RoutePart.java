/*
 * Part of the replacement server (see ReplacementServer): sending cards. A person sends a revision
 * of one of their own or captured cards to an address; the route then shows in their sent list and
 * in the inbox of every person who has that address, also one who adds it later. Each side deletes
 * its own view of a route; that change reaches their other devices through last_update.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

class RoutePart {

	private final Cards cards;

	RoutePart(ReplacementServer server, Accounts accounts, final Cards cards) {
		this.cards = cards;
		send(server, accounts, ReplacementServer.CARDSYNC, "/api/1/bcard/me/", cards.mine);
		send(server, accounts, ReplacementServer.API, "/api/1/bcard/local/", cards.local);
		server.on(ReplacementServer.CARDSYNC, "GET", "/api/1/bcard/inbox/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				list(call, user, true);
			}
		});
		server.on(ReplacementServer.CARDSYNC, "GET", "/api/1/bcard/sent/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				list(call, user, false);
			}
		});
		server.on(ReplacementServer.CARDSYNC, "GET", "/api/1/bcard/inbox/{}/revisions/{}/", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				synchronized (accounts) {
					for (Cards.Route route : cards.routes) {
						if (route.id.equals(call.segment(1))) {
							JsonObject item = cards.inboxItem(route);
							List<JsonObject> revisions = Cards.of(cards.mine, route.sender).get(route.card.get("id").getAsString());
							if (!route.card.get("_rev").getAsString().equals(call.segment(2)) && revisions != null)
								item.add("bcard", Cards.revision(revisions, call.segment(2)).deepCopy());
							call.json(200, item);
							return;
						}
					}
				}
				call.error(404, "not_found");
			}
		});
		server.on(ReplacementServer.CARDSYNC, "DELETE", "/api/1/bcard/inbox/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				Cards.Route route = cards.inbox(user, call.segment(1));
				if (route == null) {
					call.error(404, "not_found");
					return;
				}
				route.receiverDeleted = true;
				route.updatedAt = cards.clock.next();
				call.json(200, cards.inboxItem(route));
			}
		});
		// A sent card whose route the app can't find is deleted at "/bcard/sent//", which arrives as
		// "/bcard/sent/": there is no such route, and 404 is final for the app's queue.
		server.on(ReplacementServer.CARDSYNC, "DELETE", "/api/1/bcard/sent/", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				call.error(404, "not_found");
			}
		});
		server.on(ReplacementServer.CARDSYNC, "DELETE", "/api/1/bcard/sent/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				for (Cards.Route route : cards.routes) {
					if (route.id.equals(call.segment(1)) && route.sender == user) {
						route.senderDeleted = true;
						route.updatedAt = cards.clock.next();
						call.json(200, cards.sentItem(route));
						return;
					}
				}
				call.error(404, "not_found");
			}
		});
	}

	/**
	 * Sends the revision named in the path, or the card's newest when the app names none it knows:
	 * before the card's creation has synced it sends "null", or nothing, which arrives as
	 * ".../revisions/routes/".
	 */
	private void send(ReplacementServer server, Accounts accounts, String host, String path,
			final Map<Accounts.User, Map<String, List<JsonObject>>> all) {
		for (final boolean named : new boolean[] { true, false }) {
			server.on(host, "POST", path + (named ? "{}/revisions/{}/routes/" : "{}/revisions/routes/"), new SignedIn(accounts) {
				@Override
				void handle(Call call, Accounts.User user) throws IOException {
					List<JsonObject> revisions = Cards.of(all, user).get(call.segment(1));
					String sendTo = string(object(call), "send_to");
					if (revisions == null) {
						call.error(404, "not_found");
					} else if (sendTo == null || sendTo.trim().length() == 0) {
						call.error(400, "send_to_required");
					} else {
						JsonObject card = Cards.revision(revisions, named ? call.segment(2) : null);
						call.json(200, cards.sentItem(cards.send(user, card, sendTo, string(object(call), "message"))));
					}
				}
			});
		}
	}

	/** The inbox or the sent list: the routes changed after last_update, oldest first. */
	private void list(Call call, Accounts.User user, boolean inbox) throws IOException {
		Date since;
		try {
			since = Clock.parse(call.query("last_update"));
		} catch (ParseException e) {
			call.error(400, "bad_last_update");
			return;
		}
		JsonArray list = new JsonArray();
		for (Cards.Route route : cards.routes) {
			if (!route.updatedAt.after(since))
				continue;
			if (inbox && Cards.receives(user, route))
				list.add(cards.inboxItem(route));
			else if (!inbox && route.sender == user)
				list.add(cards.sentItem(route));
		}
		call.json(200, list);
	}
}
