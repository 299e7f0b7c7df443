/*
 * Shows one intro page inflated from a given layout resource and, when the page's continue button
 * is tapped, checks network access before login. With no mobile or Wi-Fi connection it shows a
 * warning dialog. Otherwise it records a one-time device metric row, flagged in private
 * preferences, and starts an AsyncTask that fetches a public access token. The task shows a
 * blocking loader and stores the token. On success it may start MetricService and then moves to
 * SingleEventHome; on failure it clears the stored token and shows an error dialog. The layout id
 * survives recreation through the saved-instance bundle.
 */
package co.belrerix.motorbikeexpo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.background.ConnectivityChangeReceiver;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.service.background.MetricService;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginIntroContentFragment extends Fragment {
	
	/**
	 * The layout to inflate. It is set by newInstance and carried across recreation only by
	 * onSaveInstanceState writing it under LAYOUT and onCreate reading it back.
	 */
	private int layoutResource;
	
	private static final String LAYOUT = "layoutResource";
	
	/**
	 * The id lives only in the field, not in fragment arguments, so a fragment rebuilt by the
	 * system gets it back solely from the saved bundle.
	 */
	public static LoginIntroContentFragment newInstance(int layoutResource) {
		LoginIntroContentFragment content = new LoginIntroContentFragment();
		
		content.layoutResource = layoutResource;
		
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the bundle is null, so the value set by newInstance is kept.
		if(savedInstanceState != null) {
			layoutResource = savedInstanceState.getInt(LAYOUT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(layoutResource, container, false);
		
		// findViewById returns null when the inflated layout lacks that view, so pages without a
		// logo or a continue button skip these steps.
		ImageView introLogo = (ImageView) layout.findViewById(R.id.login_intro_content_01_image);
		if(introLogo != null)
			introLogo.setImageResource(R.drawable.intro_01_logo);
		
		final RelativeLayout goOn = (RelativeLayout) layout.findViewById(R.id.login_intro_btn);
		
		if(goOn != null) {
			goOn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks act only while the button is visible.
					if(goOn.getVisibility() == View.VISIBLE) {
						
						ConnectivityManager cm = (ConnectivityManager) getActivity()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
						
						boolean is3G = false;
						
				        // Either a mobile or a Wi-Fi network that is connected or connecting is
				        // enough to continue; both must be absent to show the warning.
				        NetworkInfo ni3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				        if (ni3G != null && ni3G.isConnectedOrConnecting()) {
				        	is3G = true;
				        } 
				        boolean isWifi = false;
				        NetworkInfo niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				        if (niWifi != null && niWifi.isConnectedOrConnecting()) {
				        	isWifi = true;
				        }
						
						// With no connection, only the warning dialog appears and no token request
						// is started.
						if(!is3G && !isWifi) {
				        	final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
							alert.setContentView(R.layout.dialog_alert_generic);
							
							LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
							CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
							CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);
							
							title.setText(R.string.dialog_warning);
							logo.setText(R.string.icon_warning);
							text.setText(R.string.dialog_login_no_connection);
							
							CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
							
							btnOk.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
							
							alert.show();
				        } else {
				        	Log.i("INTRO_METRIC", "RECORDED ? " + isPhoneMetricRecorded(getActivity()));
				        	// The metric is gathered at most once per install: once
				        	// phoneMetricRecorded is true, later clicks skip straight to the token
				        	// fetch.
				        	if(!isPhoneMetricRecorded(getActivity())) {		
				        		Log.i("INTRO_METRIC", "RECORD");
								try {
	        						ClientMetricTable metricTable = new ClientMetricTable();
	        						
	        						DisplayMetrics dm = new DisplayMetrics();
	    				    	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    				    	    
	    				    	    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    				    		ConnectivityManager man = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    				    		
	    				    		  ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    				    		   ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    				    		   activityManager.getMemoryInfo(mi);
	    				    		   
	        						// Builds the segmentation as a JSON string. The memory field
	        						// is available memory divided by 1048576 with integer
	        						// division, so 1610612736 bytes gives 1536.
	        						String segmentations = 	(new JSONObject())
	        								.put("operating_system", "android")
	        								.put("version", Build.VERSION.RELEASE)
	        								.put("manufacturer", Build.MANUFACTURER)
	        								.put("model", Build.MODEL)
	        								.put("chassis_type", Const.isTablet(getActivity()) ? "tablet" : "phone")
	        								.put("resolution_x", Const.getDeviceWidth(getActivity()))
	        								.put("resolution_y", Const.getDeviceHeight(getActivity()))
	        								.put("dpi_x", dm.xdpi)
	        								.put("dpi_y", dm.ydpi)
	        								.put("supports_3g", man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable() : false)
	        								.put("supports_wifi", man.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? man.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable() : false)
	        								.put("carrier_os", manager.getNetworkOperatorName())
	        								.put("memory", mi.availMem / 1048576L)
	        								.put("language", Const.getLanguage())
	        								.toString();
	    				    		
	        						metricTable.insertClientMetric(
	        								getActivity(),   
	        								"generale",   
	        								"info smartphone",   
	        								LibApplication.getAppName(),   
	        								"1",   
	        								segmentations
	        						);
	        						
	        						// The flag is set only after the insert returns. A
	        						// JSONException while building the JSON skips both the insert
	        						// and the flag, so the next click tries again.
	        						recordPhoneMetric(getActivity());
	        					} catch (JSONException e) {
	        						e.printStackTrace();
	        					}
							}
							
							// A new token task starts on every click that finds a connection,
							// whether or not a metric was recorded this time.
							new loadPubliAccessToken().execute();					        	
				        }
					}
				}
			});
		}
		
		return layout;
	}
	
	private SharedPreferences getPhoneMetricPreferences(Context context) {
		return getActivity().getSharedPreferences("phoneMetricPref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Both the check and the record use the private "phoneMetricPref" file and the
	 * phoneMetricRecorded key, which defaults to false.
	 */
	private boolean isPhoneMetricRecorded(Context context) {
		SharedPreferences pref = getPhoneMetricPreferences(context);
		return pref.getBoolean("phoneMetricRecorded", false);
	}
	
	private void recordPhoneMetric(Context context) {
		SharedPreferences pref = getPhoneMetricPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("phoneMetricRecorded", true);
		edit.apply();
		edit.commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate so the same layout is inflated after the fragment is recreated.
		outState.putInt(LAYOUT, layoutResource);
	}
	
	/**
	 * Fetches the public access token off the main thread behind a loader. On success it stores
	 * the token under BELRERIX_CO_PUBLIC / token_belrerix_public.
	 */
	private class loadPubliAccessToken extends AsyncTask<String, Void, String> {
    	
    	/**
    	 * Created and shown in onPreExecute on the main thread, and dismissed in onPostExecute.
    	 */
    	Dialog loader;
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. The token is saved to preferences here, before returning,
			// so it is stored even if the fragment has gone by the time the result arrives.
			UserService userService = new UserService();
			
			String accessToekn = userService.getPublicAccessToken(
					LibApplication.getClientId(), 
					LibApplication.getClientSecret(), 
					LibApplication.getUsername(), 
					LibApplication.getPassword()
				);
			if(accessToekn != null) {
				SharedPreferences pref = LibApplication.getContext().getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = pref.edit();
		        edit.putString("token_belrerix_public", accessToekn);
				edit.apply();
			} else {
				accessToekn = null;
			}
			
			return accessToekn;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// If the fragment is no longer attached, this returns before touching any UI,
			// including the loader.
			if(getActivity() == null) {
				return;
			}
			loader.dismiss();
			if(result != null) {
				
				// MetricService is started only when it is not already running and
				// ConnectivityChangeReceiver.connect is true; either way, navigation continues.
				if(!Const.isServiceRunning(getActivity(), LibApplication.getMetricSerivceName())) {
					if(ConnectivityChangeReceiver.connect) {
						Intent serviceIntent = new Intent(getActivity(), MetricService.class);
						getActivity().startService(serviceIntent);
					}
				}
				
				
				
				// Finishing the host activity right after starting SingleEventHome keeps the back
				// button from returning to the intro.
				startActivity(new Intent(getActivity(), SingleEventHome.class));
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
				
			} else {
				// Android treats putString with null as removing the key, so a failed fetch clears
				// any token stored earlier.
				SharedPreferences pref = getActivity().getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = pref.edit();
		        edit.putString("token_belrerix_public", null);
				edit.apply();
				
				final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
				alert.setContentView(R.layout.dialog_alert_generic);
				
				LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
				CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
				CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);
				
				title.setText(R.string.dialog_warning);
				logo.setText(R.string.icon_warning);
				text.setText(R.string.dialog_error_login);
				
				CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
				
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				
				alert.show();
			}			
		}
		
		@Override
		protected void onPreExecute() {
			// The loader cannot be cancelled, so it stays on screen until onPostExecute dismisses
			// it.
			loader = new Dialog(getActivity(), R.style.dialogTheme);
			loader.setContentView(R.layout.dialog_loader);
			loader.setCancelable(false);
			
			CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
			text.setText(R.string.loading);
			
			loader.show();
		}
    }
}
