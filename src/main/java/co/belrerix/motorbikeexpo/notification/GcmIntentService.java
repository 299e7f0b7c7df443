package co.belrerix.motorbikeexpo.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.Splash;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a
 * {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service
 * while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Keys read from the GCM message extras. ID_BCARD here is the payload key, separate from
	 * IntentName.ID_BCARD used on the Splash intent.
	 */
	public static final String ID_BCARD = "bcard_id";
	public static final String ID_EVENT = "event";
	public static final String FROM = "email";
	public static final String MESSAGE = "message";
	public static final String REV_BCARD = "bcard_rev";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GcmIntentService() {
		// IntentService uses this string as the name of its worker thread.
		super(SENDER_ID);
	}

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time.
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// One Notification record is stored per message of a known type; an unrecognised type
		// sets no type and stores nothing.
		NotificationTable notificationTable = new NotificationTable();
		Notification notification = new Notification();

		// TODO CHECK VALUES NON NULL
		if (messageType
				.equalsIgnoreCase("generic_communication")) {
			sendNotification(intent.getStringExtra(MESSAGE),
					new Intent(this, Splash.class));
			notification.setMessage(intent.getStringExtra(MESSAGE));
			notification.setType("generic_communication");
		} else if (messageType
				.equalsIgnoreCase("event_communication")) {
			sendNotification(intent.getStringExtra(MESSAGE), new Intent(this,
					Splash.class));
			notification.setMessage(intent.getStringExtra(MESSAGE));
			notification.setEntityId(intent.getStringExtra(ID_EVENT));
			notification.setType("event_communication");
		} else if (messageType
				.equalsIgnoreCase("bcard_received")) {
			// Card messages pass the card id, tab 1 and update time 0 to Splash; the other types
			// open Splash with no extras.
			sendNotification(intent.getStringExtra(MESSAGE), new Intent(this,
					Splash.class).putExtra(IntentName.ID_BCARD, intent.getStringExtra(ID_BCARD)).putExtra(IntentName.ID_TAB, 1).putExtra(IntentName.UPDATE_TIME, 0L));
			notification.setMessage(intent.getStringExtra(MESSAGE));
			notification.setEntityId(intent.getStringExtra(ID_BCARD));
			notification.setEntityRev(intent.getStringExtra(REV_BCARD));
			notification.setFrom(intent.getStringExtra(FROM));
			notification.setType("bcard_received");
		} else if (messageType
				.equalsIgnoreCase("bcard_updated")) {
			sendNotification(intent.getStringExtra(MESSAGE), new Intent(this,
					Splash.class).putExtra(IntentName.ID_BCARD, intent.getStringExtra(ID_BCARD)).putExtra(IntentName.ID_TAB, 1).putExtra(IntentName.UPDATE_TIME, 0L));
			notification.setMessage(intent.getStringExtra(MESSAGE));
			notification.setEntityId(intent.getStringExtra(ID_BCARD));
			notification.setEntityRev(intent.getStringExtra(REV_BCARD));
			notification.setFrom(intent.getStringExtra(FROM));
			notification.setType("bcard_updated");
		}

		if (notification.getType() != null)
			notificationTable.addNotification(notification);
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, Intent resultIntent) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes the notification once tapped; BigTextStyle lets long messages expand
		// past the single line of content text.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_notification).setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// The fixed id makes each new message replace the one already shown instead of stacking.
		mNotificationManager.notify(Const.NOTIFICATION_ID, mBuilder.build());
	}
}
