/*
 * Gathers app-wide key strings, storage paths and stateless static helpers: the fragment sequences
 * for the business-card create and send flows, null-tolerant readers for org.json values, display
 * and device queries, and country lists built from the JDK's ISO codes. No method keeps state
 * between calls, and each list or map is built fresh. getLanguage is the one switch between
 * Italian and English output, and DateUtils picks its formats from it. Screen helpers need an
 * Activity, while getFolderPath reads the application context from LibApplication.
 */
package co.belrerix.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Patterns;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.businesscard.BCardCreateCompanyLogoFragment;
import co.belrerix.lib.businesscard.BCardCreateCustomizeFragment;
import co.belrerix.lib.businesscard.BCardCreateReferencesContactsFragment;
import co.belrerix.lib.businesscard.BCardCreateSaveFragment;
import co.belrerix.lib.businesscard.BCardCreateUserImageFragment;
import co.belrerix.lib.businesscard.BCardGenericFragment;
import co.belrerix.lib.businesscard.BCardSendChooseBCardFragment;
import co.belrerix.lib.businesscard.BCardSendRecipientFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Const {


    public static final String TOKEN_BELRERIX = "token_belrerix";

    public static final String TOKEN_BELRERIX_PUBLIC = "token_belrerix_public";

    /**
     * Regex source text of the platform email pattern, compiled again by validateEmail on every
     * call.
     */
    public static final String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.toString();

    public static final String GCM_PREF = "gcmPref";

    public static final String LANGUAGE = "language";

    public static final String GENERIC_COMMUNICATION = "generic_communication";

    public static final String EVENT_COMMUNICATION = "event_communication";

    public static final String BCARD_RECEIVED = "bcard_received";

    public static final String BCARD_UPDATED = "bcard_updated";

    public static final String INTRO_LOGIN = "introLogin";

    public static final String PHONE_METRIC_PREF = "phoneMetricPref";

    public static final int FIRST_PAGE = 0;

    public static final float BIG_SCALE = 1.0f;

    public static final float DIFF_SCALE = .5f;

    public static final float SMALL_SCALE = 0.5f;

    /**
     * Built once at class load from the external storage root; FOLDER_PATH_CACHE is a CACHE
     * subfolder beneath the same folder.
     */
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "Interactico";
    public static final String FOLDER_PATH_CACHE = Environment.getExternalStorageDirectory() + File.separator + "Interactico" + File.separator + "CACHE";


    public static final String FOLDER_PATH_NAME = "MBE";

    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final int NOTIFICATION_ID = 1;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * LINKEDIN
     */
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_PREF = "LIKEDIN_OAUTH";
    public static final String OAUTH_PREF_BELRERIX = "BELRERIX_CO";
    public static final String OAUTH_PREF_BELRERIX_PUBLIC = "BELRERIX_CO_PUBLIC";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    public static final String LINKEDIN_APP_KEY = "YOUR_LINKEDIN_APP_KEY";
    public static final String LINKEDIN_APP_SECRET = "YOUR_LINKEDIN_APP_SECRET";

    public static final String PREF_LANGUAGE = "LANGUAGE";

    public static final String PREF_TOKEN = "token";
    public static final String PREF_TOKENSECRET = "tokenSecret";
    public static final String PREF_REQTOKENSECRET = "requestTokenSecret";

    public static final String PREF_VIEWED = "viewed";

    public static final long UPDATE_TIME_BCARD = 1800000;


    /**
     * Whole-string match: matches() fails if anything comes before or after the address.
     */
    public static boolean validateEmail(final String hex) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(hex);
        return matcher.matches();
    }


    /**
     * Works without an Activity because it goes through the application context; getDir creates
     * the directory if it does not exist yet.
     */
    public static String getFolderPath() {
        ContextWrapper cw = new ContextWrapper(LibApplication.getContext());
        // private app directory named after FOLDER_PATH_NAME
        File directory = cw.getDir(FOLDER_PATH_NAME, Context.MODE_PRIVATE);
        return directory.getAbsolutePath();
    }

    /**
     * Accepts any string that has no whitespace and checks nothing else, so an empty string passes
     * and "a b" fails because find() hits the space.
     */
    public static boolean validateUrl(final String hex) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("\\s");
        matcher = pattern.matcher(hex);
        return !matcher.find();
    }

    /**
     * Step order of the full create flow: contacts, user image, company logo, customize, save.
     * Each call creates new fragment instances.
     */
    public static ArrayList<BCardGenericFragment> getCreateBcardFragments() {
        ArrayList<BCardGenericFragment> sections = new ArrayList<>();
        sections.add(new BCardCreateReferencesContactsFragment());
        sections.add(new BCardCreateUserImageFragment());
        sections.add(new BCardCreateCompanyLogoFragment());
        sections.add(new BCardCreateCustomizeFragment());
        sections.add(new BCardCreateSaveFragment());
        return sections;
    }

    /**
     * Shorter create flow with only the contacts and customize steps of the full list, in the same
     * relative order.
     */
    public static ArrayList<BCardGenericFragment> getCreateBcardFromPhotoFragments() {
        ArrayList<BCardGenericFragment> sections = new ArrayList<>();
        sections.add(new BCardCreateReferencesContactsFragment());
        sections.add(new BCardCreateCustomizeFragment());
        return sections;
    }

    public static ArrayList<BCardGenericFragment> getSendBcardFragments() {
        ArrayList<BCardGenericFragment> sections = new ArrayList<>();
        sections.add(new BCardSendRecipientFragment());
        return sections;
    }

    /**
     * The forward flow puts the card-choice step before the same recipient step that
     * getSendBcardFragments uses alone.
     */
    public static ArrayList<BCardGenericFragment> getSendForwardBcardFragments() {
        ArrayList<BCardGenericFragment> sections = new ArrayList<>();
        sections.add(new BCardSendChooseBCardFragment());
        sections.add(new BCardSendRecipientFragment());
        return sections;
    }


    /**
     * Reads the default display's metrics in pixels through the Activity's window manager;
     * getDeviceWidth does the same for the width.
     */
    public static int getDeviceHeight(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getDeviceWidth(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * Only a device language of "it", in any case, yields "it-IT"; every other language falls back
     * to "en-US". DateUtils compares against "it-IT" to choose its Italian formats.
     */
    public static String getLanguage() {
        String l;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
            l = "it-IT";
        } else {
            l = "en-US";
        }
        return l;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either gives null instead of
     * an exception; other values go through getString.
     */
    public static String getString(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : obj.getString(key);
    }

    /**
     * Adds a leading "#" to a stored colour code, so "FF0000" becomes "#FF0000"; a missing or null
     * key gives null.
     */
    public static String getStringColor(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : "#" + obj.getString(key);
    }

    /**
     * Missing, null or unreadable values, such as a non-boolean string, all become false because
     * any exception is caught.
     */
    public static boolean getDeleted(JSONObject obj, String key) {
        try {
            return obj.isNull(key) ? false : obj.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rules as getDeleted: false for a missing or null key and for any value getBoolean
     * cannot read.
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        try {
            return obj.isNull(key) ? false : obj.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Missing or null keys give 0, but a present value that is not numeric still throws
     * JSONException.
     */
    public static double getDouble(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? 0 : obj.getDouble(key);
    }

    /**
     * exp is the largest power of unit that fits: for 1536 bytes with si false, unit is 1024, exp
     * is 1, the prefix is "Ki" and 1536/1024 prints "1.5 KiB"; with si true the same input prints
     * "1.5 kB". Values below unit print as plain bytes, and String.format uses the default locale,
     * so the decimal separator may be a comma.
     */
    @SuppressLint("DefaultLocale")
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Activity activity, int dip) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float scale = dm.density;
        return (int) ((dip * scale) + 0.5f);
    }

    /**
     * serviceName must be the fully qualified class name, because it is compared with the
     * component's getClassName(); Integer.MAX_VALUE asks for as many running services as the
     * system will report.
     */
    public static boolean isServiceRunning(Context c, String serviceName) {
        ActivityManager activityManager = (ActivityManager) c. getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Masks out the size bits of screenLayout; large and xlarge both sit at or above
     * SCREENLAYOUT_SIZE_LARGE and count as tablets, while small and normal do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Presence check only: getApplicationInfo throws NameNotFoundException when the maps package
     * is missing, and that becomes false.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keys are ISO country codes and values their names in the default locale; copying into a
     * TreeMap orders entries by code, so the blank entry comes first.
     */
    public static Map<String, String> getCountries(){
        Map<String, String> list = new HashMap<String, String>();
        list.put("","");
        String[] locales = Locale.getISOCountries();
        for (String countryCode : locales) {
            Locale obj = new Locale("", countryCode);
            list.put(obj.getCountry(), obj.getDisplayCountry(Locale.getDefault()));
        }
        list = new TreeMap<String, String>(list);
        return list;
    }

    /**
     * Same data as getCountries but as CountryObject items; the blank pair is added before
     * sorting, so where it ends up depends on the OrderName comparator.
     */
    public static ArrayList<CountryObject> getCountriesObject(){
        ArrayList<CountryObject> list = new ArrayList<CountryObject>();
        list.add(new CountryObject("", ""));
        String[] locales = Locale.getISOCountries();
        for (String countryCode : locales) {
            Locale obj = new Locale("", countryCode);
            list.add(new CountryObject(obj.getCountry(),  obj.getDisplayCountry(Locale.getDefault())));
        }
        Collections.sort(list, new OrderName());
        return list;
    }
}
