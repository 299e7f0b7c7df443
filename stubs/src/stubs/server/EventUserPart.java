/*
 * Part of the replacement server (see ReplacementServer): a person's notes and favourites on an
 * event's partners and schedules, one of each per partner or schedule. They are written on
 * api.cardsync.example and read back, all of them, from api.event-platform.example. A record keeps
 * the id the app gave it; a note delete marks it deleted; a favourite is unset with favorite:false.
 * Removing the event from the person's events drops their records of it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class EventUserPart {

	private static class Record {
		String event;
		/** "partner" or "schedule". */
		String kind;
		String target;
		/** "notes" or "favorites". */
		String type;
		String id;
		JsonPrimitive value;
		int revisions;
		String rev;
		boolean deleted;
	}

	/** Per person, "<event>/<kind>/<partner or schedule>/<type>" to the record. */
	private final Map<Accounts.User, Map<String, Record>> records = new HashMap<Accounts.User, Map<String, Record>>();

	EventUserPart(ReplacementServer server, Accounts accounts) {
		for (String kind : new String[] { "partner", "schedule" }) {
			for (String type : new String[] { "notes", "favorites" }) {
				SignedIn write = write(accounts, kind, type);
				String path = "/api/1/event/{}/" + kind + "s/{}/" + type + "/";
				server.on(ReplacementServer.CARDSYNC, "POST", path, write);
				server.on(ReplacementServer.CARDSYNC, "PUT", path, write);
				if (type.equals("notes"))
					server.on(ReplacementServer.CARDSYNC, "DELETE", path, write);
				server.on(ReplacementServer.EVENT_PLATFORM, "GET", "/api/1/event/{}/" + kind + "_" + type + "/", read(accounts, kind, type));
			}
		}
		server.on(ReplacementServer.CARDSYNC, "DELETE", "/api/1/event/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				for (Iterator<Record> it = own(user).values().iterator(); it.hasNext();) {
					if (it.next().event.equals(call.segment(1)))
						it.remove();
				}
				JsonObject event = new JsonObject();
				event.addProperty("id", call.segment(1));
				call.json(200, event);
			}
		});
	}

	private SignedIn write(Accounts accounts, final String kind, final String type) {
		final String key = type.equals("notes") ? "note_text" : "favorite";
		return new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				String name = call.segment(1) + "/" + kind + "/" + call.segment(2) + "/" + type;
				Record record = own(user).get(name);
				JsonObject body = object(call);
				if (call.method().equals("DELETE")) {
					if (record == null) {
						call.error(404, "not_found");
						return;
					}
					record.deleted = true;
				} else {
					if (string(body, "id") == null) {
						call.error(400, "id_required");
						return;
					}
					if (record == null) {
						record = new Record();
						record.event = call.segment(1);
						record.kind = kind;
						record.target = call.segment(2);
						record.type = type;
						own(user).put(name, record);
					}
					record.id = string(body, "id");
					record.value = type.equals("notes") ? new JsonPrimitive(string(body, key) == null ? "" : string(body, key))
							: new JsonPrimitive(body.has(key) && body.get(key).getAsBoolean());
					record.deleted = false;
				}
				record.revisions++;
				record.rev = record.revisions + "-" + UUID.randomUUID().toString().substring(0, 8);
				JsonObject answer = revision(record, key);
				answer.addProperty("id", record.id);
				call.json(200, answer);
			}
		};
	}

	private SignedIn read(Accounts accounts, final String kind, final String type) {
		final String key = type.equals("notes") ? "note_text" : "favorite";
		return new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonArray list = new JsonArray();
				for (Record record : own(user).values()) {
					if (record.event.equals(call.segment(1)) && record.kind.equals(kind) && record.type.equals(type)) {
						JsonObject item = new JsonObject();
						item.addProperty("id", record.id);
						item.addProperty(kind + "_id", record.target);
						item.add("revision", revision(record, key));
						list.add(item);
					}
				}
				call.json(200, list);
			}
		};
	}

	private static JsonObject revision(Record record, String key) {
		JsonObject revision = new JsonObject();
		revision.addProperty("id", record.id);
		revision.addProperty("_rev", record.rev);
		revision.add(key, record.value);
		revision.addProperty("_deleted", record.deleted);
		return revision;
	}

	private Map<String, Record> own(Accounts.User user) {
		Map<String, Record> own = records.get(user);
		if (own == null) {
			own = new LinkedHashMap<String, Record>();
			records.put(user, own);
		}
		return own;
	}
}
