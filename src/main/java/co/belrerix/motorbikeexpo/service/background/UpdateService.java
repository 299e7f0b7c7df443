package co.belrerix.motorbikeexpo.service.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.utils.ServiceUtils;

import java.util.Date;

/**
 * Started service that keeps the user's business cards up to date: while a user is logged in it
 * pulls the changes of the own cards, and with the public token also of the local cards, every
 * five minutes. Without a login each run does nothing but wait for the next.
 */
public class UpdateService extends Service {

	private static final String TAG = UpdateService.class.getSimpleName();
	private DaemonThread thread;
	private final HandlerThread handlerThread = new HandlerThread(TAG);
	/**
	 * Bound to the looper of handlerThread, so reposted runs execute off the main thread.
	 */
	Handler handler;

	public UpdateService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service creating");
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
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			try {
				if (!ServiceUtils.getAuth(UpdateService.this).equalsIgnoreCase("")) {
					UpdateDateTable updateDateTable = new UpdateDateTable();
					Date sync = new Date();

					BCardMyService bCardMyService = new BCardMyService();
					bCardMyService.getMyBCards(UpdateService.this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_MY));
					updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC, sync);

					if (getSharedPreferences("BELRERIX_CO_PUBLIC", MODE_PRIVATE).getString("token_belrerix_public", null) != null) {
						BCardLocalService bCardLocalService = new BCardLocalService();
						bCardLocalService.getLocalBCards(UpdateService.this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL));
						updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_SYNC, sync);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 300,000 ms is five minutes, whether or not this run failed.
			handler.postDelayed(this, 300000);
		}
	}
}
