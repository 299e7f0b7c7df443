/*
 * Plain stand-in for android-vcard's Log helper: hands each message on to android.util.Log.
 */
package a_vcard.android.util;

public class Log {

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}
}
