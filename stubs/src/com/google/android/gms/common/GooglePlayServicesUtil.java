/*
 * Plain stand-in for the services' availability check: the stand-ins in stubs/ are always there, so
 * the services are reported available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be fixed by the user here: there is nothing to install or update. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Services unavailable (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
