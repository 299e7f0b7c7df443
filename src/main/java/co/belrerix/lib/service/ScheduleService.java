/*
 * Pushes queued note and favourite changes for one schedule entry of one event to the server, then
 * copies the server's answer into the local event data table. Each method targets the schedule
 * queue.getIdModule() under the event queue.getRoot(), at either its notes or its favorites
 * subpath. POST and PUT send queue.getCall() as a UTF-8 body, while DELETE sends none. The reply
 * is parsed as a JSON object, and the note text or favourite flag is stored locally under the
 * reply's id and _rev before the status code is returned. A JSONException returns 400, and any
 * other exception returns 503.
 */
package co.belrerix.lib.service;

import android.content.Context;
import android.util.Log;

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

public class ScheduleService {

    //create annotation schedule
    public int createAnnotationSchedule(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            // Ids are concatenated unescaped. Characters illegal in a URI throw
            // URISyntaxException, which the generic catch turns into 503.
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/schedules/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            // Logs the full request URL at info level before the request is sent.
            Log.i("ANSELMO", request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            // Parsed whatever the status code, so the local note is overwritten whenever the reply
            // is a JSON object, even on an error status.
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            // A _deleted reply stores an empty string as the note rather than note_text.
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            // The row to update is chosen by the reply's id, so the local state follows the
            // server's answer rather than the queued payload.
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            // Falls through to return 400 after printing the trace.
            e.printStackTrace();
        } catch (Exception e) {
            // Covers network failures, stream errors and URI or encoding errors, and returns
            // without logging.
            return 503;
        }
        return 400;
    }

    //update annotation schedule
    public int updateAnnotationSchedule(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPut request = new HttpPut();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/schedules/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            // Sends the queued payload with PUT to the same notes path that the create method uses
            // with POST.
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            Log.i("ANSELMO", request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            // Stores the server's revision alongside the note, so later writes to this row use the
            // newest _rev.
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        return 400;
    }

    //delete annotation schedule
    public int deleteAnnotationSchedule(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpDelete request = new HttpDelete();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/schedules/" + queue.getIdModule() + "/notes/" );
            request.setURI(uri);
            // Only the method and the missing body distinguish this from create and update. The
            // reply must still be a JSON object with id and _rev.
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            String note = "";
            // For a deletion reply flagged _deleted, the local note becomes an empty string.
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                note = Const.getString(jsonObject, "note_text");
            }
            eventUGCDataTable.updateNote(note, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            // A body that is not a JSON object, for example an empty body, leads here and then to
            // 400.
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        return 400;
    }

    //create favourite schedule
    public int createFavouriteSchedule(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/schedules/" + queue.getIdModule() + "/favorites/" );
            request.setURI(uri);
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            Log.i("ANSELMO", request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            // The flag is stored as an integer. For example, {"favorite":false} gives 0,
            // {"favorite":true} gives 1, and any reply with _deleted true gives 0.
            int favourite = 0;
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                if (Const.getBoolean(jsonObject, "favorite")) {
                    favourite = 1;
                } else {
                    favourite = 0;
                }
            }
            // Written even for a deleted favourite, so the local row is reset to 0.
            eventUGCDataTable.updateFavourite(favourite, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Network errors and any other non-JSON failure map to 503, so the caller can tell
            // them apart from a bad reply (400).
            return 503;
        }
        return 400;
    }

    //update favourite schedule
    public int updateFavouriteSchedule(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpPut request = new HttpPut();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            URI uri = new URI("https://api.cardsync.example/api/1/event/" + queue.getRoot() + "/schedules/" + queue.getIdModule() + "/favorites/" );
            request.setURI(uri);
            // Replaces the favourite state with the queued payload through PUT at the same
            // favorites path used by the create method.
            request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            Log.i("ANSELMO", request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
            JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            int favourite = 0;
            // Only an explicit favorite of true yields 1. A reply flagged _deleted yields 0
            // regardless of its favorite value.
            if (!Const.getDeleted(jsonObject, "_deleted")) {
                if (Const.getBoolean(jsonObject, "favorite")) {
                    favourite = 1;
                } else {
                    favourite = 0;
                }
            }
            // Keyed by the reply's id and _rev, matching how the note methods update their rows.
            eventUGCDataTable.updateFavourite(favourite, Const.getString(jsonObject, "id"), Const.getString(jsonObject, "_rev"));
            return responseCode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return 503;
        }
        // Reached only after a JSONException, which means the server's reply could not be read as
        // the expected JSON object.
        return 400;
    }
}
