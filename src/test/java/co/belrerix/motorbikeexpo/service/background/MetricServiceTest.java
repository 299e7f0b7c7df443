package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.motorbikeexpo.utils.Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import stubs.server.Accounts;
import stubs.server.ReplacementServer;

/**
 * J89-J90: metrics recorded by the screens are sent by MetricService, at most 50 a run, every 30
 * seconds, and leave the table once the server has them.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricServiceTest {

	private ReplacementServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestDatabase.fresh();
		server = new ReplacementServer().start(0);
		System.setProperty("belrerix.server", server.getAddress());
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		Utils.initLibrary(app);
	}

	@After
	public void tearDown() {
		System.clearProperty("belrerix.server");
		if (server != null)
			server.stop();
	}

	@Test
	public void recordedMetricsAreSentFiftyARunAndLeaveTheTable() throws Exception {
		ClientMetricTable metrics = new ClientMetricTable();
		metrics.insertClientMetric(app, "generale", "avvio applicazione", "Expo", "1", "{\"screen\":\"home\"}");
		for (int i = 0; i < 50; i++)
			metrics.insertClientMetric(app, "bcard", "apertura", "Expo", "" + i, "");

		Robolectric.buildService(MetricService.class).create();
		awaitFirstRun();

		assertEquals(50, server.getMetrics().received().size());
		assertEquals(1, metrics.getMetrics(100).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(metrics.getMetrics(100).isEmpty());
		JsonObject start = null;
		for (JsonObject metric : server.getMetrics().received()) {
			if (metric.get("action").getAsString().equals("avvio applicazione"))
				start = metric;
		}
		assertEquals("a1b2c3d4e5f60718", start.get("device_id").getAsString());
		assertEquals(Accounts.CLIENT_ID, start.get("application_id").getAsString());
		assertEquals("home", start.getAsJsonObject("segmentations").get("screen").getAsString());
		assertTrue(start.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*"));
		assertEquals(51, server.getMetrics().received().size());
	}

	@Test
	public void metricsStayWhileTheServerCannotBeReached() throws Exception {
		server.stop();
		server = null;
		ClientMetricTable metrics = new ClientMetricTable();
		metrics.insertClientMetric(app, "generale", "avvio applicazione", "Expo", "1", null);

		Robolectric.buildService(MetricService.class).create();
		awaitFirstRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		assertEquals(1, metrics.getMetrics(100).size());
	}

	/** The first run is on the service's own thread; it ends by scheduling the next on the main looper. */
	private static void awaitFirstRun() throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++)
			Thread.sleep(100);
		assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}
}
