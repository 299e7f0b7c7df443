/*
 * Date formatting and comparison helpers built on shared SimpleDateFormat constants. The formats
 * capture the default locale when the class loads, so month and weekday names follow that locale.
 * isSameDay compares calendar fields in the default time zone. eventFormatDate shortens a
 * start-end range by dropping year and month parts the two dates share, and the ...ByLanguage
 * methods pick an Italian or English pattern through Const.getLanguage.
 */
package co.belrerix.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Locale.getDefault() is read once here, so a later locale change does not affect these
     * formatters.
     */
    public static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                                                                                 Locale.getDefault());
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm",
                                                                            Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_SQL = new SimpleDateFormat("yyyy-MM-dd",
                                                                                Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_SCHEDULE = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DAY = new SimpleDateFormat("dd", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_MOUNTH = new SimpleDateFormat("MMMM", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_YEAR = new SimpleDateFormat("yyyy", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_FILE = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_EVENT = new SimpleDateFormat("dd MMMM yyyy",Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DAY_MOUNTH_EVENT  = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    /**
     * IT variants put the day first with numeric months; the EN variants put an abbreviated month
     * first, still named in the default locale.
     */
    public static final SimpleDateFormat FORMAT_DATE_SENT_BCARD_IT = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_SENT_BCARD_EN = new SimpleDateFormat("MMM. dd, yyyy - HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_TIME_CREATE_BCARD_IT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_TIME_CREATE_BCARD_EN = new SimpleDateFormat("MMM. dd, yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_TIME_RECEIVED_BCARD_IT = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_TIME_RECEIVED_BCARD_EN = new SimpleDateFormat("MMM. dd, yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_INTERACTION_PHOTO_IT = new SimpleDateFormat("dd MMMM yyyy - HH:mm", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE_INTERACTION_PHOTO_EN = new SimpleDateFormat("MMM. dd, yyyy - HH:mm", Locale.getDefault());
    
     /**
      * Both dates become Calendars in the default time zone before comparing, so two instants
      * hours apart on the same local date match; a null throws IllegalArgumentException.
      */
     public static boolean isSameDay(Date date1, Date date2) {
        if(date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }
    


    /**
     * Compares against the current instant, and a null date throws as in isSameDay.
     */
    public static boolean isToday(final Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        } else {
            // Equal day-of-year in different years or eras does not count as the same day.
            return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }
    }
    
    /**
     * Checks the largest difference first. Different years print both full dates, "dd MMMM yyyy -
     * dd MMMM yyyy"; the same year with different months prints "dd MMMM - dd MMMM yyyy"; the same
     * month with different days prints "dd - dd MMMM yyyy"; the same day prints one full date.
     * Times of day are ignored.
     */
    public static String eventFormatDate(Date start, Date end){
        GregorianCalendar startCal = new GregorianCalendar();
        startCal.setTime(start);
        GregorianCalendar endCal = new GregorianCalendar();
        endCal.setTime(end);
        String value;
        if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            value = FORMAT_DATE_EVENT.format(start) + " - " + FORMAT_DATE_EVENT.format(end);
        }
        else{
            // Reached only when the year matches, so comparing the month alone is enough.
            if (startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH)) {
                value = FORMAT_DAY_MOUNTH_EVENT.format(start) + " - " +FORMAT_DAY_MOUNTH_EVENT.format(end)+ " " +FORMAT_YEAR.format(end);
            }
            else if (startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH)) {
                value = FORMAT_DAY.format(start) + " - " + FORMAT_DATE_EVENT.format(end);
            }
            else{
                value = FORMAT_DATE_EVENT.format(start);
            }
        }

        return value;
    }

    /**
     * The language is checked on each call and any non-Italian device uses the EN pattern, but
     * month names still come from the locale captured at class load.
     */
    public static String formatDateTimeReceivedBCardByLanguage(Date date) {
        String result;
        if (Const.getLanguage().equalsIgnoreCase("it-IT")) {
            result = FORMAT_DATE_TIME_RECEIVED_BCARD_IT.format(date);
        } else {
            result = FORMAT_DATE_TIME_RECEIVED_BCARD_EN.format(date);
        }
        return result;
    }

    /**
     * Same language switch as formatDateTimeReceivedBCardByLanguage, using the card-creation
     * patterns.
     */
    public static String formatDateTimeCreateBCardByLanguage(Date date) {
        String result;
        if (Const.getLanguage().equalsIgnoreCase("it-IT")) {
            result = FORMAT_DATE_TIME_CREATE_BCARD_IT.format(date);
        } else {
            result = FORMAT_DATE_TIME_CREATE_BCARD_EN.format(date);
        }
        return result;
    }

    /**
     * Same switch, using the sent-card patterns, whose date and time are separated by " - ".
     */
    public static String formatDateTimeSentBCardByLanguage(Date date) {
        String result;
        if (Const.getLanguage().equalsIgnoreCase("it-IT")) {
            result = FORMAT_DATE_SENT_BCARD_IT.format(date);
        } else {
            result = FORMAT_DATE_SENT_BCARD_EN.format(date);
        }
        return result;
    }

    /**
     * Same switch, using the interaction-photo patterns; the IT one spells out the full month
     * name.
     */
    public static String formatDateTimeInteractionPhotoByLanguage(Date date) {
            String result;
            if (Const.getLanguage().equalsIgnoreCase("it-IT")) {
                result = FORMAT_DATE_INTERACTION_PHOTO_IT.format(date);
            } else {
                result = FORMAT_DATE_INTERACTION_PHOTO_EN.format(date);
            }
            return result;
        }
}
