/*
 * Downloads the business cards the user has sent since a given timestamp, stores them in local
 * tables and records a new timestamp; it also deletes one sent card on the server. getSentBCards
 * sends an authenticated GET, parses the JSON list with Gson, sorts it by creation time with the
 * inner comparator, then writes each entry inside one database transaction. For each entry it
 * stores the receiver as an email-only person, the card revision with its images, and the
 * sent-card record, in that order. After the loop, the updatedAt of the last entry in creation
 * order is saved under the BCARD_SENT key. deleteSentBCard sends a DELETE and turns the outcome
 * into an integer status.
 */
package co.belrerix.lib.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.service.utils.entities.SentBCardUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;

public class BCardSentService {

    /**
     * Returns nothing and prints every exception, so the caller cannot tell success from failure.
     * A failed request leaves the local tables and the stored update date as they were.
     */
    public void getSentBCards(Activity activity, String lastUpdateData) {

        // Holds the updatedAt of the most recently written entry. It stays null when the list is
        // empty, which skips the update-date write at the end.
        Date date = null;
        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpGet request = new HttpGet();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        HttpResponse response = null;
        try {
            // The timestamp goes into a query string, so it must be percent-encoded. A '+' in a
            // zone offset would otherwise be decoded by the server as a space.
            String encodedDate = URLEncoder.encode(lastUpdateData, "utf-8");
            URI uri = new URI("https://api.cardsync.example/api/1/bcard/sent/?last_update=" + encodedDate);
            request.setURI(uri);
            response = httpClient.execute(request);
            // Both 200 and 206 bodies are processed as a full list. Any other status silently
            // skips all local writes.
            if (response.getStatusLine().getStatusCode()==200 || response.getStatusLine().getStatusCode()==206) {
                // Date fields must match this pattern, with a numeric zone offset such as +0100.
                // Any field in another format makes fromJson throw, and the whole batch is
                // dropped.
                Gson gson = (new GsonBuilder()).setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // SentBCardUtils objects instead of generic maps.
                Type listType = new TypeToken<List<SentBCardUtils>>(){}.getType();
                List<SentBCardUtils> receivedBCardsList =
                        gson.fromJson(ServiceUtils.convertStream(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")), listType);
                // Ascending createdAt order means rows are written oldest first. It also means
                // `date` ends up as the updatedAt of the newest-created card, not necessarily the
                // largest updatedAt.
                Collections.sort(receivedBCardsList, new SentBCardComparator());
                BusinessCardTable businessCardTable = new BusinessCardTable();
                BusinessCardHandleTable businessCardHandleTable = new BusinessCardHandleTable();
                PersonTable personTable = new PersonTable();
                // endTransaction sits in a finally block, so the transaction is closed even when a
                // row write throws. That exception then reaches the outer catch, and no update
                // date is stored.
                SQLdataHelper.beginTransaction();
                try {
                for (int i=0; i<receivedBCardsList.size(); i++) {
                    date = receivedBCardsList.get(i).getUpdatedAt();
                    Person receivedPerson = new Person();
                    receivedPerson.setEmail(receivedBCardsList.get(i).getReceiverEmail());
                    // The same Person instance is passed to the sent-card write below to link the
                    // card to its receiver.
                    personTable.addOnlyEmailPerson(receivedPerson);
                    Media userImage = null;
                    Media imageBCard = null;
                    // Each image becomes a Media whose idModule is the card id and whose path is
                    // left empty. Only the server URL is known at this point.
                    if (receivedBCardsList.get(i).getbCardUtils().getUserImage()!=null){
                        userImage = new Media();
                        userImage.setId(receivedBCardsList.get(i).getbCardUtils().getUserImage().getId());
                        userImage.setFileName(receivedBCardsList.get(i).getbCardUtils().getUserImage().getFileName());
                        userImage.setIdModule(receivedBCardsList.get(i).getbCardUtils().getIdBCard());
                        userImage.setMimeType(receivedBCardsList.get(i).getbCardUtils().getUserImage().getMymeType());
                        userImage.setPath("");
                        userImage.setSize(receivedBCardsList.get(i).getbCardUtils().getUserImage().getSize());
                        userImage.setUrl(receivedBCardsList.get(i).getbCardUtils().getUserImage().getUrl());
                    }
                    if (receivedBCardsList.get(i).getbCardUtils().getImageBCard()!=null){
                        imageBCard = new Media();
                        imageBCard.setId(receivedBCardsList.get(i).getbCardUtils().getImageBCard().getId());
                        imageBCard.setFileName(receivedBCardsList.get(i).getbCardUtils().getImageBCard().getFileName());
                        imageBCard.setIdModule(receivedBCardsList.get(i).getbCardUtils().getIdBCard());
                        imageBCard.setMimeType(receivedBCardsList.get(i).getbCardUtils().getImageBCard().getMymeType());
                        imageBCard.setPath("");
                        imageBCard.setSize(receivedBCardsList.get(i).getbCardUtils().getImageBCard().getSize());
                        imageBCard.setUrl(receivedBCardsList.get(i).getbCardUtils().getImageBCard().getUrl());
                    }
                    // The card revision is written before the sent-card record, and both receive
                    // the same card-image Media.
                    businessCardTable.addMyOldRevisionBusinessCardFromWeb(receivedBCardsList.get(i).getbCardUtils(), userImage, imageBCard);
                    businessCardHandleTable.addSentBusinessCardFromWeb(receivedBCardsList.get(i), receivedPerson, imageBCard);
                }
                } finally {
                    SQLdataHelper.endTransaction();
                }
                // This write runs only when at least one entry was processed.
                if (date!=null) {
                    UpdateDateTable updateDateTable = new UpdateDateTable();
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_SENT, date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card id in the URL comes from queue.getRoot(). Returns the server's status code, 503
     * when the server could not be reached, or 400 when the request could not be built.
     */
    public int deleteSentBCard(Context activity, Queue queue) {

        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpDelete request = new HttpDelete();
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        String auth = ServiceUtils.getAuth(activity);
        request.setHeader("Authorization", auth);
        String acceptLanguage = ServiceUtils.getAcceptLanguage();
        request.setHeader("Accept-Language", acceptLanguage);
        try {
            // The root value is concatenated unescaped. A value with characters illegal in a URI
            // throws URISyntaxException, which returns 400.
            URI uri = new URI("https://api.cardsync.example/api/1/bcard/sent/" + queue.getRoot() + "/");
            request.setURI(uri);
            Log.i("ANSELMO", request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            // The status is captured before the body is read. An IOException while reading the
            // body still returns 503, even though the server answered.
            int responseCode = response.getStatusLine().getStatusCode();
            // consume the response body
            ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding"));
            return responseCode;
        } catch (IOException e) {
            e.printStackTrace();
            return 503;
        } catch (Exception e) {
            e.printStackTrace();
            return 400;
        }
    }

    /**
     * Orders entries ascending by createdAt. If either createdAt is null, the resulting exception
     * is printed and the pair is treated as equal.
     */
    class SentBCardComparator implements Comparator<SentBCardUtils> {
        @Override
        public int compare(SentBCardUtils lhs, SentBCardUtils rhs) {
            try {
                if (lhs.getCreatedAt().after(rhs.getCreatedAt())) {
                    return 1;
                } else if (lhs.getCreatedAt().before(rhs.getCreatedAt())) {
                    return -1;
                } else {
                    return 0;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
