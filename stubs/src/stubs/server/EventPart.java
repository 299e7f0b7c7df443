/*
 * Part of the replacement server (see ReplacementServer): the event content on
 * api.expo-platform.example. The server holds one small event of its own, with the id the app
 * shows (SingleEventHome.ID): a few partners, schedules, pages, two halls with stands and a map
 * with points of interest.
 * Its content is published as a snapshot file when the server starts; the event endpoint gives the
 * header and the snapshots published after last_update, oldest first. The pictures are plain
 * images of one colour, and the one schedule attachment is a PDF of one empty page.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventPart {

	/** The id of the event the app shows, SingleEventHome.ID. */
	static final String EVENT_ID = "6b64065e-b3ca-11e5-9269-60f81dae77fe";

	private final Files files;
	private final Clock clock = new Clock();
	private final JsonObject header = new JsonObject();
	private final List<Date> published = new ArrayList<Date>();
	private final List<JsonObject> snapshots = new ArrayList<JsonObject>();

	EventPart(ReplacementServer server, final Accounts accounts, Files files) {
		this.files = files;
		JsonObject content = content();
		for (String key : new String[] { "id", "address", "city", "zipcode", "province_state", "country", "timezone",
				"event_starts_at", "event_ends_at", "visibility_starts_at", "visibility_ends_at", "text_color",
				"background_color", "homepage_service_color", "page_background_color", "page_icon_color",
				"page_link_color", "deleted", "modules" })
			header.add(key, content.get(key));
		// The header gives its texts and pictures as [language, value] pairs.
		for (String key : new String[] { "name", "description", "background_image" }) {
			JsonArray pairs = new JsonArray();
			pairs.add(pair("it-IT", content.getAsJsonObject(key).get("it")));
			pairs.add(pair("en-US", content.getAsJsonObject(key).get("en")));
			header.add(key, pairs);
		}
		publish(content);
		server.on(ReplacementServer.EXPO_PLATFORM, "GET", "/api/1/event/{}", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				if (accounts.byToken(call.bearer()) == null) {
					call.error(401, "unauthorized");
					return;
				}
				if (!call.segment(1).equals(EVENT_ID)) {
					call.error(404, "not_found");
					return;
				}
				Date since;
				try {
					since = Clock.parse(call.query("last_update"));
				} catch (ParseException e) {
					call.error(400, "bad_last_update");
					return;
				}
				JsonObject event = header.deepCopy();
				JsonArray list = new JsonArray();
				synchronized (snapshots) {
					for (int i = 0; i < snapshots.size(); i++) {
						if (published.get(i).after(since))
							list.add(snapshots.get(i).deepCopy());
					}
				}
				event.add("snapshots", list);
				call.json(200, event);
			}
		});
	}

	/** Makes the content a new snapshot file, dated now. */
	private void publish(JsonObject content) {
		synchronized (snapshots) {
			Date date = clock.next();
			String id = "snapshot-" + (snapshots.size() + 1);
			JsonObject snapshot = new JsonObject();
			snapshot.addProperty("updated_at", Clock.format(date));
			snapshot.add("file", files.add(id, id + ".json", "application/json", content.toString().getBytes(StandardCharsets.UTF_8)));
			published.add(date);
			snapshots.add(snapshot);
		}
	}

	/** The whole event, as a snapshot file gives it. */
	private JsonObject content() {
		JsonObject event = item(EVENT_ID);
		event.addProperty("address", "Viale della Fiera 1");
		event.addProperty("city", "Riverton");
		event.addProperty("zipcode", "37135");
		event.addProperty("province_state", "RT");
		event.addProperty("country", "IT");
		event.addProperty("phone_number", "+39 045 000000");
		event.addProperty("email", "info@fair.example");
		event.addProperty("website_url", "https://fair.example");
		event.addProperty("gps_coords_x", 10.99);
		event.addProperty("gps_coords_y", 45.42);
		event.addProperty("timezone", "Europe/Rome");
		event.addProperty("event_starts_at", "2027-03-03T08:00:00+0000");
		event.addProperty("event_ends_at", "2027-03-05T18:00:00+0000");
		event.addProperty("visibility_starts_at", "2026-11-01T00:00:00+0000");
		event.addProperty("visibility_ends_at", "2027-04-30T00:00:00+0000");
		event.addProperty("text_color", "FFFFFF");
		event.addProperty("background_color", "B71C1C");
		event.addProperty("homepage_service_color", "D32F2F");
		event.addProperty("page_background_color", "FAFAFA");
		event.addProperty("page_icon_color", "B71C1C");
		event.addProperty("page_link_color", "1565C0");
		event.add("name", t("Fiera della Moto", "Motorbike Fair"));
		event.add("description", t("Tre giorni di moto, accessori e spettacoli.", "Three days of motorbikes, gear and shows."));
		JsonObject background = files.addImage("event-background", 480, 270, 0xB71C1C);
		event.add("background_image", t(background, background));
		JsonObject infoBackground = files.addImage("event-info-background", 480, 270, 0x37474F);
		event.add("info_background_image", t(infoBackground, infoBackground));

		JsonArray modules = new JsonArray();
		String[] names = { "EVENT_PARTNERS", "EVENT_SCHEDULES", "EVENT_PAGES", "EVENT_MYAREA" };
		for (int i = 0; i < names.length; i++) {
			JsonObject module = new JsonObject();
			module.addProperty("module", names[i]);
			module.addProperty("is_active", true);
			module.addProperty("priority", i + 1);
			modules.add(module);
		}
		event.add("modules", modules);

		event.add("partner_categories", list(named(item("cat-helmets"), "Caschi", "Helmets"),
				named(item("cat-tyres"), "Pneumatici", "Tyres"), named(item("cat-bikes"), "Moto", "Motorbikes")));
		JsonObject italy = named(item("geo-it"), "Italia", "Italy");
		italy.addProperty("code", "IT");
		JsonObject germany = named(item("geo-de"), "Germania", "Germany");
		germany.addProperty("code", "DE");
		event.add("geo_areas", list(italy, germany));
		JsonObject gold = named(item("group-gold"), "Sponsor", "Sponsors");
		gold.addProperty("color", "D4AF37");
		event.add("groups", list(gold));
		JsonObject alfa = partner("partner-alfa", "Alfa Caschi", "Alfa Helmets", "cat-helmets", "geo-it", "group-gold");
		alfa.add("logo", files.addImage("logo-alfa", 128, 128, 0x1565C0));
		alfa.addProperty("external_url", "https://partner-alfa.example/{lang}/catalogue");
		event.add("partners", list(alfa,
				partner("partner-beta", "Beta Gomme", "Beta Tyres", "cat-tyres", "geo-de", null),
				partner("partner-gamma", "Gamma Moto", "Gamma Motorbikes", "cat-bikes", "geo-it", null)));

		event.add("pavillions", list(pavillion("hall-1", 0x90A4AE, "Padiglione 1", "Hall 1", stand("stand-a1", "A1", 0.25, 0.4, "partner-alfa")),
				pavillion("hall-2", 0xA1887F, "Padiglione 2", "Hall 2", stand("stand-b4", "B4", 0.7, 0.6, "partner-beta"))));

		event.add("schedule_types", list(named(item("type-talk"), "Incontri", "Talks"), named(item("type-show"), "Spettacoli", "Shows")));
		JsonObject opening = schedule("schedule-opening", "type-talk", "Sala 1", "2027-03-03T08:30:00+0000", "Apertura", "Opening");
		JsonObject programme = files.addPdf("programme", "programme.pdf");
		opening.add("attachment", t(programme, programme));
		event.add("schedules", list(opening,
				schedule("schedule-stunt", "type-show", "Arena", "2027-03-03T14:00:00+0000", "Stunt show", "Stunt show"),
				schedule("schedule-safety", "type-talk", "Sala 2", "2027-03-04T10:00:00+0000", "Guidare sicuri", "Riding safely"),
				schedule("schedule-parade", "type-show", "Arena", "2027-03-05T15:00:00+0000", "Parata finale", "Closing parade")));

		JsonObject map = named(item("map-fair"), "Mappa della fiera", "Fair map");
		map.addProperty("_deleted", false);
		map.addProperty("coords_x", 10.99);
		map.addProperty("coords_y", 45.42);
		map.addProperty("overlay_x", 10.985);
		map.addProperty("overlay_y", 45.415);
		map.addProperty("overlay_dx", 10.995);
		map.addProperty("overlay_dy", 45.425);
		map.addProperty("zoom_level", 16);
		map.add("overlay", files.addImage("map-overlay", 256, 256, 0xCFD8DC));
		map.add("pois", list(poi("poi-entrance", "poi_entrance", 10.988, 45.416, "Ingresso", "Entrance"),
				poi("poi-info", "poi_info", 10.990, 45.419, "Informazioni", "Information"),
				poi("poi-parking", "poi_parking", 10.986, 45.423, "Parcheggio", "Parking"),
				poi("poi-food", "poi_food", 10.993, 45.421, "Ristorante", "Restaurant")));
		JsonObject services = named(item("poigroup-services"), "Servizi", "Services");
		services.add("pois", ids("poi-entrance", "poi-info", "poi-food"));
		JsonObject transport = named(item("poigroup-transport"), "Trasporti", "Transport");
		transport.add("pois", ids("poi-parking"));
		map.add("groups", list(services, transport));
		event.add("maps", list(map));

		event.add("pages", list(
				page("page-getting-there", 1, "map-fair", "Come arrivare", "Getting there",
						"<p>In auto: uscita Riverton Sud, poi seguire le indicazioni per la fiera.</p>",
						"<p>By car: take the Riverton Sud exit, then follow the signs to the fair.</p>"),
				page("page-tickets", 2, null, "Biglietti", "Tickets",
						"<p>Biglietti in vendita alle casse dalle 8:30.</p>",
						"<p>Tickets are on sale at the desks from 8:30.</p>")));
		return event;
	}

	private JsonObject partner(String id, String it, String en, String category, String geoArea, String group) {
		JsonObject partner = named(item(id), it, en);
		partner.add("description", t(it + ": espositore della fiera.", en + ": exhibitor at the fair."));
		partner.addProperty("address", "Viale della Fiera 1");
		partner.addProperty("city", "Riverton");
		partner.addProperty("country", "IT");
		partner.addProperty("email", id + "@exhibitors.example");
		partner.addProperty("phone_number", "+39 045 000001");
		partner.addProperty("website_url", "https://" + id + ".example");
		partner.addProperty("visibility_starts_at", "2026-11-01T00:00:00+0000");
		partner.addProperty("visibility_ends_at", "2027-04-30T00:00:00+0000");
		partner.add("partner_categories", ids(category));
		partner.add("partner_geo_areas", ids(geoArea));
		partner.add("partner_groups", ids(group));
		return partner;
	}

	/** A hall with its plan, a plain image of one colour. */
	private JsonObject pavillion(String id, int rgb, String it, String en, JsonObject... stands) {
		JsonObject pavillion = named(item(id), it, en);
		JsonObject plan = files.addImage(id + "-plan", 400, 300, rgb);
		pavillion.add("image", t(plan, plan));
		pavillion.add("stands", list(stands));
		return pavillion;
	}

	/** A stand at its place on the hall's plan, given as fractions of the plan's width and height. */
	private static JsonObject stand(String id, String name, double x, double y, String partner) {
		JsonObject stand = item(id);
		stand.addProperty("name", name);
		stand.addProperty("coords_x", x);
		stand.addProperty("coords_y", y);
		stand.add("partners", ids(partner));
		return stand;
	}

	private static JsonObject schedule(String id, String type, String location, String startsAt, String it, String en) {
		JsonObject schedule = item(id);
		schedule.addProperty("schedule_type_id", type);
		schedule.addProperty("location", location);
		schedule.addProperty("schedule_starts_at", startsAt);
		schedule.addProperty("schedule_ends_at", startsAt.replaceFirst("T(\\d\\d):(\\d\\d)", "T$1:59"));
		schedule.add("title", t(it, en));
		schedule.add("description", t(it + " alla fiera.", en + " at the fair."));
		schedule.add("attachment", new JsonObject());
		return schedule;
	}

	private static JsonObject poi(String id, String icon, double x, double y, String it, String en) {
		JsonObject poi = item(id);
		poi.addProperty("icon", icon);
		poi.addProperty("link_url", "");
		poi.addProperty("coords_x", x);
		poi.addProperty("coords_y", y);
		poi.add("title", t(it, en));
		poi.add("description", t(it, en));
		return poi;
	}

	private static JsonObject page(String id, int priority, String map, String titleIt, String titleEn, String textIt, String textEn) {
		JsonObject page = item(id);
		page.addProperty("priority", priority);
		page.addProperty("map_id", map);
		page.add("title", t(titleIt, titleEn));
		page.add("content_text", t(textIt, textEn));
		page.add("content_url", t("", ""));
		return page;
	}

	private static JsonObject item(String id) {
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("deleted", false);
		return item;
	}

	private static JsonObject named(JsonObject item, String it, String en) {
		item.add("name", t(it, en));
		return item;
	}

	/** A value per language. */
	private static JsonObject t(Object it, Object en) {
		JsonObject translation = new JsonObject();
		translation.add("it", value(it));
		translation.add("en", value(en));
		return translation;
	}

	private static JsonElement value(Object value) {
		return value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive((String) value);
	}

	private static JsonArray pair(String language, JsonElement value) {
		JsonArray pair = new JsonArray();
		pair.add(language);
		pair.add(value);
		return pair;
	}

	private static JsonArray ids(String... values) {
		JsonArray ids = new JsonArray();
		for (String id : values) {
			if (id != null)
				ids.add(id);
		}
		return ids;
	}

	private static JsonArray list(JsonObject... items) {
		JsonArray list = new JsonArray();
		for (JsonObject item : items)
			list.add(item);
		return list;
	}
}
