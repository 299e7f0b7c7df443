/*
 * Part of the replacement server (see ReplacementServer): the time of each change and the date text
 * of the app. Every change gets a whole second later than the one before, so that a last_update
 * cursor, which the app keeps to the second, never hides a change made in the same second. Dates
 * are written as the app's pattern "yyyy-MM-dd'T'HH:mm:ssZZZZZ" writes and reads them on this host
 * (+0000); last_update is read with or without the colon in the offset, as Z, or with a space where
 * the "+" was.
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Clock {

	private long last;

	/** The time of a new change. */
	synchronized Date next() {
		last = Math.max(System.currentTimeMillis() / 1000, last + 1);
		return new Date(last * 1000);
	}

	static String format(Date date) {
		return pattern().format(date);
	}

	/** A last_update value; none means from the start. */
	static Date parse(String text) throws ParseException {
		if (text == null || text.trim().length() == 0)
			return new Date(0);
		String value = text.trim().replace(' ', '+').replaceFirst("\\.\\d+", "");
		if (value.endsWith("Z"))
			value = value.substring(0, value.length() - 1) + "+0000";
		value = value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		return pattern().parse(value);
	}

	private static SimpleDateFormat pattern() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}
}
