/*
 * Networking helpers. Builds Apache HTTP clients using HTTP/1.1, UTF-8 and a 30-second connect
 * timeout, which a system property can reroute to another server. Builds Bearer Authorization
 * values from tokens kept in SharedPreferences, shows a connection-warning dialog, and turns
 * response streams into readers or strings, unzipping them when Content-Encoding is gzip. Callers
 * such as SendMetrics take a fresh client from getHttpClient for each request and pair it with one
 * of the auth helpers.
 */
package co.belrerix.lib.service.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import co.belrerix.lib.R;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Methods useful to connect to the server
 */
public class ServiceUtils {

    /**
     * These base addresses carry no trailing slash. Callers append a path that starts with a
     * slash, for example BASE_METRIC_URL plus /mouth/2.0/.
     */
    public final static String BASE_URL = "https://api.service.example";
    public final static String BASE_METRIC_URL = "https://mouth.service.example";
    public final static String BASE_AUTH_URL = "https://auth.service.example";

    /**
     * Returns the HTTP client
     *
     * @return a HTTP client
     */
    public static HttpClient getHttpClient() {

        DefaultHttpClient client;

        try {
            // Default factory: system trust store and hostname verification
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // 30000 ms bounds only the connect phase; this code sets no read timeout.
            HttpConnectionParams.setConnectionTimeout(params, 30000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe manager lets one client serve requests from several threads at once.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {

            // If building the configured client throws, a plain DefaultHttpClient with library
            // defaults is returned instead. That client has no 30-second timeout.
            client = new DefaultHttpClient();
        }

        // Both branches pass through toServer, so the override applies to either client.
        return toServer(client);

    }

    /**
     * When the system property belrerix.server holds an address such as http://127.0.0.1:8089,
     * every request of the client goes there, keeping its path, query and Host header.
     */
    public static DefaultHttpClient toServer(DefaultHttpClient client) {
        final String server = System.getProperty("belrerix.server");
        if (server != null) {
            client.setRoutePlanner(new HttpRoutePlanner() {
                public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
                    // HttpClient determines the route before it runs request interceptors. The
                    // original target is therefore saved here for the interceptor below to read
                    // back.
                    context.setAttribute("belrerix.host", target);
                    // The route points only at the override host, so the target's host, scheme and
                    // port are all replaced by it.
                    return new HttpRoute(HttpHost.create(server));
                }
            });
            // Added at index 0 so it runs before the other interceptors. It puts the saved target
            // back into the Host header: a request for the api host travels over the override
            // connection but still names that host. toHostString leaves out the port when none was
            // set.
            client.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(HttpRequest request, HttpContext context) {
                    request.setHeader(HTTP.TARGET_HOST, ((HttpHost) context.getAttribute("belrerix.host")).toHostString());
                }
            }, 0);
        }
        return client;
    }

    public static String getAcceptLanguage() {

        // English in any region gives en;q=1. Another default locale, such as es_ES, gives
        // es_ES;q=1, en;q=0.9, since Locale.toString keeps the region with an underscore.
        return ((Locale.getDefault()).getLanguage().equalsIgnoreCase("en")) ?
                "en;q=1" :
                Locale.getDefault() + ";q=1, en;q=0.9";
    }

    /**
     * Returns Bearer plus the user token, or an empty string when no token is stored.
     */
    public static String getAuth(Context context) {
        String sAuth = "";

        SharedPreferences pref = context.getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE);
        if (pref != null && pref.getString("token_belrerix", null) != null) {
            sAuth = "Bearer " + pref.getString("token_belrerix", null);
        }

        return sAuth;
    }

    /**
     * Like getAuth, but falls back to the public token kept in a second preferences file. The user
     * token wins when both exist, and the result is empty only when both are absent.
     */
    public static String getAuthPublicMethod(Context context) {
        String sAuth = "";

        SharedPreferences pref = context.getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE);
        if (pref != null && pref.getString("token_belrerix", null) != null) {
            sAuth = "Bearer " + pref.getString("token_belrerix", null);
        } else {
            SharedPreferences prefPublic = context.getSharedPreferences("BELRERIX_CO_PUBLIC", Context.MODE_PRIVATE);
            if(prefPublic != null && prefPublic.getString("token_belrerix_public", null) != null) {
                sAuth = "Bearer " + prefPublic.getString("token_belrerix_public", null);
            }
        }

        return sAuth;
    }

    public static void diloagAlertConnection(final Activity activity) {
        // The dialog is built inside runOnUiThread, so this method may be called from any thread.
        // Each call builds and shows a new dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog alert = new Dialog(activity, R.style.dialogTheme);
                alert.setContentView(R.layout.dialog_alert_generic);

                LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
                CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
                CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

                title.setText(R.string.dialog_warning);
                logo.setText(R.string.icon_warning);

                text.setText(R.string.dialog_alert_connection);

                CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
                // The OK button only dismisses the dialog; nothing is reported back to the caller.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * Convert inputStream to BufferReader verifying if contentEncoding == gzip or not.
     *
     * @param inputStream     original stream of content
     * @param contentEncoding gzip or other contents
     * @return inputStream to BufferReader object
     * @throws IOException
     */
    public static BufferedReader convertStream(InputStream inputStream, Header contentEncoding)
            throws IOException {

        InputStream is;

        // A gzip header, matched ignoring case, wraps the stream in GZIPInputStream. A missing
        // header or any other value leaves the bytes as they are.
        if (null != contentEncoding
                && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

            is = new GZIPInputStream(inputStream);

        } else {

            is = inputStream;
        }
        // The caller owns the returned reader and must close it. Bytes are decoded with the
        // platform default charset.
        return new BufferedReader(new InputStreamReader(is));
    }

    /**
     * Convert an inputStream to a String verifying if contentEncoding == gzip or not.
     *
     * @param inputStream     original stream of content
     * @param contentEncoding gzip or other contents
     * @return inputStream to String
     * @throws IOException
     */
    public static String convertStreamToString(InputStream inputStream,
                                               Header contentEncoding)
            throws IOException {

        InputStream is;

        if (null != contentEncoding
                && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

            is = new GZIPInputStream(inputStream);

        } else {

            is = inputStream;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending and this appends a newline, so CRLF becomes LF
                // and non-empty output always ends in a newline. For example, a, CRLF, b becomes a
                // newline b newline. An empty stream gives an empty string.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // The stream is closed whether reading succeeds or throws. A failure to close is only
            // printed, so it cannot replace the read result or the read error.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
