/*
 * Part of the replacement server (see ReplacementServer): the metrics endpoint. It keeps every
 * metric it receives, once per metric_id, and answers 204 as the app expects.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricPart {

	private final Map<String, JsonObject> received = new LinkedHashMap<String, JsonObject>();

	MetricPart(ReplacementServer server) {
		server.on(ReplacementServer.MOUTH, "POST", "/mouth/2.0/", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				JsonElement body = call.json();
				if (body == null || !body.isJsonArray()) {
					call.error(400, "array_expected");
					return;
				}
				JsonArray metrics = body.getAsJsonArray();
				for (JsonElement metric : metrics) {
					if (!metric.isJsonObject() || !metric.getAsJsonObject().has("metric_id")) {
						call.error(400, "metric_id_required");
						return;
					}
				}
				synchronized (received) {
					for (JsonElement metric : metrics)
						received.put(metric.getAsJsonObject().get("metric_id").getAsString(), metric.getAsJsonObject());
				}
				call.noContent();
			}
		});
	}

	/** The metrics received so far, oldest first. */
	public List<JsonObject> received() {
		synchronized (received) {
			return new ArrayList<JsonObject>(received.values());
		}
	}
}
