/*
 * Runs a sign-in flow that uses an authorization code inside a WebView, then syncs the signed-in
 * user's data before moving to the next screen. onCreate records device info once, starts a
 * download thread, sets up the WebView, clears cookies, builds an authorization URI with a fresh
 * random state, and uses checkService to probe that URI before loading it. When the WebView
 * reaches the app's redirect URI with a matching state and a code, GetUserInfo exchanges the code
 * for a token, compares the returned user with the one stored locally, and then either syncs data
 * or offers to switch user. Navigation ends once the default card images are downloaded, and the
 * bcardIntent and bcardCreateIntent flags choose the target screen.
 */
package co.belrerix.lib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.belrerix.lib.businesscard.BCardCreateMainInfo;
import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.database.table.UserTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.User;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.BCardReceivedService;
import co.belrerix.lib.service.BCardSentService;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.background.ConnectivityChangeReceiver;
import co.belrerix.lib.service.utils.DownloadTask;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadThreadListener so that the download thread can report progress to
 * handleDownloadThreadUpdate.
 */
public class Login extends BaseActivity implements DownloadThreadListener {


    /**
     * Started in onCreate. downloadMyBCardImage enqueues the default card images here, and the
     * thread's queued and completed totals decide when the activity moves on.
     */
    private DownloadThread downloadThread;
    /**
     * Created on the main thread in onCreate, so that handleDownloadThreadUpdate can post UI work
     * from the download thread back to it.
     */
    private Handler handler;

    private static final String TAG = "LOGIN";

    /**
     * Set from the launch extras. Together with bcardCreateIntent it chooses the screen opened
     * after login, which data deleteAllUserData removes, and whether back opens the home screen.
     */
    boolean bcardIntent = false;
    boolean bcardCreateIntent = false;

    WebView webView;

    /**
     * Loading dialog shown from onCreate until a page finishes or the service check fails.
     * GetUserInfo and GetUserData each declare their own loader field, which hides this one inside
     * them.
     */
    Dialog loader;

    private static final String AUTHORIZE_PATH = "https://auth.service.example/auth/authorize";
    private static final String LOGOUT_PATH = "https://api.service.example/auth/logout/";

    private static final String REDIRECT_URI_LOGOUT = "interactico:logout";
    private static final String STATE = "a1b2c3";

    /**
     * Random value sent as the state parameter of the authorization request. A redirect is
     * accepted only when its state equals this value, so it must be set before the WebView loads
     * the URI.
     */
    private String authorizationState;

    /**
     * Key of the boolean in the phone-metric preferences that marks the device info as already
     * stored.
     */
    public static final String PROPERTY_PHONE_METRIC_RECORDED = "phoneMetricRecorded";


    /**
     * Order matters here: the WebView client and loader must exist before checkService runs,
     * because onPageFinished dismisses loader and checkService's onPostExecute either dismisses it
     * or loads the URI into webView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_web);

        // Both flags default to false when the extra is absent.
        bcardCreateIntent = getIntent().getBooleanExtra(IntentName.BCARD_CREATE_INTENT, false);
        bcardIntent = getIntent().getBooleanExtra(IntentName.BCARD_INTENT, false);


        Log.i(TAG, "RECORDED ? " + isPhoneMetricRecorded(getApplicationContext()));

        // Device info is collected only while the flag is unset. The flag is written only after
        // the insert, so a JSONException leaves it unset and the next onCreate tries again.
        if (!isPhoneMetricRecorded(getApplicationContext())) {
            Log.i(TAG, "RECORD");

            try {
                ClientMetricTable metricTable = new ClientMetricTable();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                ConnectivityManager man = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                // Each network support field falls back to false when that network type has no
                // info object. Memory is availMem in bytes divided by 1048576, which gives
                // megabytes: 2147483648 bytes becomes 2048.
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
                        .put("supports_3g", man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable() : false)
                        .put("supports_wifi", man.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? man.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable() : false)
                        .put("carrier_os", manager.getNetworkOperatorName())
                        .put("memory", mi.availMem / 1048576L)
                        .put("language", Const.getLanguage())
                        .toString();

                metricTable.insertClientMetric(this, "generale", "info smartphone", LibApplication.getAppName(), "1", segmentations);
                recordPhoneMetric(getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Downloads enqueued later run on this thread and report back through
        // handleDownloadThreadUpdate.
        downloadThread = new DownloadThread(Login.this);
        downloadThread.start();

        handler = new Handler();

        webView = (WebView) findViewById(R.id.login_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();

        // JavaScript and DOM storage are on for the sign-in page, and form data is not saved.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(false);


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // Besides logging the URL without its query, this repeats each started URL as a
                // POST through a client from ServiceUtils.toServer and logs only the status line.
                // Any exception is ignored, so page loading goes on.
                super.onPageStarted(view, url, favicon);
                // the query may carry the authorization code, so it is not logged
                String loggedUrl = url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
                Log.v("url loaded ", " " + loggedUrl);
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    httpParameters
                            .setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    HttpClient httpClient = ServiceUtils.toServer(new DefaultHttpClient(httpParameters));
                    HttpPost httppost = new HttpPost(url);
                    HttpResponse response = httpClient.execute(httppost);
                    Log.w("Response ", "Status line : " + response.getStatusLine().toString());
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The logout redirect returns to the splash screen with the LOGOUT extra and
                // closes this activity.
                if (url.startsWith(REDIRECT_URI_LOGOUT)) {
                    Intent intent = new Intent(Login.this, LibApplication.getSplash());
                    intent.putExtra(IntentName.LOGOUT, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);
                    finish();

                } else if (url.startsWith(LibApplication.getRedirectUri())) {
                    // The app's redirect URI is never loaded in the WebView and is consumed here.
                    // GetUserInfo starts only if the state equals authorizationState and a code
                    // parameter is present, for example "...?code=12&state=S" with S matching. Any
                    // other redirect is dropped without notice.
                    if (authorizationState != null && authorizationState.equals(extractState(url)) && extractCode(url) != null) {
                        new GetUserInfo(url).execute();
                    }
                    // Returning true stops the WebView from loading the redirect.
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
                // Reached only after the logout branch.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the onCreate loader after every finished page. Exceptions are printed
                // and ignored.
                try {
                    if (loader.isShowing()) {
                        loader.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Removing all cookies before the authorization page loads drops any earlier web session,
        // so the user has to sign in again.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Building the URI also sets authorizationState, so this must run before any redirect can
        // be checked.
        String authorizationUri = mReturnAuthorizationRequestUri();

        loader = new Dialog(Login.this, R.style.dialogTheme);
        loader.setContentView(R.layout.dialog_loader);
        // The loader cannot be cancelled by the user. It is dismissed by onPageFinished or by
        // checkService when the probe fails.
        loader.setCancelable(false);
        CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
        text.setText(R.string.loading);
        loader.show();

        // Probes the authorization URI on a background thread before showing it in the WebView.
        checkService check = new checkService(authorizationUri);

        check.execute();


    }

    /**
     * Returns the first line of /proc/meminfo as read, which on Linux is normally the MemTotal
     * entry, or null if reading fails.
     */
    public static String getTotalRAM() {

        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return load;

    }


    /**
     * Returns the raw value of the code query parameter of the redirect, or null.
     */
    private String extractCode(String url) {
        return extractParameter(url, "code");
    }

    private String extractState(String url) {
        return extractParameter(url, "state");
    }

    /**
     * Splits everything after the first '?' on '&' and '#' and returns the value of the first pair
     * whose key is name, without URL decoding. It returns null if there is no query or no match.
     * For "x:cb?state=ab&code=12#f", name "code" gives "12". Because the prefix includes '=',
     * "codex=1" does not match, and "code=" gives an empty string.
     */
    private static String extractParameter(String url, String name) {
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String param : url.substring(query + 1).split("[&#]")) {
            if (param.startsWith(name + "=")) {
                return param.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Draws 16 bytes from SecureRandom and writes each as two lowercase hex digits, giving a
     * 32-character string. A new value is made for each authorization request.
     */
    private static String mNewState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes "0a",
            // always two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }


    /**
     * With client id C and state S, the result is AUTHORIZE_PATH followed by
     * "?response_type=code&client_id=C&state=S". Neither value is URL encoded.
     */
    private String mReturnAuthorizationRequestUri() {
        String uri = AUTHORIZE_PATH;

        String paramsForSignature = "";
        paramsForSignature += "&client_id=" + LibApplication.getClientId();


        uri += "?response_type=code";
        uri += paramsForSignature;
        // Overwrites any earlier state, so only a redirect answering the latest request is
        // accepted.
        authorizationState = mNewState();
        uri += "&state=" + authorizationState;


        return uri;
    }


    @Override
    public void onBackPressed() {
        // When launched for a business-card flow, back also opens the home screen. In every case
        // the activity finishes.
        super.onBackPressed();

        if (bcardIntent || bcardCreateIntent) {
            startActivity(new Intent(this, LibApplication.getHome()));
        }

        finish();
    }

    public void deleteAllUserData() {
        // The business-card flows remove only the user data in the database. Otherwise each entry
        // directly inside Const.FOLDER_PATH is deleted and the whole database is deleted. The
        // results of the file deletes are not checked.
        if (bcardCreateIntent || bcardIntent) {
            SQLdataHelper.getInstance().deleteUserData();
        } else {
            //DELETE ALL DATA
            File dir = new File(Const.FOLDER_PATH);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            SQLdataHelper.getInstance().deletedDatabase();
        }
    }

    /**
     * Called on background threads from GetUserInfo and GetUserData. Own cards are fetched since
     * the BCARD_MY update date. The other lists are fetched only when a public token exists in the
     * "BELRERIX_CO_PUBLIC" preferences.
     */
    public void downloadMyBusinessCards(){
        //DOWNLOAD DATA
        BCardMyService bCardMyService = new BCardMyService();
        UpdateDateTable updateDateTable = new UpdateDateTable();


        bCardMyService.getMyBCards(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_MY));

        SharedPreferences prefs = getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
        String tokenPublic = prefs.getString("token_belrerix_public", null);

        if(tokenPublic != null){
            // Taken before the fetches, so the local, local note, received and received note sync
            // dates all record the same moment. Sent cards get no sync date here.
            Date sync = new Date();

            BCardLocalService bCardLocalService = new BCardLocalService();

            bCardLocalService.getLocalBCards(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL));
            updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_SYNC, sync);

            bCardLocalService.getLocalBCardsNotes(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE));
            updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE_SYNC, sync);

            BCardReceivedService bCardReceivedService = new BCardReceivedService();

            bCardReceivedService.getReceivedBCards(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED));
            updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_SYNC, sync);

            bCardReceivedService.getReceivedBCardsNotes(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_NOTE));
            updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_NOTE_SYNC, sync);

            BCardSentService bCardSentService = new BCardSentService();

            bCardSentService.getSentBCards(this, updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_SENT));
        }
    }

    /**
     * Enqueues one DownloadTask per default image from MediaTable. With an empty list it navigates
     * at once. Otherwise handleDownloadThreadUpdate navigates once completed equals queued.
     */
    public void downloadMyBCardImage(){
        //DOWNLOAD THREAD PER I DEFAULT DELLE BUSINESS CARD
        MediaTable mediaTable = new MediaTable();
        ArrayList<Media> medias = mediaTable.getBCardMyDefaultMediaUrls();

        for(int i = 0 ; i < medias.size() ; i++){
            downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));
        }



        if (medias.size() == 0) {
            // The target order is BCardHome, then BCardCreateMainInfo with FROM_SIDE 1, then the
            // app home. The same choice appears in handleDownloadThreadUpdate and GetUserData.
            overridePendingTransition(R.anim.left_out, R.anim.left_in);

            if (bcardIntent) {
                startActivity(new Intent(Login.this, BCardHome.class));
            } else if (bcardCreateIntent) {
                Intent intent = new Intent(Login.this, BCardCreateMainInfo.class);
                intent.putExtra(IntentName.FROM_SIDE, 1);
                startActivity(intent);
            } else {
                startActivity(new Intent(Login.this, LibApplication.getHome()));
            }

            finish();
        }
    }

    @Override
    public void handleDownloadThreadUpdate() {
        // Called from the download thread. Posting to handler reads the counters and starts the
        // activity on the main thread. It navigates when completed equals total, for example after
        // the third of three queued downloads completes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int total = downloadThread.getTotalQueued();
                int completed = downloadThread.getTotalCompleted();
                if (completed == total) {
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);

                    if (bcardIntent) {
                        startActivity(new Intent(Login.this, BCardHome.class));
                    } else if (bcardCreateIntent) {
                        Intent intent = new Intent(Login.this, BCardCreateMainInfo.class);
                        intent.putExtra(IntentName.FROM_SIDE, 1);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Login.this, LibApplication.getHome()));
                    }

                    finish();
                }
            }
        });
    }


    /**
     * Used after the user agrees to switch account. It loads the profile and cards in the
     * background, then navigates directly without downloading card images.
     */
    private class GetUserData extends AsyncTask<String, Void, Boolean> {

        Dialog loader;


        @Override
        protected Boolean doInBackground(String... params) {

            UserService userService = new UserService();
            // The boolean from getUserProfile is ignored here, and doInBackground always returns
            // true.
            userService.getUserProfile(Login.this);
            downloadMyBusinessCards();

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            loader.dismiss();

            overridePendingTransition(R.anim.left_out, R.anim.left_in);

            if (bcardIntent) {
                startActivity(new Intent(Login.this, BCardHome.class));
            } else if (bcardCreateIntent) {
                Intent intent = new Intent(Login.this, BCardCreateMainInfo.class);
                intent.putExtra(IntentName.FROM_SIDE, 1);
                startActivity(intent);
            } else {
                startActivity(new Intent(Login.this, LibApplication.getHome()));
            }

            finish();
        }

        @Override
        protected void onPreExecute() {
            loader = new Dialog(Login.this, R.style.dialogTheme);
            loader.setContentView(R.layout.dialog_loader);
            loader.setCancelable(false);
            CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
            text.setText(R.string.dialog_loader_login);
            loader.show();
        }


    }

    /**
     * Exchanges the redirect's code for a token, stores it, and decides whether the signed-in user
     * may continue with the local data.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class GetUserInfo extends AsyncTask<String, Void, Boolean> {

        Dialog loader;
        String url;

        public GetUserInfo(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            UserService userService = new UserService();

            // The code is read again from the stored redirect URL and exchanged together with the
            // client id and secret.
            String access_token = userService.getAccessToken(Login.this.extractCode(this.url), LibApplication.getClientId(), LibApplication.getClientSecret());

            UpdateDateTable updateDateTable = new UpdateDateTable();
            // Resets the event module sync date to the Unix epoch, written in ISO 8601.
            updateDateTable.addOrReplaceUpdateDate(LibApplication.getIdEvent(), UpdateDateSupport.EVENT_MODULE_SYNC, DateUtils.FORMAT_ISO_8601.format(new Date(0)));

            SharedPreferences prefs = getSharedPreferences("BELRERIX_CO",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // Stored under token_belrerix in the BELRERIX_CO preferences. The undo button clears
            // the same key.
            edit.putString("token_belrerix", access_token);
            edit.apply();

            User user = userService.getUserId(Login.this);

            boolean userLogin = false;

            // userLogin becomes true only when the server returns a user and either no user is
            // stored locally or the stored id matches, ignoring case. A null user or a different
            // stored user leaves it false, which leads to the change-user dialog.
            if(user != null) {

                UserTable userTable = new UserTable();

                User userDatabase = userTable.getUser();
                if(userDatabase != null) {
                    if (userDatabase.getId().equalsIgnoreCase(user.getId())) {
                        userLogin = true;
                        // deleteDevice runs only when loading the profile returns true.
                        if (userService.getUserProfile(Login.this)) {
                            userService.deleteDevice(Login.this);
                        }

                        downloadMyBusinessCards();
                    }
                } else {
                    userLogin = true;
                    if (userService.getUserProfile(Login.this)) {
                        userService.deleteDevice(Login.this);
                    }

                    downloadMyBusinessCards();
                }
            }

            // The device registration is sent only for an accepted login.
            if (userLogin) {
                sendRegistrationIdToBackend();
            }

            return userLogin;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if( loader != null && loader.isShowing()){
                loader.dismiss();
            }
            if (result) {

                // Services start only when they are not already running and the connectivity flag
                // is set. The update service starts only together with the queue service.
                if (!Const.isServiceRunning(Login.this, LibApplication.getQueueServiceName()) && ConnectivityChangeReceiver.connect) {
                    Intent baseIntentService = new Intent(getApplicationContext(), LibApplication.getQueueService());
                    startService(baseIntentService);

                    Intent baseIntentServiceNew = new Intent(getApplicationContext(), LibApplication.getUpdateService());
                    startService(baseIntentServiceNew);
                }

                if (!Const.isServiceRunning(Login.this, LibApplication.getMetricSerivceName()) && ConnectivityChangeReceiver.connect) {
                    Intent intentService = new Intent(getApplicationContext(), LibApplication.getMetricSerivce());
                    startService(intentService);
                }


                // Navigation continues through downloadMyBCardImage.
                downloadMyBCardImage();

            } else {

                // For another user, or a missing one, the dialog offers either to wipe the stored
                // data and continue or to undo the sign-in.
                final Dialog changeUser = new Dialog(Login.this, R.style.dialogTheme);
                changeUser.setContentView(R.layout.dialog_alert_change_user);
                changeUser.setCancelable(false);

                CustomTextView ok = (CustomTextView) changeUser.findViewById(R.id.dialog_alert_change_user_btn_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // This loader is GetUserInfo's own, already dismissed in onPostExecute if
                        // it was showing.
                        loader.dismiss();
                        deleteAllUserData();

                        changeUser.dismiss();

                        // The new token is already stored, so GetUserData fetches data for the new
                        // user.
                        new GetUserData().execute();
                    }
                });

                CustomTextView undo = (CustomTextView) changeUser.findViewById(R.id.dialog_alert_change_user_btn_undo);
                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Undo clears the token, the registration id and the LIKEDIN_OAUTH token
                        // pair with commit. It then loads the logout page, whose redirect
                        // shouldOverrideUrlLoading turns into a return to the splash screen.
                        SharedPreferences prefs = getSharedPreferences("BELRERIX_CO",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("token_belrerix", null);
                        edit.commit();

                        edit = getSharedPreferences("gcmPref",
                                Context.MODE_PRIVATE).edit();
                        edit.putString("registration_id", null);
                        edit.commit();

                        edit = getSharedPreferences("LIKEDIN_OAUTH",
                                Context.MODE_PRIVATE).edit();
                        edit.putString("token", null);
                        edit.putString("tokenSecret", null);
                        edit.commit();

                        loader.dismiss();

                        changeUser.dismiss();

                        webView.loadUrl("https://api.service.example/auth/logout/?next="+ REDIRECT_URI_LOGOUT);

                    }
                });

                changeUser.show();
            }
        }

        @Override
        protected void onPreExecute() {
            loader = new Dialog(Login.this, R.style.dialogTheme);
            loader.setContentView(R.layout.dialog_loader);
            loader.setCancelable(false);
            CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
            text.setText(R.string.dialog_loader_login_user);
            loader.show();
        }
    }

    private class checkService extends AsyncTask<Void, Void, Integer> {

        String url;

        public checkService(String url) {
            this.url = url;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            int status_code = 0;

            try {

                HttpClient client = ServiceUtils.getHttpClient();

                HttpGet httpget = new HttpGet(this.url);

                HttpResponse response = client.execute(httpget);

                status_code = response.getStatusLine().getStatusCode();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return status_code;
        }

        @Override
        protected void onPostExecute(final Integer result) {

            // Only exactly 200 loads the page. A 503, or a network exception giving 0, shows the
            // alert, whose button returns to the splash screen.
            if (result != HttpURLConnection.HTTP_OK) {
                loader.dismiss();
                final Dialog alert = new Dialog(Login.this, R.style.dialogTheme);
                alert.setContentView(R.layout.dialog_alert_generic);
                alert.setCancelable(false);

                LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
                CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
                CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

                title.setText(R.string.dialog_warning);
                logo.setText(R.string.icon_warning);
                text.setText(R.string.dialog_error_login);

                CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                        Intent nextActivity = new Intent(Login.this, LibApplication.getSplash());
                        startActivity(nextActivity);
                        overridePendingTransition(R.anim.left_out, R.anim.left_in);
                        finish();
                    }
                });

                alert.show();

            } else {
                // Loads the same URI, so the state it carries is the one shouldOverrideUrlLoading
                // checks for.
                webView.loadUrl(this.url);
            }
        }

    }

    /**
     * Runs on GetUserInfo's background thread. An empty string is passed when no valid
     * registration id is stored.
     */
    private void sendRegistrationIdToBackend() {

        UserService userService = new UserService();

        userService.addDevice(this, getRegistrationId(this));

    }

    /**
     * Returns "" when no id is stored or when the stored appVersion differs from the current
     * versionCode. A missing appVersion defaults to Integer.MIN_VALUE, so an id stored without a
     * version counts as stale.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {

        return getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Looking up the app's own package normally succeeds. If it fails, the error is rethrown
        // unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }




    /**
     * The device-info flag lives in its own preference file, separate from the registration data.
     */
    private SharedPreferences getPhoneMetricPreferences(Context context) {
        return getSharedPreferences("phoneMetricPref", Context.MODE_PRIVATE);
    }

    private boolean isPhoneMetricRecorded(Context context) {
        SharedPreferences prefs = getPhoneMetricPreferences(context);
        return prefs.getBoolean(PROPERTY_PHONE_METRIC_RECORDED, false);
    }

    /**
     * Sets the flag so that later onCreate calls skip collecting device info.
     */
    private void recordPhoneMetric(Context context) {
        SharedPreferences prefs = getPhoneMetricPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_PHONE_METRIC_RECORDED, true);
        editor.apply();
        editor.commit();
    }


}
