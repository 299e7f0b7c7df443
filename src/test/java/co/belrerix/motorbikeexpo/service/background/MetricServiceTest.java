/*
 * Checks MetricService against the replacement server. Fifty-one stored metrics go out as fifty on
 * the first run and the last one on the run thirty seconds later, after which the table is empty.
 * The test checks one sent metric's device id, application id, segmentation and timestamp. A
 * second test stops the server and checks that a metric survives two runs.
 */
package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.table.ClientMetricTable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import stubs.server.Accounts;

/**
 * Metrics recorded by the screens are sent by MetricService, at most 50 a run, every 30
 * seconds, and leave the table once the server has them.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricServiceTest {

	/**
	 * Each test gets its own replacement server, and the second test stops it to make the server
	 * unreachable.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets the device_id of the sent metric be checked exactly.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		TestSetup.registerApp();
	}

	@Test
	public void recordedMetricsAreSentFiftyARunAndLeaveTheTable() throws Exception {
		ClientMetricTable metrics = new ClientMetricTable();
		// The last argument is a JSON string; the server receives it as the nested "segmentations"
		// object checked below.
		metrics.insertClientMetric(app, "generale", "avvio applicazione", "Expo", "1", "{\"screen\":\"home\"}");
		// Fifty more rows make 51 in all, one more than a single run sends.
		for (int i = 0; i < 50; i++)
			metrics.insertClientMetric(app, "bcard", "apertura", "Expo", "" + i, "");

		MetricService service = Robolectric.buildService(MetricService.class).create().get();
		// Waits on the service's own handler until its first pass has finished.
		TestSetup.awaitFirstRun(service.handler);

		assertEquals(50, server.getMetrics().received().size());
		// Exactly one row is left, so sent rows leave the table and the unsent one stays.
		assertEquals(1, metrics.getMetrics(100).size());
		// Moving the handler's clock forward thirty seconds runs the second pass, which sends the
		// last row.
		TestSetup.idleFor(service.handler, Duration.ofSeconds(30));
		assertTrue(metrics.getMetrics(100).isEmpty());
		// The loop keeps the last matching metric. If none matched, start stays null and the next
		// line throws NullPointerException.
		JsonObject start = null;
		for (JsonObject metric : server.getMetrics().received()) {
			if (metric.get("action").getAsString().equals("avvio applicazione"))
				start = metric;
		}
		assertEquals("a1b2c3d4e5f60718", start.get("device_id").getAsString());
		assertEquals(Accounts.CLIENT_ID, start.get("application_id").getAsString());
		assertEquals("home", start.getAsJsonObject("segmentations").get("screen").getAsString());
		// Only the leading date-and-time shape is checked, whatever zone or fraction follows.
		assertTrue(start.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*"));
		// A total of 51 shows no metric was sent twice across the two runs.
		assertEquals(51, server.getMetrics().received().size());
	}

	@Test
	public void metricsStayWhileTheServerCannotBeReached() throws Exception {
		// Stopped before the service is built, so both passes fail to connect.
		server.stop();
		ClientMetricTable metrics = new ClientMetricTable();
		// A null segmentation is accepted when a row is stored.
		metrics.insertClientMetric(app, "generale", "avvio applicazione", "Expo", "1", null);

		MetricService service = Robolectric.buildService(MetricService.class).create().get();
		TestSetup.awaitFirstRun(service.handler);
		TestSetup.idleFor(service.handler, Duration.ofSeconds(30));

		// The row is still there after both failed runs.
		assertEquals(1, metrics.getMetrics(100).size());
	}
}
