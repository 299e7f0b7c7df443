/*
 * Stops the queue and metric background services when neither mobile data nor Wi-Fi is connected
 * or connecting, and starts them again when either network comes back. On reconnect it asks
 * ActivityManager which services are running. It starts a configured service only if it is not
 * already running and a user token is stored in shared preferences. The static connect flag keeps
 * the last state seen here.
 */
package co.belrerix.lib.service.background;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.belrerix.lib.LibApplication;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	/**
	 * Starts as true, so a connection is assumed before the first broadcast arrives. It is static,
	 * so the value is shared across the whole process.
	 */
	public static boolean connect = true;

	public ConnectivityChangeReceiver() {	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		/*
		 * Stop the services when there is no connection, start them again when it comes back
		 */
		
	    boolean net3G;
	    boolean netWiFi;
	    
	    ConnectivityManager cmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        
	    NetworkInfo info3G = cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    
	    // A network that is still connecting counts as up, so services keep running while it
	    // negotiates. A null NetworkInfo, returned when the device lacks that network type, counts
	    // as down.
	    if (info3G != null && info3G.isConnectedOrConnecting()) 	        
	        net3G = true;  
	    else    
	    	net3G = false;
	        
	    NetworkInfo infoWiFi = cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    if (infoWiFi != null && infoWiFi.isConnectedOrConnecting()) 
	        netWiFi = true;  
	      else  
	  	  	netWiFi = false;
			
		
		// The services are stopped only when both types are down; either one alone keeps them
		// alive.
		if(!net3G && !netWiFi) {
			connect = false;
			if(LibApplication.getQueueServiceName() != null) {
				Intent serviceQueueIntent = new Intent(context, LibApplication.getQueueService()); 
				context.stopService(serviceQueueIntent);
			}
			if(LibApplication.getMetricSerivce() != null) {
				Intent serviceMetricIntent = new Intent(context, LibApplication.getMetricSerivce()); 
				context.stopService(serviceMetricIntent);			
			}		
		} else {		
			boolean runningQueue = false;
			boolean runningMetric = false;			
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so none is missed. A match on a
			// configured class name keeps startService below from being called again for that
			// service.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (LibApplication.getQueueServiceName() != null && LibApplication.getQueueServiceName().equals(service.service.getClassName()))
					runningQueue = true;
				else if(LibApplication.getMetricSerivceName() != null && LibApplication.getMetricSerivceName().equals(service.service.getClassName())) {
					runningMetric = true;
				}
			}
			connect = true;		
			SharedPreferences pref = context.getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE);
			// With no token stored under this key, neither service is started, even after the
			// network returns.
			String token = pref.getString("token_belrerix", null);
			if(LibApplication.getQueueServiceName() != null && !runningQueue && token != null) {
				Intent serviceIntent = new Intent(context, LibApplication.getQueueService()); 
				context.startService(serviceIntent);							
			}
            if(LibApplication.getMetricSerivceName() != null && !runningMetric && token != null) {
                Intent serviceIntent = new Intent(context, LibApplication.getMetricSerivce());
                context.startService(serviceIntent);
            }
		}
	}
	
	

}
