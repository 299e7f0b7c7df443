/*
 * Uploads locally queued client metrics to the server in batches every 30 seconds while the
 * service lives. onCreate starts a HandlerThread and runs DaemonThread once as its own thread;
 * each run ends by posting itself to the handler, so later runs execute on the looper thread.
 * onDestroy removes the pending run and quits the looper, ending the cycle.
 */
package co.belrerix.motorbikeexpo.service.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.entities.Metric;
import co.belrerix.lib.service.interact.SendMetrics;
import co.belrerix.lib.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricService extends Service {

	private static final String TAG = MetricService.class.getSimpleName();
	private DaemonThread thread;
	private HandlerThread handlerThread;
	/**
	 * Created in onCreate on a background looper, so reposted runs execute off the main thread.
	 */
	Handler handler;

	public MetricService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service creating");
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		thread = new DaemonThread();
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroying");
		handler.removeCallbacks(thread);
		handlerThread.quit();
	}

	class DaemonThread extends Thread {

		@Override
		public void run() {

			// Runs after the first are posted onto the service's background looper thread, where
			// all checks are permitted for the network send.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			// Thread policies are per thread, so this is reapplied on each run to let the loop's
			// I/O proceed without StrictMode violations.
			StrictMode.setThreadPolicy(policy);
			try {
				ClientMetricTable metricTable = new ClientMetricTable();
				ArrayList<Metric> metrics = metricTable.getMetrics(50);

				JSONArray jArray = new JSONArray();
				JSONObject jsonObject;

				String strMetIds = "";

				for (int i = 0; i < metrics.size(); i++) {

					jsonObject = new JSONObject();
					jsonObject.put("metric_id", metrics.get(i).getId());
					jsonObject.put("device_id", metrics.get(i).getDeviceId());
					jsonObject.put("application_id",
							metrics.get(i).getApplicationId());
					jsonObject.put("category", metrics.get(i).getCategory());
					jsonObject.put("action", metrics.get(i).getAction());
					jsonObject.put("name", metrics.get(i).getName());
					jsonObject.put("value", metrics.get(i).getValue());
					jsonObject.put(
							"timestamp",
							DateUtils.FORMAT_ISO_8601.format(metrics.get(i)
									.getTimestamp()));
					if (metrics.get(i).getSegmentations() != null
                            && !metrics.get(i).getSegmentations().equalsIgnoreCase("")) {
						jsonObject.put("segmentations", new JSONObject(metrics
								.get(i).getSegmentations()));
					} else {
						// put with a null value removes the key, so an empty or missing
						// segmentation string leaves segmentations out of the JSON.
						jsonObject.put("segmentations", null);
                    }

					jArray.put(jsonObject);

					// Ids 4 and 9 build "'4','9',"; the substring below drops the trailing comma
					// to give "'4','9'".
					strMetIds += "'" + metrics.get(i).getId() + "',";
				}

				// The size check also keeps substring from being called on an empty string, where
				// length - 1 would be -1.
				if (metrics.size() > 0) {
					SendMetrics sendMetrics = new SendMetrics();

					if (sendMetrics.sendMetric(getApplicationContext(),
							jArray.toString())) {
						// Rows are deleted only after a successful send; otherwise they remain and
						// are retried on the next run.
						metricTable.deleteMetrics(strMetIds.substring(0,
								strMetIds.length() - 1));
					}
				}

			} catch (Exception e) {
				Log.i("DEVLOG", "METRIC ERROR");
				e.printStackTrace();
			}
			// Outside the try, so the next run is still scheduled when this one throws.
			handler.postDelayed(this, 30000);
		}
	}
}
