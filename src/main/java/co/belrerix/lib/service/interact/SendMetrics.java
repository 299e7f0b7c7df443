/*
 * Posts one metrics payload, as raw UTF-8 bytes, to the metrics endpoint and reports whether the
 * server answered 204. Each call builds a fresh client from ServiceUtils and shuts its connection
 * manager down when finished.
 */
package co.belrerix.lib.service.interact;

import a_vcard.android.util.Log;

import android.content.Context;

import co.belrerix.lib.service.utils.ServiceUtils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class SendMetrics {

    public SendMetrics() {
    }

    public boolean sendMetric(Context context, String body) {
        boolean isSend;
        HttpClient client = ServiceUtils.getHttpClient();
        HttpPost post = new HttpPost();
        post.addHeader("Accept", "application/json");
        post.addHeader("X-Requested-With", "XMLHttpRequest");
        // Uses the user token, falling back to the public token. When neither is stored, the
        // header value is an empty string.
        post.setHeader("Authorization", ServiceUtils.getAuthPublicMethod(context));
        post.addHeader("User-Agent", "(Linux; Android)");

        try {
            post.setURI(new URI(ServiceUtils.BASE_METRIC_URL+"/mouth/2.0/"));
            Log.i("METRICS_TAG", post.getURI().toString());
            post.setEntity(new ByteArrayEntity(body.getBytes("UTF8")));

            HttpResponse response = client.execute(post);
            Log.i("METRICS_TAG", "METRICS --> " + response.getStatusLine().getStatusCode());
            // Only 204 counts as sent. A 200 or 201 still returns false.
            if(response.getStatusLine().getStatusCode() == 204) {
                isSend = true;
            } else {
                isSend = false;
            }

        } catch (Exception e) {
            // Any failure, such as a bad URI or a network error, is printed and reported as false
            // rather than thrown.
            e.printStackTrace();
            isSend = false;
        } finally {
            // Runs on success and failure alike, so the client cannot be reused after this call.
            client.getConnectionManager().shutdown();
        }

        return isSend;
    }
}
