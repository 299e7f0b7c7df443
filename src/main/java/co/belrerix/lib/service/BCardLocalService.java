/*
 * Keeps the app's locally held business cards and their personal notes in step with a remote REST
 * API over HTTP, and builds the JSON bodies these calls send. The two pull methods fetch cards or
 * notes changed since a timestamp and write each one into local tables. They then store the newest
 * creation time under user id "-", so the next pull can pass it back. The push methods take a
 * Queue entry whose call field holds either a path to a file with a prepared JSON body or the body
 * itself, send it with POST, PUT or DELETE, and on success store the revision the server returns.
 * All but sendBCard return the HTTP status, with local failures mapped to 400 or 503. Every
 * request carries the same Accept, X-Requested-With, Authorization and Accept-Language headers,
 * the last two built by ServiceUtils.
 */
package co.belrerix.lib.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.service.utils.entities.BCardUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; each call builds its own client, request and table helpers, so
 * nothing carries over from one call to the next.
 */
public class BCardLocalService {

    /**
     * Downloads the cards created after lastUpdatedDate, stores each one and then advances the
     * stored card timestamp; nothing is returned, so callers cannot tell whether the pull worked.
     */
    public void getLocalBCards(Context activity, String lastUpdatedDate) {
        Date updateDate = null;
        String uri;
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();
        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpGet.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
            // The date goes into the query string, so reserved characters in it must be
            // percent-encoded; for example a timezone offset "+01:00" becomes "%2B01%3A00".
            lastUpdatedDate = URLEncoder.encode(lastUpdatedDate, "utf-8");
            uri = "https://api.service.example/api/1/bcard/local/";
            uri = uri + "?last_update=" + lastUpdatedDate;
            httpGet.setURI(new URI(uri));
            Log.i("TESTER", httpGet.getURI().toString());
            HttpResponse response = mHttpClient.execute(httpGet);
            // 206 is accepted as a success alongside 200; any other status skips the whole block,
            // so no card is stored and the timestamp stays as it was.
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 206) {
                // The createdAt dates that the sort and the stored timestamp rely on are parsed
                // with this pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();
                // TypeToken captures the generic List<BCardUtils> type, which a plain class
                // literal cannot express, so Gson builds BCardUtils elements for the list.
                Type collectionType = new TypeToken<List<BCardUtils>>() {
                }.getType();

                // The raw body stream and its Content-Encoding header both go to
                // ServiceUtils.convertStream, and Gson reads its result as the card list.
                List<BCardUtils> bCardList = gson.fromJson(ServiceUtils.convertStream(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")),
                        collectionType);

                //ordino la lista per data di creazione crescente
                Collections.sort(bCardList, new LocalBCardComparator());

                // After the ascending sort the last card handled has the latest createdAt. For
                // example, cards created at 10:00, 09:00 and 11:00 are handled as 09:00, 10:00,
                // 11:00, and updateDate ends at 11:00. An empty list leaves updateDate null.
                for (int i = 0; i < bCardList.size(); i++) {

                    // Overwritten on every pass rather than compared, which gives the newest date
                    // only because of the ascending sort just above.
                    updateDate = bCardList.get(i).getCreatedAt();
                    BusinessCardHandleTable bCardHandleTable = new BusinessCardHandleTable();

                    // When the card has an image, it is copied into a Media linked to the card
                    // through idModule. Its path is set empty and only the remote url is kept.
                    Media bCardImage = null;
                    if(bCardList.get(i).getImageBCard()!=null){
                        bCardImage = new Media();
                        bCardImage.setId(bCardList.get(i).getImageBCard().getId());
                        bCardImage.setFileName(bCardList.get(i).getImageBCard().getFileName());
                        bCardImage.setIdModule(bCardList.get(i).getIdBCard());
                        bCardImage.setMimeType(bCardList.get(i).getImageBCard().getMymeType());
                        bCardImage.setPath("");
                        bCardImage.setSize(bCardList.get(i).getImageBCard().getSize());
                        bCardImage.setUrl(bCardList.get(i).getImageBCard().getUrl());
                    }

                    // Each card is written together with its image Media, or with null when it has
                    // none.
                    bCardHandleTable.addReceivedLocalBusinessCardFrowWeb(bCardList.get(i), bCardImage);

                }

                //creo il riferimento temporale coincidente con la bCard piu recente ricevuta
                if (updateDate != null) {
                    //salvo questa data sotto lo user id "-"
                    UpdateDateTable updateDateTable = new UpdateDateTable();
                    // This key pair, "-" plus BCARD_LOCAL, is the same one updateLocalBCard reads
                    // back after a conflict, so later pulls resume from the newest card seen here.
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL, updateDate);
                }

            }
        } catch (Exception e) {
            // Any exception, such as a bad date, a parse error or a table write failing partway
            // through the loop, ends the pull. Cards already written stay stored, but the
            // timestamp is not advanced, so the next pull starts again from the old date.
            e.printStackTrace();
        }
    }

    /**
     * Creates a card on the server from the JSON stored in the file whose path is queue.getCall().
     * On a 2xx reply it saves the returned revision against the card given by idModule and the
     * integer idLocal. Returns the HTTP status, 400 when the reply cannot be handled as a JSON
     * object, and 503 for other failures.
     */
    public int createLocalBCard(Context activity, Queue queue){
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpPost httpPost = new HttpPost();
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
        httpPost.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
	    int statusCode;
        try {
            String uri = "https://api.service.example/api/1/bcard/local/";
            httpPost.setURI(new URI(uri));
            Log.i("TESTER", httpPost.getURI().toString());
            // Here queue.getCall() is a file path, not the body itself as in sendBCard and the
            // note methods.
            File myFile = new File(queue.getCall());
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            // readLine strips line endings, so "\n" is appended to each line; a file holding
            // "a\nb" is sent as "a\nb\n".
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow + "\n";
            }

            myReader.close();
            httpPost.setEntity(new ByteArrayEntity(aBuffer.getBytes("UTF8")));
            HttpResponse response = mHttpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            // The reply is parsed before the status is checked, so an error reply whose body is
            // not a JSON object throws JSONException, and the method returns 400 instead of the
            // server's own code.
            JSONObject json = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));
            String rev = Const.getString(json, BusinessCardSupport.REVISION_NUMBER);
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (statusCode >= 200 && statusCode < 300) {
                // queue.getIdLocal() must be a decimal integer string; a value such as "x1" makes
                // parseInt throw, and the method returns 503 even though the server has already
                // stored the card.
                businessCardTable.updateBusinessCardRevision(queue.getIdModule(), Integer.parseInt(queue.getIdLocal()), rev);
            }


        }catch (JSONException e) {
            e.printStackTrace();
            statusCode = 400;
        } catch (Exception e){
            // 503 covers every failure other than JSON: an unreadable file, a malformed URI, a
            // network error or the parseInt above.
            statusCode = 503;
        }
        return statusCode;
    }
    /**
     * Sends the file body with PUT to the card's own URL. A 409 reply starts a re-pull of cards
     * from the last stored timestamp instead of saving a revision, and the 409 is still returned.
     * The body is parsed only for 2xx replies, so, unlike createLocalBCard, an error reply keeps
     * its real status.
     */
    public int updateLocalBCard(Context activity, Queue queue) {
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpPut httpPut = new HttpPut();
        httpPut.addHeader("Accept", "application/json");
        httpPut.addHeader("X-Requested-With", "XMLHttpRequest");
        httpPut.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpPut.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
	    int statusCode;
        try {
            // For example, idModule "c1" gives ".../bcard/local/c1/", keeping the trailing slash
            // of the collection URL.
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/";
            httpPut.setURI(new URI(uri));

            File myFile = new File(queue.getCall());
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow + "\n";
            }

            myReader.close();
            httpPut.setEntity(new ByteArrayEntity(aBuffer.getBytes("UTF8")));
            HttpResponse response = mHttpClient.execute(httpPut);
            statusCode = response.getStatusLine().getStatusCode();
            // Checked before the 2xx branch, so a conflict never writes a revision locally.
            if (response.getStatusLine().getStatusCode() == 409) {
	            //in caso di conflitto riallineo le bCard locali dal server
	            UpdateDateTable updateDateTable = new UpdateDateTable();
	            // getLocalBCards catches its own errors, so a failed re-pull still lets this
	            // method return 409.
	            this.getLocalBCards(activity,  updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL));
            } else if (statusCode >= 200 && statusCode < 300) {
                JSONObject json = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));
                String rev = Const.getString(json, BusinessCardSupport.REVISION_NUMBER);
                BusinessCardTable businessCardTable = new BusinessCardTable();
                businessCardTable.updateBusinessCardRevision(queue.getIdModule(), Integer.parseInt(queue.getIdLocal()), rev);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            statusCode = 400;
        } catch(Exception e){
            statusCode = 503;
        }
	    return statusCode;

    }

    /**
     * Deletes the card at its own URL with no request body and returns the status; the reply body
     * is never read.
     */
    public int deleteLocalBCard(Context activity, Queue queue) {
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpDelete httpDelete = new HttpDelete();
        httpDelete.addHeader("Accept", "application/json");
        httpDelete.addHeader("X-Requested-With", "XMLHttpRequest");
        httpDelete.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpDelete.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
	    int statusCode;
        try {
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/";
            httpDelete.setURI(new URI(uri));
            HttpResponse response = mHttpClient.execute(httpDelete);
            // A network error returns 503 and every other exception 400.
            statusCode = response.getStatusLine().getStatusCode();
            Log.i("TESTER", httpDelete.getURI().toString()+" --- "+statusCode);
            // The card is already marked deleted locally, so nothing is written back.
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = 503;
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 400;
        }
	    return statusCode;

    }

    /**
     * Posts routing data to one revision of a card: the body is queue.getCall() itself, idModule
     * names the card and idLocal the revision in the path. The "id" of the reply is saved with
     * queue.getRoot() and idLocalRoute. Returns true only if every step completes. The status code
     * is never checked, so any reply that parses as a JSON object with an "id" counts as success.
     */
    public boolean sendBCard(Context activity, Queue queue, String idLocalRoute) {
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpPost httpPost = new HttpPost();
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
        httpPost.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

        try {
            // For example, idModule "c1" and idLocal "3" give
            // ".../bcard/local/c1/revisions/3/routes/".
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/revisions/" + queue.getIdLocal() + "/routes/";
            httpPost.setURI(new URI(uri));
            httpPost.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = mHttpClient.execute(httpPost);

            JSONObject route = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));

            BusinessCardHandleTable businessCardHandleTable = new BusinessCardHandleTable();
            // idLocalRoute must be a decimal integer string; if parseInt fails the method returns
            // false even though the server has already accepted the post.
            businessCardHandleTable.updateBusinessCardRoot(queue.getIdModule(), Integer.parseInt(idLocalRoute), queue.getIdLocal(), queue.getRoot(), route.getString("id"));
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Sorts by createdAt in ascending order. As an inner, non-static class it needs an enclosing
     * service instance, which getLocalBCards supplies.
     */
    class LocalBCardComparator implements Comparator<BCardUtils> {

        @Override
        public int compare(BCardUtils b1,
                           BCardUtils b2) {
            // A later b1 gives 1 and an earlier one gives -1. Any exception, such as a null
            // createdAt on either side, is caught, and the pair then compares as equal.
            try {
                if (b1.getCreatedAt().after(b2.getCreatedAt())) {
                    return 1;
                } else if (b1.getCreatedAt().before(b2.getCreatedAt())) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

    }

    /**
     * putOpt skips null values, so a null sendTo or message leaves that key out of the JSON rather
     * than sending null.
     */
    public String createSendLocalBCardjson(String sendTo, String message) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt(BusinessCardHandleSupport.SEND_TO, sendTo);
        json.putOpt(BusinessCardHandleSupport.MESSAGE, message);
        Log.i("TESTER", json.toString());
        return json.toString();
    }

    /**
     * Builds the JSON for one card. putOpt leaves out keys whose value is null. Each image is
     * embedded only when its Media has a non-empty local path: the file is decoded and sent again
     * as a base64 JPEG under "data". The background and text colours must not be null, because
     * their length is read unchecked.
     */
    public String createLocalBCardJson(BusinessCard businessCard, Media companyLogo, Media userImage, Media bCardImage) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt(BusinessCardSupport.DELETED, false);
        json.putOpt(BusinessCardSupport.ADDRESS, businessCard.getAddress());
        // A 9-character colour loses its first three characters and any other loses only the
        // first. For example, "#FF336699" and "#336699" both become "336699".
        if (businessCard.getBackgroundColor().length() == 9) {
            json.putOpt(BusinessCardSupport.BACKGROUND_COLOR, businessCard.getBackgroundColor().substring(3, businessCard.getBackgroundColor().length()));
        } else {
            json.putOpt(BusinessCardSupport.BACKGROUND_COLOR, businessCard.getBackgroundColor().substring(1));
        }
        // A Media that is null, or whose path is null or "", is skipped, so the request has no
        // logo key at all.
        if (companyLogo != null && companyLogo.getPath() != null && !companyLogo.getPath().equalsIgnoreCase("")) {
            JSONObject companyLogoJson = new JSONObject();
            companyLogoJson.putOpt(MediaSupport.FILE_NAME, "companyLogo.jpg");
            companyLogoJson.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
            companyLogoJson.putOpt(MediaSupport.ID_MEDIA, companyLogo.getId());
            // decodeFile returns null for a missing or unreadable file. encodeTobase64 then throws
            // NullPointerException, which is not a JSONException and so passes straight to the
            // caller.
            companyLogoJson.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(companyLogo.getPath())));

            json.putOpt(BusinessCardSupport.COMPANY_LOGO, companyLogoJson);
        }
        json.putOpt(BusinessCardSupport.CITY, businessCard.getCity());
        json.putOpt(BusinessCardSupport.COMPANY, businessCard.getCompany());
        if (userImage != null && userImage.getPath() != null && !userImage.getPath().equalsIgnoreCase("")) {
            JSONObject userImageJson = new JSONObject();
            userImageJson.putOpt(MediaSupport.FILE_NAME, "userImage.jpg");
            userImageJson.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
            userImageJson.putOpt(MediaSupport.ID_MEDIA, userImage.getId());
            userImageJson.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(userImage.getPath())));

            json.putOpt(BusinessCardSupport.USER_IMAGE, userImageJson);
        }
        json.putOpt(BusinessCardSupport.COUNTRY, businessCard.getCountry());
        json.putOpt("default", businessCard.isDefaultBCard());
        json.putOpt(BusinessCardSupport.EMAIL, businessCard.getEmail());
        json.putOpt(BusinessCardSupport.FACEBOOK, businessCard.getFacebook());
        json.putOpt(BusinessCardSupport.FAX, businessCard.getFax());
        json.putOpt(BusinessCardSupport.ID_BCARD, businessCard.getIdBusinessCard());
        json.putOpt(BusinessCardSupport.REVISION_NUMBER, businessCard.getRevisionNumber());
        json.putOpt(BusinessCardSupport.JOB, businessCard.getJob());
        // A card whose state is BCARD_RECEIVED_PHOTO gets a fixed label as its bCard name. Any
        // other card joins name and surname with one space, so name "A" with a null surname gives
        // "A null".
        if (!businessCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO)) {
            json.putOpt(BusinessCardSupport.BCARD_NAME, businessCard.getName() + " " + businessCard.getSurname());
        } else {
            json.putOpt(BusinessCardSupport.BCARD_NAME, "bCard creata da foto");
        }

        json.putOpt(BusinessCardSupport.LINKED_IN, businessCard.getLinkedIn());
        json.putOpt(BusinessCardSupport.MOBILE, businessCard.getMobile());
        json.putOpt(BusinessCardSupport.NAME, businessCard.getName());
        json.putOpt(BusinessCardSupport.OFFICE, businessCard.getOffice());
        json.putOpt(BusinessCardSupport.PROVINCE_STATE, businessCard.getProvinceState());
        // The same state value is also sent under the SOURCE key.
        json.putOpt(BusinessCardHandleSupport.SOURCE, businessCard.getState());
        json.putOpt(BusinessCardSupport.SURNAME, businessCard.getSurname());
        if (businessCard.getTextColor().length() == 9) {
            json.putOpt(BusinessCardSupport.TEXT_COLOR, businessCard.getTextColor().substring(3, businessCard.getTextColor().length()));
        } else {
            json.putOpt(BusinessCardSupport.TEXT_COLOR, businessCard.getTextColor().substring(1));
        }
        json.putOpt(BusinessCardSupport.TWITTER, businessCard.getTwitter());
        // Same presence rule as for the logo and user image: the file is read only when a
        // non-empty path is set.
        if (bCardImage != null && bCardImage.getPath() != null && !bCardImage.getPath().equalsIgnoreCase("")) {
            JSONObject bCardImageJson = new JSONObject();
            bCardImageJson.putOpt(MediaSupport.FILE_NAME, "bCardImage.jpg");
            bCardImageJson.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
            bCardImageJson.putOpt(MediaSupport.ID_MEDIA, bCardImage.getId());
            bCardImageJson.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(bCardImage.getPath())));
            json.putOpt(BusinessCardHandleSupport.IMAGE_BCARD, bCardImageJson);
        }
        json.putOpt(BusinessCardSupport.WEB_SITE, businessCard.getWebSite());
        json.putOpt(BusinessCardSupport.ZIP_CODE, businessCard.getZipCode());
        return json.toString();

    }

    /**
     * Re-compresses the bitmap as JPEG at quality 100, the highest, so a PNG source loses any
     * transparency. Base64.DEFAULT wraps the output into lines of 76 characters and ends it with a
     * newline.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return imageEncoded;

    }

    /**
     * Pulls notes changed since lastUpdatedDate. Each entry carries "bcard_id" and a nested
     * "revision" object, and each is stored with addPersonalNote. Unlike the card pull, it keeps a
     * running maximum of created_at instead of sorting, so the order of the reply does not matter.
     */
    public void getLocalBCardsNotes(Activity activity, String lastUpdatedDate) {
        Date updateDate = null;
        String uri;
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();
        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpGet.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {

            lastUpdatedDate = URLEncoder.encode(lastUpdatedDate, "utf-8");
            uri = "https://api.service.example/api/1/bcard/local/notes/";
            uri = uri + "?last_update=" + lastUpdatedDate;
            httpGet.setURI(new URI(uri));
            HttpResponse response = mHttpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 206) {
                JSONArray notes = new JSONArray(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));

                if(notes.length()>0){
                    // The first note's date seeds updateDate, so the after() test below never gets
                    // null. An empty array leaves it null and skips the timestamp write.
                    updateDate = DateUtils.FORMAT_ISO_8601.parse(Const.getString(notes.getJSONObject(0).getJSONObject("revision"), "created_at"));
                }
	            BusinessCardTable businessCardTable = new BusinessCardTable();

                for (int i = 0; i < notes.length(); i++) {
                    JSONObject json = notes.getJSONObject(i);
                    JSONObject revision = json.getJSONObject("revision");
                    // Running maximum: created_at values of 10:00, 12:00 and 11:00 leave
                    // updateDate at 12:00. A date that fails to parse throws ParseException, which
                    // ends the whole pull.
                    if (DateUtils.FORMAT_ISO_8601.parse(Const.getString(revision, "created_at")).after(updateDate)) {
                        updateDate = DateUtils.FORMAT_ISO_8601.parse(Const.getString(revision, "created_at"));
                    }
                    String nota = "";
                    // For a deleted revision nota stays "", so the stored note is overwritten with
                    // empty text rather than removed.
                    if (!Const.getDeleted(revision, "_deleted")) {
                        nota = Const.getString(revision, "note_text");
                    }
	                businessCardTable.addPersonalNote(Const.getString(json, "bcard_id"), -1, null, nota, Const.getString(revision, "id"), Const.getString(revision, "_rev"));


                }

                //creo il riferimento temporale coincidente con la nota piu recente ricevuta
                if (updateDate != null) {
                    //salvo questa data sotto lo user id "-"
                    UpdateDateTable updateDateTable = new UpdateDateTable();
                    // Notes use their own key, BCARD_LOCAL_NOTE, under the same "-" user id, so
                    // the card and note timestamps advance separately.
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE, updateDate);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // //////////////////////////////////////////////////////
    // Metodi per la gestione delle note nelle bCard locali
    // //////////////////////////////////////////////////////

    public int createLocalBCardNote(Context activity, Queue queue){
        // Posts the note body held directly in queue.getCall() to the card's notes collection. On
        // 2xx it saves the returned note text, id and revision against idModule. Errors map as in
        // createLocalBCard: 400 for a reply that isn't a JSON object, including error replies, and
        // 503 otherwise.
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpPost httpPost = new HttpPost();
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
        httpPost.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

	    int statusCode;
        try {
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/notes/";

            httpPost.setURI(new URI(uri));
            httpPost.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = mHttpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            JSONObject json = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));
            String rev = Const.getString(json, BusinessCardSupport.REVISION_NUMBER);
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (statusCode >= 200 && statusCode < 300)
                businessCardTable.updateBusinessCardRevisionNote(queue.getIdModule(), Const.getString(json, "note_text"), Const.getString(json, "id"), rev);


        }catch (JSONException e) {
            e.printStackTrace();
            statusCode = 400;
        } catch (Exception e){
            statusCode = 503;
        }
        return statusCode;
    }
    /**
     * Uses PUT on the same collection URL as the create call, with no note id in the path. As in
     * the create call, the reply is parsed before the status check, and unlike updateLocalBCard no
     * 409 case is handled.
     */
    public int updateLocalBCardNote(Context activity, Queue queue) {
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpPut httpPut = new HttpPut();
        httpPut.addHeader("Accept", "application/json");
        httpPut.addHeader("X-Requested-With", "XMLHttpRequest");
        httpPut.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpPut.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
	    int statusCode;
        try {
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/notes/";
            httpPut.setURI(new URI(uri));

            httpPut.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));

            HttpResponse response = mHttpClient.execute(httpPut);
            statusCode = response.getStatusLine().getStatusCode();
            JSONObject json = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));
            String rev = Const.getString(json, BusinessCardSupport.REVISION_NUMBER);
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (statusCode >= 200 && statusCode < 300)
                businessCardTable.updateBusinessCardRevisionNote(queue.getIdModule(), Const.getString(json, "note_text"), Const.getString(json, "id"), rev);

        }catch (JSONException e) {
            e.printStackTrace();
            statusCode = 400;
        } catch(Exception e){
            statusCode = 503;
        }
	    return statusCode;

    }

    /**
     * Deletes the note through the same collection URL and reads the reply body, unlike
     * deleteLocalBCard. On 2xx it passes null as the note text together with the returned id and
     * revision. A reply that is not a JSON object gives 400, and a network error gives 503 through
     * the generic handler.
     */
    public int deleteLocalBCardNote(Context activity, Queue queue) {
        HttpClient mHttpClient = ServiceUtils.getHttpClient();
        HttpDelete httpDelete = new HttpDelete();
        httpDelete.addHeader("Accept", "application/json");
        httpDelete.addHeader("X-Requested-With", "XMLHttpRequest");
        httpDelete.setHeader("Authorization", ServiceUtils.getAuth(activity));
	    httpDelete.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
	    int statusCode;
        try {
            String uri = "https://api.service.example/api/1/bcard/local/" + queue.getIdModule() + "/notes/";
            httpDelete.setURI(new URI(uri));
            HttpResponse response = mHttpClient.execute(httpDelete);
            statusCode = response.getStatusLine().getStatusCode();
            JSONObject json = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")));
            String rev = Const.getString(json, BusinessCardSupport.REVISION_NUMBER);
            String id = Const.getString(json, "id");
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (statusCode >= 200 && statusCode < 300)
                businessCardTable.updateBusinessCardRevisionNote(queue.getIdModule(), null, id, rev);

        } catch (JSONException e) {
            e.printStackTrace();
            statusCode = 400;
        } catch (Exception e){
            statusCode = 503;
        }
	    return statusCode;

    }

}
