package co.belrerix.motorbikeexpo.service.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a reboot the receiver the manifest declares starts the queue and metric services by
 * their actions, which the manifest resolves to the two services.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedIntentReceiverTest {

	@Test
	public void bootStartsTheQueueAndMetricServices() {
		Application app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(QueueService.class.getName(), service(app, shadowOf(app).getNextStartedService()));
		assertEquals(MetricService.class.getName(), service(app, shadowOf(app).getNextStartedService()));
	}

	private static String service(Application app, Intent intent) {
		return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}
}
