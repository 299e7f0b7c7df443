package co.belrerix.motorbikeexpo;

import android.app.Activity;

import co.belrerix.lib.TestServers.AnsweringServer;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.motorbikeexpo.service.EventService;

import java.io.IOException;
import java.util.Scanner;

import org.robolectric.Robolectric;

/**
 * The test event: its header and snapshot files (src/test/resources), with a hall plan, stands,
 * attachments and a second snapshot that the replacement server's event lacks. Answered by the
 * answering server, and loaded into a fresh database the way the app does.
 */
public class EventData {

	public static final String FILES = "http://api.expo-platform.example/files/";

	/** Answers the event's header, listing the snapshots given (a JSON list), and its files. */
	public static AnsweringServer serve(String snapshots) throws IOException {
		AnsweringServer server = new AnsweringServer().fallback("image".getBytes());
		listSnapshots(server, snapshots);
		for (String file : new String[] { "event_snapshot.json", "event_snapshot_2.json", "event_map_groups.json", "event_pavillions.json" })
			server.serve("/files/" + file, resource(file));
		return server;
	}

	public static void listSnapshots(AnsweringServer server, String snapshots) {
		server.serve("/api/1/event/*", resource("event_header.json").replace("%s", snapshots));
	}

	/** An entry of the header's snapshot list. */
	public static String snapshot(String updatedAt, String file) {
		return "{\"updated_at\": \"" + updatedAt + "\", \"file\": {\"url\": \"" + FILES + file + "\"}}";
	}

	public static String resource(String name) {
		Scanner scanner = new Scanner(EventData.class.getResourceAsStream("/co/belrerix/motorbikeexpo/" + name), "UTF-8").useDelimiter("\\A");
		return scanner.next();
	}

	/**
	 * A fresh database filled as the app fills it: EventService fetches the header and the test
	 * snapshot, then each further snapshot file named, and writes them into the tables.
	 */
	public static Event load(String... more) throws Exception {
		TestSetup.freshDatabase();
		AnsweringServer server = serve("[]");
		try {
			new EventService().getEventHeader(Robolectric.buildActivity(Activity.class).get(), SingleEventHome.ID);
			new EventService().downloadSnapshot(FILES + "event_snapshot.json");
			for (String file : more)
				new EventService().downloadSnapshot(FILES + file);
		} finally {
			server.stop();
		}
		return new EventTable().getEventDetail(SingleEventHome.ID);
	}
}
