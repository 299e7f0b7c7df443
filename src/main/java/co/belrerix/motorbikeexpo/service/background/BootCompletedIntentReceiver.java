package co.belrerix.motorbikeexpo.service.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both services are started through an action string equal to their class name, within
		// this package (an implicit service intent is refused).
		Intent serviceIntent = new Intent(QueueService.class.getName()).setPackage(context.getPackageName());
		context.startService(serviceIntent);
		serviceIntent = new Intent(MetricService.class.getName()).setPackage(context.getPackageName());
		context.startService(serviceIntent);
	}
}
