/*
 * Runs the settings screen. It lists the user's email addresses and lets each one be deleted or
 * re-sent through the local request queue. It also exports business cards to CSV files and shares
 * them, opens a mail to support, and logs the user out. When the connectivity flag is set, logout
 * shows a loader and loads the logout page in the WebView; the WebView client catches the redirect
 * back to the app's redirect URI, deletes the device in the background and then calls goToSplash,
 * while offline logout calls goToSplash at once. Emails are fetched by loadData, whose
 * onPostExecute calls initEmail to build the rows from EmailTable.
 */
package co.belrerix.lib.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.LibApplication;
import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.background.ConnectivityChangeReceiver;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mappingWidgets and for the mNav drawer that onBackPressed checks.
 */
public class Settings extends BaseActivity {

    /**
     * The app's redirect URI is appended as the next parameter so the server ends logout on a URL
     * that shouldOverrideUrlLoading below recognizes.
     */
    private static final String LOGOUT_PATH = "https://auth.cardapp.example/auth/logout/";

    /**
     * Loads the logout page; the client set in onCreate stops it at the final redirect and
     * finishes logout locally.
     */
    WebView webView;

    LinearLayout emailContent;

    /**
     * Created in the logout click handler and dismissed in the redirect task's onPostExecute, so
     * that path expects a logout click to have come first. loadData and generateCSV each declare
     * their own loader field that hides this one inside them.
     */
    Dialog loader;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        mappingWidgets(R.string.settings_title, "#FF666666", "#FFFFFF", null);

        emailContent = (LinearLayout) findViewById(R.id.settings_email_content);

        // An empty auth value means no signed-in user, so nothing is fetched; the same test near
        // the end of onCreate hides the signed-in section.
        if(!ServiceUtils.getAuth(this).equalsIgnoreCase("")) {
            new loadData().execute();
        }

        RelativeLayout logout = (RelativeLayout) findViewById(R.id.settings_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clearNotification();
                ClientMetricTable clientMetricTable = new ClientMetricTable();
                // Records the logout as a client metric before any network or local cleanup runs.
                clientMetricTable.insertClientMetric(Settings.this, "Settings", "logout", "", "1", null);

                // ConnectivityChangeReceiver.connect is a static flag read at click time; when it
                // is false the server logout is skipped and only local state is cleared in
                // goToSplash.
                if (ConnectivityChangeReceiver.connect) {

                    loader = new Dialog(Settings.this, R.style.dialogTheme);
                    loader.setContentView(R.layout.dialog_loader);
                    loader.setCancelable(false);
                    CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
                    text.setText(R.string.dialog_loader_logout);
                    loader.show();

                    // webView is assigned further down in onCreate, but a click can only arrive
                    // after onCreate returns, so the field is set by then.
                    webView.loadUrl(LOGOUT_PATH + "?next=" + LibApplication.getRedirectUri());
                } else {
                    goToSplash();
                }
            }
        });

        webView = (WebView) findViewById(R.id.settings_webview);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled for the logout page; saved
        // form data is switched off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL that starts with the redirect URI marks the end of the server logout.
                // Returning true keeps the WebView from loading it, and the device is unregistered
                // off the UI thread before local cleanup.
                if (url.startsWith(LibApplication.getRedirectUri())) {

                    AsyncTask<Void, Void, Void> deleteDeviceFromEndpoint = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs on the UI thread once deleteDevice has returned, so local state
                            // is cleared only after the device removal has finished.
                            loader.dismiss();
                            goToSplash();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            UserService userService = new UserService();
                            userService.deleteDevice(Settings.this);

                            return null;
                        }
                    };

                    deleteDeviceFromEndpoint.execute();

                    return true;
                } else {
                    // Any other URL keeps the WebView's default handling, so pages in the logout
                    // flow load normally.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        CustomTextView exportCsv = (CustomTextView) findViewById(R.id.settings_export_csv);
        exportCsv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClientMetricTable clientMetricTable = new ClientMetricTable();
                clientMetricTable.insertClientMetric(Settings.this, "Settings", "esportazione in csv", "", "1", null);
                // Metric first, then the export runs on a background thread with its own loader.
                new generateCSV().execute();
            }
        });

        CustomTextView version = (CustomTextView) findViewById(R.id.settings_version);

        try {
            // Fills the settings_version format with the app name and the installed versionName;
            // if the package lookup fails, the error is only printed and the text stays as the
            // layout set it.
            version.setText(String.format(getString(R.string.settings_version), LibApplication.getAppName(), getPackageManager().getPackageInfo(getPackageName(),0).versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CustomTextView settingsHelp = (CustomTextView) findViewById(R.id.settings_help);
        settingsHelp.setText(getString(R.string.settings_help) + " ");
        // The support address is appended in gray after the help text; the trailing space added
        // above keeps the two apart.
        Spanned html = Html.fromHtml(" <font color='#666666'> " + getString(R.string.email_support) + "</font>");
        settingsHelp.append(html);
        settingsHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_support)});
                // The chooser lets the user pick a mail app, with the support address already in
                // the recipient field.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
            }
        });

        LinearLayout settingsLogged = (LinearLayout) findViewById(R.id.settings_logged);

        // Same empty-auth test as above: the signed-in section is shown only when an auth value is
        // stored.
        if(ServiceUtils.getAuth(this).equalsIgnoreCase("")) {
            settingsLogged.setVisibility(View.GONE);
        } else {
            settingsLogged.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Clears the stored session token and stops the queue service. It then checks for a public
     * token in BELRERIX_CO_PUBLIC. Without one it does a full sign-out: the push registration id
     * and LinkedIn tokens are cleared, the update and metric services are stopped, and the splash
     * screen opens with the LOGOUT extra. With one, stored notifications are deleted and the home
     * screen opens. Both branches finish this activity.
     */
    public void goToSplash() {

        SharedPreferences pref = getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Putting null through an Editor removes the key, so later reads of token_belrerix get
        // their default value.
        edit.putString("token_belrerix", null);
        edit.apply();
        edit.commit();

        Intent serviceIntent = new Intent(getApplicationContext(), LibApplication.getQueueService());
        stopService(serviceIntent);

        SharedPreferences credentialsPref = getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
        String token =  credentialsPref.getString("token_belrerix_public", null);

        // Decides between full sign-out and a return to home, depending on whether a public token
        // is stored.
        if(token == null) {
            SharedPreferences gcmSharedPref = getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor gcmEdit = gcmSharedPref.edit();
            gcmEdit.putString("registration_id", null);
            gcmEdit.apply();
            gcmEdit.commit();

            // LinkedIn shared preferences
            SharedPreferences pref2 = getSharedPreferences("LIKEDIN_OAUTH", Context.MODE_PRIVATE);
            SharedPreferences.Editor edid2 = pref2.edit();
            edid2.putString("token", null);
            edid2.putString("tokenSecret", null);
            edid2.commit();

            Intent serviceScreenIntent = new Intent(getApplicationContext(), LibApplication.getUpdateService());
            stopService(serviceScreenIntent);

            Intent serviceMetricIntent = new Intent(getApplicationContext(), LibApplication.getMetricSerivce());
            stopService(serviceMetricIntent);

            Intent intent = new Intent(this, LibApplication.getSplash());
            intent.putExtra(IntentName.LOGOUT, true);
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
            finish();
        } else {
            NotificationTable notificationTable = new NotificationTable();
            notificationTable.deleteNotification();

            Intent intent = new Intent(this, LibApplication.getHome());
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
            finish();
        }
    }

    /**
     * Inflates one row per stored email and appends it to emailContent. It does not clear
     * emailContent first, so each call adds a further full set of rows. Each row's delete and send
     * listeners capture that row's own email and view.
     */
    public void initEmail() {
        LayoutInflater inflater = getLayoutInflater();

        final EmailTable emailTable = new EmailTable();
        final ArrayList<Email> emails = emailTable.getEmails();

        for(int i = 0; i < emails.size(); i++) {

            final Email email = emails.get(i);
            // Inflated against emailContent without attaching, so the row gets LinearLayout
            // parameters; it is added at the end of the loop with a bottom margin.
            final View row = inflater.inflate(R.layout.settings_email_item, emailContent, false);

            CustomTextView emailText = (CustomTextView) row.findViewById(R.id.settings_email_item_email);
            emailText.setText(email.getEmail());

            LogoTextView iconVerified = (LogoTextView) row.findViewById(R.id.settings_email_item_icon);
            RelativeLayout notVerified = (RelativeLayout) row.findViewById(R.id.settings_email_item_not_verified_content);
            LogoTextView delete = (LogoTextView) row.findViewById(R.id.settings_email_item_delete);
            LogoTextView send = (LogoTextView) row.findViewById(R.id.settings_email_item_send);

            // A confirmed address gets the complete icon in the verified color, and its
            // not-verified block is hidden. An unconfirmed row keeps the layout's defaults.
            if(email.isConfirmed()) {
                iconVerified.setText(R.string.icon_complete);
                iconVerified.setTextColor(getResources().getColor(R.color.settings_verified));
                notVerified.setVisibility(View.GONE);
            }

            // The primary address cannot be deleted. INVISIBLE hides the icon but keeps its space
            // in the row.
            if(email.isPrimary()) {
                delete.setVisibility(View.INVISIBLE);
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    final Dialog dialog = new Dialog(Settings.this, R.style.dialogTheme);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.dialog_bcard_email_delete);

                    CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_email_delete_btn_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion is queued for the server by email id with email priority.
                            // The address is then removed from EmailTable and from the screen at
                            // once, without waiting for the queue to run.
                            Queue queue = new Queue();
                            queue.setIdModule(email.getIdEmail());
                            queue.setMethodName(QueueSupport.DELETE_EMAIL);
                            queue.setPriority(QueueSupport.PRIORITY_EMAIL);
                            QueueTable queueTable = new QueueTable();
                            queueTable.addQueue(queue);

                            emailTable.removeEmail(email);
                            emailContent.removeView(row);
                            dialog.dismiss();
                        }
                    });


                    CustomTextView undo = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_email_delete_btn_undo);
                    undo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { dialog.dismiss();}
                    });
                    dialog.show();
                }
            });

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QueueTable queueTable = new QueueTable();

                    // Queues an UPDATE_EMAIL request whose call body is a JSON object with the
                    // email's id and primary flag. A JSONException is only printed, and the
                    // confirmation dialog below still opens.
                    try {
                        new Queue();
                        Queue queue = new Queue();
                        queue.setIdModule(email.getIdEmail());
                        queue.setMethodName(QueueSupport.UPDATE_EMAIL);
                        queue.setPriority(QueueSupport.PRIORITY_BCARD);
                        queue.setCall(new JSONObject().put("id", email.getIdEmail()).put("primary", email.isPrimary()).toString());
                        queueTable.addQueue(queue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Tells the user the email was sent; this happens as soon as the request is
                    // queued, not after the server replies.
                    final Dialog alert = new Dialog(Settings.this, R.style.dialogTheme);
                    alert.setContentView(R.layout.dialog_alert_generic);

                    LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
                    CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
                    CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

                    title.setText(R.string.dialog_info);
                    logo.setText(R.string.icon_info);
                    text.setText(R.string.dialog_sent_email);

                    CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alert.dismiss();
                        }
                    });

                    alert.show();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Adds a bottom margin of R.dimen.margin so the rows don't touch.
            layoutParams.setMargins(0,0,0, getResources().getDimensionPixelSize(R.dimen.margin));
            emailContent.addView(row, layoutParams);
        }
    }

    /**
     * When a drawer is open, closes whichever side is showing. If mNav is not closed but neither
     * side is shown, the press does nothing. With the drawers closed it finishes this screen and
     * opens home.
     */
    @Override
    public void onBackPressed() {
        if (!mNav.isClosed()) {
            if (mNav.getLeftBehindView().isShown()) {
                mNav.toggleLeftDrawer();
            } else if (mNav.getRightBehindView().isShown()) {
                mNav.toggleRightDrawer();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
            startActivity(new Intent(this, LibApplication.getHome()));
        }
    }

    /**
     * Shows a non-cancelable loader and calls UserService.getEmails off the UI thread. It then
     * dismisses the loader and builds the rows; the returned string is always null and is ignored.
     */
    private class loadData extends AsyncTask<String, Void, String> {

        Dialog loader;

        @Override
        protected String doInBackground(String... params) {
            UserService userService = new UserService();
            userService.getEmails(Settings.this);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loader.dismiss();
            // initEmail reads EmailTable, so the list shows whatever that table holds once
            // getEmails has returned.
            initEmail();
        }

        @Override
        protected void onPreExecute() {
            loader = new Dialog(Settings.this, R.style.dialogTheme);
            loader.setContentView(R.layout.dialog_loader);
            loader.setCancelable(false);
            CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
            text.setText(R.string.dialog_loader_emails);
            loader.show();
        }
    }

    /**
     * Cancels the notification posted with id 1; it is called at the start of logout.
     */
    public void clearNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    /**
     * Turns a value into one quoted CSV field. Null becomes an empty field, embedded double quotes
     * are doubled, and newlines and carriage returns become backslash escapes so each card stays
     * on one line. For example, She said "hi" becomes "She said ""hi""", and null becomes "".
     */
    public String checkField(String s) {
        if(s == null) {
            s = "";
        }

        char QUOTATION = '"';
        char APOSTROPHE = '\'';
        s = s.replace(String.valueOf(APOSTROPHE), String.valueOf(APOSTROPHE));
        s = s.replace(String.valueOf(QUOTATION), "\"\"");
        s = s.replace("\n", "\\n");
        s = s.replace("\r", "\\r");
        s = s.replace("\t", "\t");
        // Quotes are added last, so the outer pair is not doubled by the quote replacement above.
        s = String.valueOf(QUOTATION)+s+String.valueOf(QUOTATION);

        return s;
    }

    /**
     * Writes received cards to bCard_IN.csv and sent cards to bCard_OUT.csv under
     * Const.FOLDER_PATH. A file is created only when its cursor is open and has rows; otherwise
     * its field stays null. Both fields are cleared when the export fails. The returned string is
     * shown only when sharing does not happen.
     */
    private class generateCSV extends AsyncTask<String, Void, String> {

        /**
         * Read by onPostExecute on the UI thread; each stays null unless its cursor had rows and
         * its file was written.
         */
        File fileIn;
        File fileOut;
        Dialog loader;

        @Override
        protected String doInBackground(String... params) {

            FileWriter fw = null;
            Cursor bCardReceived = null;
            Cursor bCardSent = null;
            try {
                BusinessCardTable businessCardTable = new BusinessCardTable();

                bCardReceived = businessCardTable.getReceivedBCardsCSV();

                // The file is made only when the query returned an open cursor with at least one
                // row; otherwise fileIn stays null.
                if (bCardReceived != null && !bCardReceived.isClosed() && bCardReceived.getCount() > 0) {
                    fileIn = new File(Const.FOLDER_PATH, "bCard_IN.csv");
                    // If the file already exists, createNewFile leaves it, and the FileWriter then
                    // truncates it, so each export overwrites the last one.
                    fileIn.createNewFile();
                    fw = new FileWriter(fileIn);

                    // 19 header columns, in the same order as the 19 fields appended for each row
                    // below; adding or moving a column means changing both.
                    fw.append("\"label\",\"name\",\"surname\",\"job\",\"company\",\"email\",\"mobile\",\"website\",\"office\",\"fax\",\"address\",\"zipcode\",\"city\",\"province\",\"country\",\"twitter\",\"facebook\",\"linkedin\",\"note\"");
                    fw.append("\n");

                    if (bCardReceived.moveToFirst()) {
                        do {
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.BCARD_NAME))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.NAME))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.SURNAME))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.JOB))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.COMPANY))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.EMAIL))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.MOBILE))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.WEB_SITE))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.OFFICE))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.FAX))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.ADDRESS))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.ZIP_CODE))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.CITY))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.PROVINCE_STATE))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.COUNTRY))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.TWITTER))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.FACEBOOK))) + ",");
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.LINKED_IN))) + ",");
                            // The last field has no trailing comma; the newline ends the record.
                            fw.append(checkField(bCardReceived.getString(bCardReceived.getColumnIndex(BusinessCardSupport.NOTE))));
                            fw.append("\n");
                        } while (bCardReceived.moveToNext());
                    }

                    // Closed here and again in finally; closing a cursor or writer a second time
                    // has no further effect.
                    bCardReceived.close();
                    fw.close();
                }

                // The same fw variable is reused, so finally only has to close the writer from the
                // last file opened.
                bCardSent = businessCardTable.getSentBCardsCSV();

                if (bCardSent != null && !bCardSent.isClosed() && bCardSent.getCount() > 0) {
                    fileOut = new File(Const.FOLDER_PATH, "bCard_OUT.csv");
                    fileOut.createNewFile();
                    fw = new FileWriter(fileOut);

                    // Four columns, matching the four fields appended per row below.
                    fw.append("\"bCard name\",\"datetime\",\"sent to\",\"message\"");
                    fw.append("\n");

                    if (bCardSent.moveToFirst()) {
                        do {
                            fw.append(checkField(bCardSent.getString(bCardSent.getColumnIndex(BusinessCardSupport.BCARD_NAME))) + ",");
                            fw.append(checkField(bCardSent.getString(bCardSent.getColumnIndex(BusinessCardHandleSupport.DATE))) + ",");
                            // Read by the literal column name personEmail, which the sent-cards
                            // query must return.
                            fw.append(checkField(bCardSent.getString(bCardSent.getColumnIndex("personEmail"))) + ",");
                            fw.append(checkField(bCardSent.getString(bCardSent.getColumnIndex(BusinessCardHandleSupport.MESSAGE))));
                            fw.append("\n");
                        } while (bCardSent.moveToNext());
                    }

                    bCardSent.close();
                    fw.close();
                }

            } catch (Exception e) {
                fileIn = null;
                fileOut = null;
                return getString(R.string.dialog_error_csv);
            } finally {
                if (bCardReceived != null) {
                    bCardReceived.close();
                }
                if (bCardSent != null) {
                    bCardSent.close();
                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Also reached after a successful export. The text is used only when a file is
            // missing, for example when there are no received cards and fileIn stays null.
            return getString(R.string.dialog_error_csv_no_bcard);
        }

        @Override
        protected void onPostExecute(String result) {
            loader.dismiss();

            // Both files are required. If only sent cards exist, fileOut is set but fileIn is
            // null, so the warning appears and nothing is shared.
            if(fileIn != null && fileOut != null) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("application/octet-stream");
                // An empty recipient list leaves the To field for the user to fill in.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.csv_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.csv_email_text));

                ArrayList<Uri> uris = new ArrayList<Uri>();
                // Uri.fromFile produces file scheme URIs that point at the files under
                // Const.FOLDER_PATH.
                uris.add(Uri.fromFile(fileIn));
                uris.add(Uri.fromFile(fileOut));
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
            } else {
                final Dialog alert = new Dialog(Settings.this, R.style.dialogTheme);
                alert.setContentView(R.layout.dialog_alert_generic);

                LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
                CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
                CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

                title.setText(R.string.dialog_warning);
                logo.setText(R.string.icon_warning);
                // result is either the export error text or the no-cards text returned by
                // doInBackground.
                text.setText(result);

                CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable so the user cannot leave the loader up while files are being written;
            // onPostExecute dismisses it.
            loader = new Dialog(Settings.this, R.style.dialogTheme);
            loader.setContentView(R.layout.dialog_loader);
            loader.setCancelable(false);
            CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
            text.setText(R.string.dialog_loader_bcard);
            loader.show();
        }
    }
}
