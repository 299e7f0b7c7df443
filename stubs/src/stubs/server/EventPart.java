/*
 * Part of the replacement server (see ReplacementServer): the event content on
 * api.expo-platform.example. Each event has a header and a list of published snapshots; the
 * header call lists the snapshots published after last_update (strictly later, oldest first), and
 * each snapshot file is served at the URL that the list gives. Publishing new content is adding a
 * snapshot, stamped one whole second after the one before at least. Dates are written as
 * yyyy-MM-dd'T'HH:mm:ssZ (+0000), which the app's pattern reads on this host. It starts with the
 * sample event below.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EventPart {

	/** The event the app shows (SingleEventHome.ID). */
	public static final String EVENT_ID = "6b64065e-b3ca-11e5-9269-60f81dae77fe";

	private static class Snapshot {
		String id;
		Date updatedAt;
		JsonObject content;
	}

	private final Accounts accounts;
	private final Map<String, JsonObject> headers = new HashMap<String, JsonObject>();
	private final Map<String, List<Snapshot>> snapshots = new HashMap<String, List<Snapshot>>();
	private final Map<String, Snapshot> files = new HashMap<String, Snapshot>();

	EventPart(ReplacementServer server, Accounts accounts) {
		this.accounts = accounts;
		server.on(ReplacementServer.EXPO_PLATFORM, "GET", "/api/1/event/{}", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				header(call);
			}
		});
		server.on(ReplacementServer.EXPO_PLATFORM, "GET", "/files/snapshots/{}.json", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				Snapshot snapshot;
				synchronized (EventPart.this) {
					snapshot = files.get(call.segment(1));
				}
				if (snapshot == null)
					call.error(404, "not_found");
				else
					call.json(200, snapshot.content);
			}
		});
		putHeader(EVENT_ID, JsonParser.parseString(SAMPLE_HEADER).getAsJsonObject());
		publish(EVENT_ID, JsonParser.parseString(SAMPLE_SNAPSHOT).getAsJsonObject());
	}

	/** Sets the header of an event (the event's own fields, its name pairs and its modules). */
	public synchronized void putHeader(String eventId, JsonObject header) {
		headers.put(eventId, header.deepCopy());
		if (!snapshots.containsKey(eventId))
			snapshots.put(eventId, new ArrayList<Snapshot>());
	}

	/** Publishes new content for an event and returns its updated_at. */
	public synchronized String publish(String eventId, JsonObject content) {
		List<Snapshot> list = snapshots.get(eventId);
		long now = System.currentTimeMillis() / 1000 * 1000;
		if (!list.isEmpty())
			now = Math.max(now, list.get(list.size() - 1).updatedAt.getTime() + 1000);
		Snapshot snapshot = new Snapshot();
		snapshot.id = eventId + "-" + (list.size() + 1);
		snapshot.updatedAt = new Date(now);
		snapshot.content = content.deepCopy();
		list.add(snapshot);
		files.put(snapshot.id, snapshot);
		return format(snapshot.updatedAt);
	}

	private void header(Call call) throws IOException {
		Accounts.User user = accounts.byToken(call.bearer());
		if (user == null) {
			call.error(401, "unauthorized");
			return;
		}
		Date since;
		try {
			since = parse(call.query("last_update"));
		} catch (ParseException e) {
			call.error(400, "bad_last_update");
			return;
		}
		JsonObject header;
		synchronized (this) {
			header = headers.get(call.segment(1));
			if (header == null) {
				call.error(404, "not_found");
				return;
			}
			header = header.deepCopy();
			JsonArray list = new JsonArray();
			for (Snapshot snapshot : snapshots.get(call.segment(1))) {
				if (since == null || snapshot.updatedAt.after(since)) {
					JsonObject file = new JsonObject();
					file.addProperty("id", snapshot.id);
					file.addProperty("url", "https://" + ReplacementServer.EXPO_PLATFORM + "/files/snapshots/" + snapshot.id + ".json");
					file.addProperty("filename", snapshot.id + ".json");
					file.addProperty("mimetype", "application/json");
					file.addProperty("size", snapshot.content.toString().length());
					JsonObject item = new JsonObject();
					item.addProperty("updated_at", format(snapshot.updatedAt));
					item.add("file", file);
					list.add(item);
				}
			}
			header.add("snapshots", list);
		}
		call.json(200, header);
	}

	static String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** Reads +01:00, +0100 and Z offsets, and a space where the "+" was; null for no value. */
	static Date parse(String value) throws ParseException {
		if (value == null || value.length() == 0)
			return null;
		value = value.trim().replace(' ', '+');
		if (value.endsWith("Z"))
			value = value.substring(0, value.length() - 1) + "+0000";
		value = value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
	}

	private static final String SAMPLE_HEADER = """
		{ "id": "6b64065e-b3ca-11e5-9269-60f81dae77fe",
		  "address": "Viale della Fiera 1", "city": "Verona", "zipcode": "37100", "province_state": "VR", "country": "IT",
		  "timezone": "Europe/Rome",
		  "event_starts_at": "2027-01-22T09:00:00+0000", "event_ends_at": "2027-01-24T19:00:00+0000",
		  "visibility_starts_at": "2026-01-01T00:00:00+0000", "visibility_ends_at": "2030-12-31T23:59:59+0000",
		  "text_color": "FFFFFF", "background_color": "B71C1C", "homepage_service_color": "B71C1C",
		  "page_background_color": "FFFFFF", "page_icon_color": "B71C1C", "page_link_color": "1565C0",
		  "name": [["it-IT", "Fiera di prova"], ["en-US", "Sample fair"]],
		  "description": [["it-IT", "Tre giorni di moto, accessori e incontri."], ["en-US", "Three days of motorbikes, gear and talks."]],
		  "background_image": [],
		  "deleted": false,
		  "modules": [
		    {"module": "EVENT_PARTNERS", "is_active": true, "priority": 1},
		    {"module": "EVENT_SCHEDULES", "is_active": true, "priority": 2},
		    {"module": "EVENT_MYAREA", "is_active": true, "priority": 3},
		    {"module": "EVENT_PAGES", "is_active": true, "priority": 4} ] }
		""";

	private static final String SAMPLE_SNAPSHOT = """
		{ "id": "6b64065e-b3ca-11e5-9269-60f81dae77fe",
		  "address": "Viale della Fiera 1", "city": "Verona", "zipcode": "37100", "province_state": "VR", "country": "IT",
		  "phone_number": "+39 045 0000000", "fax_number": "+39 045 0000001", "email": "info@fair.example", "website_url": "https://www.fair.example",
		  "gps_coords_x": 10.98, "gps_coords_y": 45.42, "timezone": "Europe/Rome",
		  "event_starts_at": "2027-01-22T09:00:00+0000", "event_ends_at": "2027-01-24T19:00:00+0000",
		  "visibility_starts_at": "2026-01-01T00:00:00+0000", "visibility_ends_at": "2030-12-31T23:59:59+0000",
		  "text_color": "FFFFFF", "background_color": "B71C1C", "homepage_service_color": "B71C1C",
		  "page_background_color": "FFFFFF", "page_icon_color": "B71C1C", "page_link_color": "1565C0",
		  "deleted": false,
		  "groups": [ {"id": "g1", "color": "1565C0", "name": {"it": "Espositori", "en": "Exhibitors"}, "deleted": false} ],
		  "partner_categories": [
		    {"id": "c1", "parent_id": null, "name": {"it": "Abbigliamento", "en": "Clothing"}, "deleted": false},
		    {"id": "c2", "parent_id": null, "name": {"it": "Ricambi", "en": "Spare parts"}, "deleted": false} ],
		  "partners": [
		    {"id": "p1", "region": "Veneto", "address": "Via Roma 1", "city": "Verona", "country": "IT", "email": "info@helmets.example",
		     "external_url": "", "fax_number": "", "phone_number": "+39 045 1111111", "province_state": "VR",
		     "website_url": "https://helmets.example", "zipcode": "37100",
		     "visibility_starts_at": "2026-01-01T00:00:00+0000", "visibility_ends_at": "2030-12-31T23:59:59+0000",
		     "name": {"it": "Caschi Nord", "en": "Caschi Nord"}, "description": {"it": "Caschi e guanti.", "en": "Helmets and gloves."},
		     "partner_categories": ["c1"], "partner_geo_areas": [], "partner_groups": ["g1"], "deleted": false},
		    {"id": "p2", "region": "Lombardia", "address": "Via Milano 2", "city": "Milano", "country": "IT", "email": "info@parts.example",
		     "external_url": "", "fax_number": "", "phone_number": "+39 02 2222222", "province_state": "MI",
		     "website_url": "https://parts.example", "zipcode": "20100",
		     "visibility_starts_at": "2026-01-01T00:00:00+0000", "visibility_ends_at": "2030-12-31T23:59:59+0000",
		     "name": {"it": "Ricambi Sud", "en": "Ricambi Sud"}, "description": {"it": "Ricambi originali.", "en": "Original spare parts."},
		     "partner_categories": ["c2"], "partner_geo_areas": [], "partner_groups": ["g1"], "deleted": false} ],
		  "schedule_types": [ {"id": "t1", "name": {"it": "Incontri", "en": "Talks"}, "deleted": false} ],
		  "schedules": [
		    {"id": "s1", "location": "Sala A", "speaker": "Anna Bianchi", "sponsor": "", "schedule_type_id": "t1",
		     "schedule_starts_at": "2027-01-22T10:00:00+0000", "schedule_ends_at": "2027-01-22T11:00:00+0000",
		     "title": {"it": "Viaggiare in moto", "en": "Touring by motorbike"}, "description": {"it": "Consigli di viaggio.", "en": "Travel tips."},
		     "attachment": {"it": null, "en": null}, "deleted": false},
		    {"id": "s2", "location": "Sala B", "speaker": "Marco Rossi", "sponsor": "", "schedule_type_id": "t1",
		     "schedule_starts_at": "2027-01-23T15:00:00+0000", "schedule_ends_at": "2027-01-23T16:00:00+0000",
		     "title": {"it": "Sicurezza su strada", "en": "Road safety"}, "description": {"it": "Guidare sicuri.", "en": "Riding safely."},
		     "attachment": {"it": null, "en": null}, "deleted": false} ],
		  "pages": [
		    {"id": "pg1", "priority": 1, "map_id": null, "title": {"it": "Orari", "en": "Opening hours"},
		     "content_text": {"it": "<p>Dalle 9 alle 19.</p>", "en": "<p>From 9 am to 7 pm.</p>"}, "content_url": {"it": "", "en": ""}, "deleted": false} ],
		  "modules": [
		    {"module": "EVENT_PARTNERS", "is_active": true, "priority": 1},
		    {"module": "EVENT_SCHEDULES", "is_active": true, "priority": 2},
		    {"module": "EVENT_MYAREA", "is_active": true, "priority": 3},
		    {"module": "EVENT_PAGES", "is_active": true, "priority": 4} ] }
		""";
}
