/*
 * Drives the connectivity receiver through the system broadcast by setting Robolectric's network
 * state and idling the main looper. Going offline clears the receiver's static connect flag and
 * stops QueueService and then MetricService. Coming back online sets the flag again, but it
 * restarts both services only once a user is signed in. The flag is static, so tearDown puts it
 * back to true for later tests.
 */
package co.belrerix.lib.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.belrerix.lib.TestSetup;
import co.belrerix.motorbikeexpo.service.background.MetricService;
import co.belrerix.motorbikeexpo.service.background.QueueService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The connectivity broadcast, delivered to the receiver the manifest declares, stops the
 * upload services when the network goes and starts them again, for a signed-in user, when it
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {

	private Application app;
	/**
	 * Its shadow is used to set the mobile and Wi-Fi network info that the receiver reads.
	 */
	private ConnectivityManager cm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		TestSetup.registerApp();
	}

	@After
	public void tearDown() {
		// The flag is static and outlives the test, so it is set back to true for the tests that
		// follow.
		ConnectivityChangeReceiver.connect = true;
	}

	@Test
	public void goingOfflineStopsTheServicesAndComingBackRestartsThemForASignedInUser() {
		network(NetworkInfo.State.DISCONNECTED);
		assertFalse(ConnectivityChangeReceiver.connect);
		// Stopped services are read in order, so QueueService must be stopped before
		// MetricService.
		assertEquals(QueueService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MetricService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		network(NetworkInfo.State.CONNECTED);
		assertTrue(ConnectivityChangeReceiver.connect);
		// With no signed-in user, reconnecting only sets the flag and starts neither service.
		assertNull(shadowOf(app).getNextStartedService());

		// The network is dropped again first, so the sign-in happens while offline and the next
		// broadcast brings the device back online with a user signed in.
		network(NetworkInfo.State.DISCONNECTED);
		TestSetup.signIn("user-token");
		network(NetworkInfo.State.CONNECTED);
		assertEquals(QueueService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MetricService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Puts mobile data in the given state, Wi-Fi off, and broadcasts the change as the system does. */
	private void network(NetworkInfo.State state) {
		// Only two states are mapped: CONNECTED gives a connected detailed state, and anything
		// else a disconnected one.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		// Wi-Fi is always reported down, so the mobile state alone decides whether the receiver
		// sees a network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivery of the broadcast is queued on the main looper, so idling it runs the receiver
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
