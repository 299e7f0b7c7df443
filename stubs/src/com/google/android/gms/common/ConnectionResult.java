/*
 * Plain stand-in for the services' ConnectionResult: the result code the project compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
