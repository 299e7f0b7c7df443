/*
 * Sends an authenticated DELETE for the event whose id is queue.getIdModule() and returns the HTTP
 * status code; the response body is never read.
 */
package co.belrerix.lib.service;

import android.content.Context;

import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.service.utils.ServiceUtils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;

public class EventDeleteService {

    //delete event
    public int deleteEvent(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpDelete request = new HttpDelete();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        // Stays 400 when building the URI or executing the request throws, including network
        // failures. Network errors therefore report 400 here rather than 503.
        int responseCode = 400;
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getIdModule() + "/");
            request.setURI(uri);
            HttpResponse response = httpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCode;
    }
}
