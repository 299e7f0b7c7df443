/*
 * Launch activity that prepares the local database and library, registers the device for Google
 * Cloud Messaging when Play Services are available, and then decides where to go. With a LOGOUT
 * extra onCreate shows the login intro at once. Otherwise it shows the splash layout and starts a
 * thread running run(), which checks stored credentials, waits about two seconds and posts to
 * handler on the main thread. The handler starts background services and opens the business card
 * screen or the event home, or falls back to the intro when no credentials exist. The intro
 * fetches a public access token with loadPubliAccessToken and moves to the event home on success.
 */
package co.belrerix.motorbikeexpo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.LibApplication;
import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.background.ConnectivityChangeReceiver;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.service.background.MetricService;
import co.belrerix.motorbikeexpo.service.background.QueueService;
import co.belrerix.motorbikeexpo.service.background.UpdateService;
import co.belrerix.motorbikeexpo.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends BaseActivity implements Runnable
{
	private static final String TAG = "MASSIMO";
	/**
	 * GCM client; created in onCreate when the Play Services check passes, or inside the
	 * registration task if still null.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Registration id; empty when none is stored or the app version changed, and an empty id
	 * triggers registerInBackground.
	 */
	String regid; 
	AtomicInteger msgId = new AtomicInteger();
	
	/**
	 * Written by the background thread in run() and read later by handler; true only when neither
	 * the user auth nor the public-method auth is stored.
	 */
	boolean showIntro = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initProject runs first so the database file exists and the library is initialised before
		// the rest of onCreate.
		initProject();	
		
		/**********************
		 * PUSH NOTIFICATION
		 *********************/
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices()) 
		{
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			// Only an empty id starts a new registration; an id stored for the current app version
			// is reused.
			if (regid.isEmpty())
			{
				registerInBackground();
			}

		} 
		else 
		{
			Log.i(TAG, "No valid Google Play Services APK found.");
		}


		// A LOGOUT extra skips the splash wait, the launch metric and the folder setup, and shows
		// the intro directly.
		if(getIntent().getBooleanExtra(IntentName.LOGOUT, false))
		{
			initLoginIntro();
		}
		else
		{
			setContentView(R.layout.splash);



			ClientMetricTable clientMetricTable = new ClientMetricTable();
			// One launch metric is recorded on every start that does not come from a logout.
			clientMetricTable.insertClientMetric(this, "generale", "avvio applicazione", getString(R.string.app_name), "1", null);



			// File.mkdir creates only the last path level and returns false if it already exists;
			// the results are ignored.
			File folder = new File(Const.FOLDER_PATH); 
			folder.mkdir();

			File folderPath = new File(Const.getFolderPath());
			folderPath.mkdir();


			// run() does the credential checks and the wait off the main thread, then hands
			// control back through handler.
			Thread thread = new Thread(this);
			thread.start();
		}	
	}
	
	/**
	 * Makes sure the database exists, then initialises the library; an IOException from the copy
	 * is only printed, so library initialisation still runs.
	 */
	public void initProject()
	{
		try 
		{
			checkExistingDB();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		Utils.initLibrary(this);
	}

	/**
	 * Installs the bundled database on first run, otherwise creates extra tables. The databases
	 * directory may not exist yet on a fresh install, so opening the placeholder inital.db creates
	 * it; that placeholder is deleted after the copy. When BelrerixCo_v2.db is missing it is
	 * copied from assets in 1024-byte chunks. When it is present, SQLdataHelper creates the geo
	 * area and client metric tables.
	 */
	@SuppressLint("SdCardPath")
	public void checkExistingDB() throws IOException
	{
		File directory = getDatabasePath("BelrerixCo_v2.db").getParentFile();

		if(!directory.exists())
		{
			SQLiteDatabase myDB = openOrCreateDatabase("inital.db", SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
			myDB.setVersion(1);
			myDB.setLocale(Locale.getDefault());
			myDB.close();
		}

		File db = new File(directory.getPath()+File.separator+"BelrerixCo_v2.db");

		if(!db.exists())
		{
			Log.i(TAG, "DB not exist");

			// open the bundled db as the input stream
			InputStream myInput = getAssets().open("BelrerixCo_v2.db");

			//Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(directory.getPath()+File.separator+"BelrerixCo_v2.db");

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the copy.
			while ((length = myInput.read(buffer))>0)
			{
				myOutput.write(buffer, 0, length);
			}

			//Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

			deleteDatabase("inital.db");
		}	
		else
		{
			Log.i(TAG, "Create tables");

			SQLdataHelper dbData = SQLdataHelper.getInstance();
			
			dbData.createGeoAreasTables();
			dbData.createClientMetricTable();
			
		}
	}

	/**
	 * Runs on the thread started in onCreate. With a stored auth it fetches the user's emails;
	 * without one, showIntro is set only if the public-method auth is also empty. It then waits up
	 * to 2000 ms on its own monitor, and nothing in this class notifies it, so this acts as the
	 * splash delay. Any exception is printed, and the handler message is still sent.
	 */
	@Override
	public void run() 
	{
		try
		{
			if(!ServiceUtils.getAuth(this).equalsIgnoreCase(""))
			{
				UserService userService = new UserService();
				userService.getEmails(this);
			}
			else
			{
				if(ServiceUtils.getAuthPublicMethod(this).equalsIgnoreCase(""))
				{
					showIntro=true;
				}
			}

			synchronized (this)
			{
				wait(2000);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		handler.sendEmptyMessage(0);
	}

	/**
	 * Created together with the activity on the main thread, so the no-argument Handler uses the
	 * main looper and may touch the UI.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Returns early when the user already left during the wait.
			if(Splash.this.isFinishing())
			{
				return;
			}

			// Unless the activity is finishing, the update service starts on every path, including the intro.
			Intent screenIntent = new Intent(getApplicationContext(),UpdateService.class);
			startService(screenIntent);

			if(showIntro)
			{
				initLoginIntro();
			}
			else
			{
				// QueueService starts only when it is not already running, the connectivity
				// receiver reports a connection and a user auth is stored.
				if(!Const.isServiceRunning(Splash.this, LibApplication.getQueueServiceName()))
				{
					if(ConnectivityChangeReceiver.connect&&!ServiceUtils.getAuth(Splash.this).equalsIgnoreCase(""))
					{	
						Intent serviceIntent = new Intent(getApplicationContext(), QueueService.class);
						startService(serviceIntent);
					}
				}

				// MetricService needs only a connection, not a stored auth.
				if(!Const.isServiceRunning(Splash.this, LibApplication.getMetricSerivceName()))
				{
					if(ConnectivityChangeReceiver.connect)
					{
						Intent serviceIntent = new Intent(getApplicationContext(), MetricService.class);
						startService(serviceIntent);
					}
				}


				Splash.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
				// An ID_BCARD extra opens that business card on tab 1 with update time 0;
				// otherwise the event home opens. FLAG_ACTIVITY_CLEAR_TOP closes activities above
				// an existing instance of the target in the task.
				if(getIntent().getStringExtra(IntentName.ID_BCARD)!=null)
				{
					Intent intent = new Intent(Splash.this, BCardHome.class); 
					intent.putExtra(IntentName.ID_BCARD, Splash.this.getIntent().getStringExtra(IntentName.ID_BCARD)).putExtra(IntentName.ID_TAB, 1).putExtra(IntentName.UPDATE_TIME, (long)0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Splash.this.startActivity(intent);
				}
				else
				{
					Intent i = new Intent(Splash.this,SingleEventHome.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Splash.this.startActivity(i);	
				}

				// The splash is finished so it is removed from the back stack.
				Splash.this.finish();
			}
		}
	};
	
	/**
	 * Shows the intro page, whose go-on button asks again. A mobile or Wi-Fi connection, even one
	 * still connecting, is required. Without one, only an alert is shown and the activity stays open.
	 */
	public void initLoginIntro()
	{
		setContentView(R.layout.login_intro);
		((ViewPager) findViewById(R.id.login_intro_pager)).setAdapter(new PageIndicatorFragmentAdapter(getSupportFragmentManager(), new ArrayList<Integer>(Arrays.asList(R.layout.login_intro_content_01))));

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Each network type is checked on its own; getNetworkInfo can return null for a type the
		// device lacks, hence the null checks.
		NetworkInfo ni = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean activeNetwork = ni != null && ni.isConnectedOrConnecting();

		NetworkInfo niWiFi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean activeWifi = niWiFi != null && niWiFi.isConnectedOrConnecting();
		
		
		
		if(activeNetwork||activeWifi)
		{
			Log.i(TAG,"RECORDED ? "+isPhoneMetricRecorded(Splash.this));
			
			// The device profile metric is sent once; the phoneMetricRecorded flag is set right
			// after a successful insert, so it is not sent again until app data is cleared.
			if(!isPhoneMetricRecorded(Splash.this))
			{
				Log.i(TAG,"RECORD");
				
				try 
				{
					// INFO SMARTPHONE
					ClientMetricTable metricTable = new ClientMetricTable();

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					TelephonyManager manager = (TelephonyManager)getSystemService (Context.TELEPHONY_SERVICE);

					ConnectivityManager man =
							(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(mi);

					// memory is available RAM in MiB: availMem divided by 0x100000 (1048576), so
					// 536870912 bytes gives 512. supports_3g and supports_wifi report whether each
					// network type is available, not whether it is connected.
					String segmentations = new JSONObject()
					.put("operating_system", "android")
					.put("version", Build.VERSION.RELEASE)
					.put("manufacturer", Build.MANUFACTURER)
					.put("model", Build.MODEL)
					.put("chassis_type", Const.isTablet(this) ? "tablet" : "phone")
					.put("resolution_x", Const.getDeviceWidth(this))
					.put("resolution_y", Const.getDeviceHeight(this))
					.put("dpi_x", dm.xdpi)
					.put("dpi_y", dm.ydpi)
					.put("supports_3g", man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null?man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable():false)
					.put("supports_wifi", man.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null?man.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable():false)
					.put("carrier_os", manager.getNetworkOperatorName())
					.put("memory",mi.availMem/0x100000L)
					.put("language", Const.getLanguage())
					.toString();

					metricTable.insertClientMetric(this, "generale", "info smartphone", LibApplication.getAppName(), "1", segmentations);
					recordPhoneMetric(Splash.this);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			// The token fetch runs on every connected call, whether or not the metric was just
			// recorded.
			new loadPubliAccessToken().execute();
		}
		else
		{
			final Dialog alert = new Dialog(this, R.style.dialogTheme);
			alert.setContentView(R.layout.dialog_alert_generic);
			LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
			CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
			CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);
			title.setText(R.string.dialog_warning);
			logo.setText(R.string.icon_warning);
			text.setText(R.string.dialog_login_no_connection);

			CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					alert.dismiss();
				}
			});
			alert.show();
		}	

	}

	
	/**
	 * Fetches the public access token with the library's client credentials on a worker thread,
	 * while a non-cancelable loading dialog stays open from onPreExecute to onPostExecute. A
	 * non-null token is saved under token_belrerix_public in the BELRERIX_CO_PUBLIC preferences.
	 * onPostExecute then starts MetricService if needed and opens the event home. A null token
	 * clears the stored value and shows the login error alert.
	 */
	private class loadPubliAccessToken extends AsyncTask<String, Void, String>
	{
		/**
		 * Created in onPreExecute, which runs before onPostExecute, so it is set when dismissed.
		 */
		Dialog loader;
		@Override
		protected String doInBackground(String... params) 
		{
			UserService userService = new UserService();
			
			String accessToekn = userService.getPublicAccessToken(LibApplication.getClientId(),LibApplication.getClientSecret(),LibApplication.getUsername(),LibApplication.getPassword());
			
			if(accessToekn!=null)
			{
				// apply writes to disk asynchronously, but later reads in this process already see
				// the new value.
				SharedPreferences pref = getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("token_belrerix_public", accessToekn);
				edit.apply();
			}
			else
			{
				accessToekn = null;
			}
			
			return accessToekn;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			loader.dismiss();
			
			// On success the splash is left; on failure the intro stays visible behind the alert,
			// so the user can try again from it.
			if(result!=null)
			{
				if(!Const.isServiceRunning(Splash.this, LibApplication.getMetricSerivceName()))
				{
					if(ConnectivityChangeReceiver.connect)
					{
						Intent serviceIntent = new Intent(Splash.this, MetricService.class);
						Splash.this.startService(serviceIntent);
					}
				}

				Splash.this.startActivity(new Intent(Splash.this,SingleEventHome.class));
				Splash.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);

				Splash.this.finish();
			}
			else
			{
				SharedPreferences pref = getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				// Putting null removes the key, so later reads return their default.
				edit.putString("token_belrerix_public", null);
				edit.apply();

				final Dialog alert = new Dialog(Splash.this, R.style.dialogTheme);
				alert.setContentView(R.layout.dialog_alert_generic);
				LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
				CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
				CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);
				title.setText(R.string.dialog_warning);
				logo.setText(R.string.icon_warning);
				text.setText(R.string.dialog_error_login);

				CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
				btnOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						alert.dismiss();
					}
				});
				alert.show();
			}
		}



		@Override
		protected void onPreExecute() 
		{
			loader = new Dialog(Splash.this, R.style.dialogTheme);
			loader.setContentView(R.layout.dialog_loader);
			loader.setCancelable(false);
			CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
			text.setText(R.string.loading);
			loader.show();
		}

	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
		
	}
	
	
	/******************************************************
	 * PUSH NOTIFICATION
	 ******************************************************/
	
	  /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display the Play Services error dialog when the error is
     * recoverable, otherwise close the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Const.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
		    Log.i(TAG, "Registration not found.");
		    return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
		    Log.i(TAG, "App version changed.");
		    return "";
		}
		return registrationId;
    }

    /**
     * The registration id and its app version are kept in their own gcmPref file.
     */
    private SharedPreferences getGCMPreferences(Context context) {
    	return getSharedPreferences("gcmPref", 
    							Context.MODE_PRIVATE);
    }

    /**
     * Reads the versionCode of the installed package; a NameNotFoundException is rethrown as an
     * unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
		try {
		    PackageInfo packageInfo = context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException("Could not get package name: " + e);
		}
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // Registration blocks on network I/O, so it runs in an AsyncTask; gcm and regid are
        // written from the worker thread. On IOException nothing is stored, so the stored id stays
        // empty and the next launch registers again.
        new AsyncTask<Void, String, String>() {


			@Override
			protected String doInBackground(Void... params) 
			{
				String msg = "";
		            try 
		            {
		                // gcm is normally set in onCreate; this covers the case where it is still
		                // null.
		                if (gcm == null) {
		                    gcm = GoogleCloudMessaging.getInstance(Splash.this);
		                }
		                regid = gcm.register("YOUR_GCM_SENDER_ID");
		                msg = "Device registered";

		                // Persist the regID - no need to register again.
		                storeRegistrationId(Splash.this, regid);
		            } 
		            catch (IOException ex) 
		            {
		                msg = "Error :" + ex.getMessage();
		            }
		            return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
				Log.i(TAG, msg);
			}
    	   
           
        }.execute(null, null, null);
        
        
        
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    // The current versionCode is stored with the id so getRegistrationId can detect an app
	    // update.
	    int appVersion = getAppVersion(context);
	    Log.i(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("registration_id", regId);                                     
	    editor.putInt("appVersion", appVersion);                                                             
	    // commit writes synchronously; this runs on the registration worker thread, not the main
	    // thread.
	    editor.commit();                                
    }
    
    
    /******************************************************
	 * PHONE METRIC
	 ******************************************************/
    
    private SharedPreferences getPhoneMetricPreferences(Context context) {
    	// The one-time device profile flag is kept in its own phoneMetricPref file.
    	return getSharedPreferences("phoneMetricPref", 
    							Context.MODE_PRIVATE);
	}
    
    private boolean isPhoneMetricRecorded(Context context)
    {
    	SharedPreferences pref = getPhoneMetricPreferences(context);
    	// false until recordPhoneMetric has run, so the first connected intro reports the device
    	// profile.
    	return pref.getBoolean("phoneMetricRecorded", false);
    }
    
    private void recordPhoneMetric(Context context)
    {
    	SharedPreferences prefs = getPhoneMetricPreferences(context);
    	SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("phoneMetricRecorded", true);
        edit.apply();
        edit.commit();
    }
}
