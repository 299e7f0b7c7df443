/*
 * Pushes queued note and favourite changes for one partner of one event to the server, then
 * mirrors the server's answer into the local event data table. Each method builds an authenticated
 * request whose path is taken from queue.getRoot() as the event and queue.getIdModule() as the
 * partner. POST and PUT send queue.getCall() as the body, while DELETE sends none. Every method
 * parses the reply as a JSON object and writes the resulting note or favourite flag locally, keyed
 * by the reply's id and _rev. The result is the server status code after the local write, 400
 * after a JSONException, or 503 for any other exception.
 */
package co.belrerix.lib.service;

import android.content.Context;

import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerService {

    //create annotation partner
    public int createAnnotationPartner(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            // Ids are concatenated unescaped. An id containing a space throws URISyntaxException,
            // which lands in the generic catch and returns 503, not 400.
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/partners/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            // The queued call string is encoded as UTF-8 bytes and sent unchanged as the request
            // body.
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            // The reply is parsed whatever the status code, so an error reply that is a JSON
            // object still reaches updateNote. A body that is not a JSON object throws
            // JSONException and ends in 400.
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            // A reply marked _deleted stores an empty note instead of note_text.
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            // The local row is matched by the id from the server's reply, not by the queue's ids,
            // and it takes the reply's revision.
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            // Execution falls through to return 400 after this.
            e.printStackTrace();
        } catch (Exception e) {
            // Covers network and stream failures as well as URI and encoding errors. Nothing is
            // logged on this path.
            return 503;
        }
        return 400;
    }

    //update annotation partner
    public int updateAnnotationPartner(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPut request = new HttpPut();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/partners/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            // Same path and body as the POST above; only the HTTP method differs, so the server
            // decides between creating and replacing.
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        return 400;
    }

    //delete annotation partner
    public int deleteAnnotationPartner(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpDelete request = new HttpDelete();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/partners/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            // No body is sent, but the reply must still be a JSON object carrying id and _rev, or
            // the method returns 400. A reply with _deleted true clears the local note.
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        return 400;
    }

    //create favourite partner
    public int createFavouritePartner(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/partners/" + queue.getIdModule() + "/favorites/" );
            request.setURI(uri);
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            // The favourite flag is stored as 1 or 0. For example, {"favorite":true} gives 1,
            // while {"_deleted":true,"favorite":true} gives 0 because the deleted check wins.
            int favourite = 0;
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                if (Const.getBoolean(jsonObject, "favorite")) {
                    favourite = 1;
                } else {
                    favourite = 0;
                }
            }
            // Written even when the server reports the favourite as deleted, so the local row is
            // reset to 0 rather than left unchanged.
            eventUGCDataTable.updateFavourite(favourite, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any non-JSON failure, including an unreachable server, reports 503, so the caller
            // can tell it apart from a malformed reply.
            return 503;
        }
        return 400;
    }

    //update favourite partner
    public int updateFavouritePartner(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPut request = new HttpPut();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/partners/" + queue.getIdModule() + "/favorites/" );
            request.setURI(uri);
            // The queued payload replaces the favourite state through PUT at the same favorites
            // path used for creation.
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            int favourite = 0;
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                if (Const.getBoolean(jsonObject, "favorite")) {
                    favourite = 1;
                } else {
                    favourite = 0;
                }
            }
            // The row is keyed by the reply's id and _rev, so the local revision follows the
            // server after each update.
            eventUGCDataTable.updateFavourite(favourite, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        // Reached only after a JSONException, which covers a reply that is not a JSON object or
        // lacks a value the Const helpers require.
        return 400;
    }
}
