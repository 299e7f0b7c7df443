/*
 * Synchronizes received business cards and their personal notes between a remote REST inbox and
 * local database tables, using Apache HttpClient. The pull methods fetch JSON, build Media records
 * for each image, write person and card rows through the table helpers, and save a timestamp in
 * UpdateDateTable so the caller can pass it back later as last_update. The push methods take a
 * Queue entry, send its root and call body, and return the HTTP status or a substitute code (400
 * or 503) for the caller to act on. Every request carries the same Accept, X-Requested-With,
 * Authorization and Accept-Language headers. The nested comparator puts the pulled cards in
 * creation order before they are stored.
 */
package co.belrerix.lib.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.service.utils.entities.ReceivedBCardUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; each call builds its own client, request and table helpers, so calls share no
 * in-memory state and an instance can be created wherever it is needed.
 */
public class BCardReceivedService {

    /**
     * Pulls the inbox cards changed since lastUpdated, stores them inside one database
     * transaction, then records a timestamp under the shared key "-". lastUpdated must not be
     * null: URLEncoder.encode would throw, the catch below would swallow it, and nothing would be
     * fetched or written.
     */
    public void getReceivedBCards(Activity activity, String lastUpdated) {

        Date lastUpdatedDate = null;

        HttpClient client = ServiceUtils.getHttpClient();
        HttpGet method = new HttpGet();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {

            // Encoding keeps characters such as '+' or ':' intact in the query string; for
            // example, '+' becomes %2B instead of being read as a space by the server.
            String encodeDate = URLEncoder.encode(lastUpdated, "utf-8");

            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/?last_update=" + encodeDate));
            // Logs the full request URL, including the encoded date, at info level.
            Log.i("TOMAS", method.getURI().toString());
            HttpResponse response = client.execute(method);
            // Both 200 and 206 count as success; any other status skips all local writes and
            // leaves the stored timestamp unchanged.
            if (response.getStatusLine().getStatusCode() == 200 ||
                    response.getStatusLine().getStatusCode() == 206) {

                // Gson uses this pattern for the Date fields of each card, such as createdAt and
                // updatedAt, which the sort and the stored timestamp depend on.
                Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();
                // The anonymous TypeToken subclass keeps the generic element type, which erasure
                // would otherwise lose, so Gson builds ReceivedBCardUtils objects and not generic
                // maps.
                Type listType = new TypeToken<List<ReceivedBCardUtils>>() {
                }.getType();
                // An empty JSON array gives an empty list: the loop does not run, lastUpdatedDate
                // stays null and no timestamp is saved.
                List<ReceivedBCardUtils> bcards = g.fromJson(
                        ServiceUtils.convertStream(response.getEntity().getContent(), response
                                .getFirstHeader("Content-Encoding")), listType);

                // Sorts ascending by createdAt, so the loop handles the oldest card first and the
                // last card it handles is the one created most recently.
                Collections.sort(bcards, new ReceivedBCardComparator());

                BusinessCardHandleTable handleTable = new BusinessCardHandleTable();
                // The finally block makes endTransaction run even when a card throws partway
                // through the loop; the timestamp write further down happens after the transaction
                // has ended.
                SQLdataHelper.beginTransaction();
                try {
                for (int i = 0; i < bcards.size(); i++) {

                    bcards.get(i).getCreatedAt();

                    // Each image stays null when the server sends no such image, and the null is
                    // passed as is to addReceivedBusinessCardFrowWeb.
                    Media companyLogo = null;
                    Media userImage = null;
                    Media imagenBCard = null;

                    if (bcards.get(i).getbCardUtils().getCompanyLogo() != null) {
                        companyLogo = new Media();
                        companyLogo.setId(bcards.get(i).getbCardUtils().getCompanyLogo().getId());
                        companyLogo.setFileName(bcards.get(i).getbCardUtils().getCompanyLogo().getFileName());
                        // The media is linked to the card through the card id. The path stays
                        // empty because only the remote url is known at this point.
                        companyLogo.setIdModule(bcards.get(i).getbCardUtils().getIdBCard());
                        companyLogo.setMimeType(bcards.get(i).getbCardUtils().getCompanyLogo().getMymeType());
                        companyLogo.setPath("");
                        companyLogo.setSize(bcards.get(i).getbCardUtils().getCompanyLogo().getSize());
                        companyLogo.setUrl(bcards.get(i).getbCardUtils().getCompanyLogo().getUrl());
                    }

                    if (bcards.get(i).getbCardUtils().getUserImage() != null) {
                        userImage = new Media();
                        userImage.setId(bcards.get(i).getbCardUtils().getUserImage().getId());
                        userImage.setFileName(bcards.get(i).getbCardUtils().getUserImage().getFileName());
                        userImage.setIdModule(bcards.get(i).getbCardUtils().getIdBCard());
                        userImage.setMimeType(bcards.get(i).getbCardUtils().getUserImage().getMymeType());
                        userImage.setPath("");
                        userImage.setSize(bcards.get(i).getbCardUtils().getUserImage().getSize());
                        userImage.setUrl(bcards.get(i).getbCardUtils().getUserImage().getUrl());
                    }

                    if (bcards.get(i).getbCardUtils().getImageBCard() != null) {
                        imagenBCard = new Media();
                        imagenBCard.setId(bcards.get(i).getbCardUtils().getImageBCard().getId());
                        imagenBCard.setFileName(bcards.get(i).getbCardUtils().getImageBCard().getFileName());
                        imagenBCard.setIdModule(bcards.get(i).getbCardUtils().getIdBCard());
                        imagenBCard.setMimeType(bcards.get(i).getbCardUtils().getImageBCard().getMymeType());
                        imagenBCard.setPath("");
                        imagenBCard.setSize(bcards.get(i).getbCardUtils().getImageBCard().getSize());
                        imagenBCard.setUrl(bcards.get(i).getbCardUtils().getImageBCard().getUrl());
                    }

                    // Marks the record as received before it is written, so the handle table
                    // stores it with that state.
                    bcards.get(i).setState(BusinessCardHandleSupport.BCARD_RECEIVED);

                    // This is overwritten on every pass, so after the loop it holds the updatedAt
                    // of the card that sorts last. For example, cards created at 10:00 (updated
                    // 12:00) and at 11:00 (updated 11:30) leave 11:30.
                    lastUpdatedDate = bcards.get(i).getUpdatedAt();

                    Media personMedia = null;

                    if (bcards.get(i).getPerson().getUserImage() != null) {
                        personMedia = new Media();
                        personMedia.setId(bcards.get(i).getPerson().getUserImage().getId());
                        personMedia.setFileName(bcards.get(i).getPerson().getUserImage().getFileName());
                        // The person's image is linked through the person id, not the card id as
                        // for the card images above.
                        personMedia.setIdModule(bcards.get(i).getPerson().getIdPerson());
                        personMedia.setMimeType(bcards.get(i).getPerson().getUserImage().getMymeType());
                        personMedia.setPath("");
                        personMedia.setSize(bcards.get(i).getPerson().getUserImage().getSize());
                        personMedia.setUrl(bcards.get(i).getPerson().getUserImage().getUrl());

                    }

                    PersonTable personTable = new PersonTable();
                    // Writes the person for this card before the card itself, in the same pass of
                    // the loop.
                    personTable.addPersonFromWeb(bcards.get(i).getPerson(), personMedia);

                    handleTable.addReceivedBusinessCardFrowWeb(bcards.get(i), userImage, companyLogo, imagenBCard);
                    // A card the receiver deleted is first stored like any other and then removed
                    // by id, revision and root in the same pass.
                    if (bcards.get(i).isReceiverDeleted()) {
                        handleTable.deleteBusinessCard(bcards.get(i).getbCardUtils().getIdBCard(),
                                bcards.get(i).getbCardUtils().getRevisionNumber(),
                                bcards.get(i).getIdRoot());
                    }
                }
                } finally {
                    SQLdataHelper.endTransaction();
                }

                // Saved only when at least one card was processed. The key "-" holds the timestamp
                // for the whole inbox list, while getReceivedBCard saves under the card's own id.
                if (lastUpdatedDate != null) {
                    UpdateDateTable updateDateTable = new UpdateDateTable();
                    updateDateTable.addOrReplaceUpdateDate(
                            "-",
                            UpdateDateSupport.BCARD_RECEIVED,
                            lastUpdatedDate
                    );
                }
            }
        } catch (Exception e) {
            // Any failure (network, parsing or database) is only printed; the method returns
            // normally, so the caller cannot tell a failed pull from an empty one.
            e.printStackTrace();
        }
    }

    /**
     * Fetches one revision of a single received card and stores it the same way as the list pull,
     * but without a transaction. It uses the application context because no Activity is passed in.
     */
    public void getReceivedBCard(String root, String rev) {
        HttpClient client = ServiceUtils.getHttpClient();
        HttpGet method = new HttpGet();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(LibApplication.getContext()));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {

            // root and rev are added to the path without encoding, so they must already be valid
            // URI characters; otherwise the URI constructor throws and the catch below ends the
            // call with nothing written.
            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/" + root + "/revisions/" + rev + "/"));
            HttpResponse response = client.execute(method);
            // Returns at once on any status other than 200 or 206, before anything is parsed or
            // written.
            if (response.getStatusLine().getStatusCode() != 200 &&
                    response.getStatusLine().getStatusCode() != 206) {
                return;
            }
            Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();

            ReceivedBCardUtils bcard = g.fromJson(
                    ServiceUtils.convertStream(response.getEntity().getContent(), response
                            .getFirstHeader("Content-Encoding")), ReceivedBCardUtils.class);

            bcard.getCreatedAt();

            Media companyLogo = null;
            Media userImage = null;
            Media imagenBCard = null;

            if (bcard.getbCardUtils().getCompanyLogo() != null) {
                companyLogo = new Media();
                companyLogo.setId(bcard.getbCardUtils().getCompanyLogo()
                        .getId());
                companyLogo.setFileName(bcard.getbCardUtils().getCompanyLogo()
                        .getFileName());
                companyLogo.setIdModule(bcard.getbCardUtils().getIdBCard());
                companyLogo.setMimeType(bcard.getbCardUtils().getCompanyLogo()
                        .getMymeType());
                companyLogo.setPath("");
                companyLogo.setSize(bcard.getbCardUtils().getCompanyLogo()
                        .getSize());
                companyLogo.setUrl(bcard.getbCardUtils().getCompanyLogo()
                        .getUrl());
            }

            if (bcard.getbCardUtils().getUserImage() != null) {
                userImage = new Media();
                userImage.setId(bcard.getbCardUtils().getUserImage().getId());
                userImage.setFileName(bcard.getbCardUtils().getUserImage()
                        .getFileName());
                userImage.setIdModule(bcard.getbCardUtils().getIdBCard());
                userImage.setMimeType(bcard.getbCardUtils().getUserImage()
                        .getMymeType());
                userImage.setPath("");
                userImage.setSize(bcard.getbCardUtils().getUserImage().getSize());
                userImage.setUrl(bcard.getbCardUtils().getUserImage().getUrl());
            }

            if (bcard.getbCardUtils().getImageBCard() != null) {
                imagenBCard = new Media();
                imagenBCard.setId(bcard.getbCardUtils().getImageBCard().getId());
                imagenBCard.setFileName(bcard.getbCardUtils().getImageBCard()
                        .getFileName());
                imagenBCard.setIdModule(bcard.getbCardUtils().getIdBCard());
                imagenBCard.setMimeType(bcard.getbCardUtils().getImageBCard()
                        .getMymeType());
                imagenBCard.setPath("");
                imagenBCard.setSize(bcard.getbCardUtils().getImageBCard()
                        .getSize());
                imagenBCard.setUrl(bcard.getbCardUtils().getImageBCard()
                        .getUrl());
            }

            bcard.setState(BusinessCardHandleSupport.BCARD_RECEIVED);

            Date updatedAt = bcard.getUpdatedAt();

            Media personMedia = null;
            // Unlike the list pull, a missing person is checked here, so a card without one still
            // gets its card row written.
            if (bcard.getPerson() != null && bcard.getPerson().getUserImage() != null) {
                personMedia = new Media();
                personMedia.setId(bcard.getPerson().getUserImage().getId());
                personMedia.setFileName(bcard.getPerson().getUserImage().getFileName());
                personMedia.setIdModule(bcard.getPerson().getIdPerson());
                personMedia.setMimeType(bcard.getPerson().getUserImage().getMymeType());
                personMedia.setPath("");
                personMedia.setSize(bcard.getPerson().getUserImage().getSize());
                personMedia.setUrl(bcard.getPerson().getUserImage().getUrl());
            }

            PersonTable personTable = new PersonTable();
            personTable.addPersonFromWeb(bcard.getPerson(), personMedia);

            BusinessCardHandleTable handleTable = new BusinessCardHandleTable();
            handleTable.addReceivedBusinessCardFrowWeb(bcard, userImage,
                    companyLogo, imagenBCard);

            if (bcard.isReceiverDeleted()) {
                handleTable.deleteBusinessCard(bcard.getbCardUtils().getIdBCard(),
                        bcard.getbCardUtils().getRevisionNumber(),
                        bcard.getIdRoot());
            }
            // The timestamp is keyed by this card's id, so it does not overwrite the inbox-wide
            // "-" entry saved by getReceivedBCards.
            if (updatedAt != null) {
                UpdateDateTable updateDateTable = new UpdateDateTable();
                updateDateTable.addOrReplaceUpdateDate(
                        bcard.getbCardUtils().getIdBCard(),
                        UpdateDateSupport.BCARD_RECEIVED,
                        updatedAt
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the HTTP status of the delete, 503 when the server could not be reached, or 400 when
     * the request could not be completed otherwise.
     */
    public int deleteReceivedBCard(Context activity, Queue queue) {
        int response_code = 400;
        HttpClient client = ServiceUtils.getHttpClient();
        HttpDelete method = new HttpDelete();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/" + queue.getRoot() + "/"));
            HttpResponse response = client.execute(method);
            // The status is kept before the body is read. If reading the body then throws, the
            // catch blocks below replace the status with 503 or 400.
            response_code = response.getStatusLine().getStatusCode();
            String jData = ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding"));
        } catch (IOException e) {
            // ClientProtocolException is a subclass of IOException, so protocol errors also map to
            // 503, the same as an unreachable server.
            e.printStackTrace();
            response_code = 503;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception yields 400, including one raised while reading the response
            // body after the server already answered.
            response_code = 400;
        }
        return response_code;
    }

    /**
     * Pulls the note revisions for received cards changed since lastUpdated, writes each one
     * through BusinessCardTable, and saves the newest created_at it saw under the note update
     * type. Unlike the card pull, it parses with org.json and runs no transaction.
     */
    public void getReceivedBCardsNotes(Activity activity, String lastUpdated) {
        Date lastUpdatedDate = null;

        HttpClient client = ServiceUtils.getHttpClient();
        HttpGet method = new HttpGet();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {

            String encodeDate = URLEncoder.encode(lastUpdated, "utf-8");

            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/notes/?last_update=" + encodeDate));

            HttpResponse response = client.execute(method);
            if (response.getStatusLine().getStatusCode() == 200 ||
                    response.getStatusLine().getStatusCode() == 206) {

                JSONArray json = new JSONArray(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response
                        .getFirstHeader("Content-Encoding")));

                // Starting from the first element's created_at gives the after() check below a
                // non-null date to compare with; an empty array skips both this step and the loop,
                // so no timestamp is saved.
                if (json.length() > 0) {
                    lastUpdatedDate = DateUtils.FORMAT_ISO_8601.parse(
                            Const.getString(
                                    json.getJSONObject(0).getJSONObject("revision"),
                                    "created_at"
                            )
                    );
                }

                BusinessCardTable businessCardTable = new BusinessCardTable();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject bcard_note = json.getJSONObject(i);
                    JSONObject revision = bcard_note.getJSONObject("revision");

                    //entro aca si la nota fue agendada despues que el lastUpdatedDate
                    if (DateUtils.FORMAT_ISO_8601.parse(Const.getString(revision, "created_at")).after(lastUpdatedDate)) {
                        // Keeps the largest created_at seen so far, whatever order the server
                        // returns. For example, notes at 09:00, 11:00 and 10:00 start the date at
                        // 09:00, move it to 11:00, and leave it at 11:00.
                        lastUpdatedDate = DateUtils.FORMAT_ISO_8601.parse(Const.getString(revision, "created_at"));
                    }

                    // A revision flagged as deleted is still written, but with empty text, so the
                    // local note is blanked and not removed.
                    String noteStr = "";

                    if (!Const.getDeleted(revision, "_deleted")) {
                        noteStr = Const.getString(revision, "note_text");
                    }

                    // The revision id and _rev are stored with the note text, keyed by the card id
                    // taken from the outer note object.
                    businessCardTable.addPersonalNote(
                            Const.getString(bcard_note, "bcard_id"),
                            -1,
                            null,
                            noteStr,
                            Const.getString(revision, "id"),
                            Const.getString(revision, "_rev"));
                }

                // Stored under the shared key "-" but with the note update type, so it is kept
                // apart from the card-list timestamp.
                if (lastUpdatedDate != null) {
                    UpdateDateTable updateDateTable = new UpdateDateTable();
                    updateDateTable.addOrReplaceUpdateDate(
                            "-",
                            UpdateDateSupport.BCARD_RECEIVED_NOTE,
                            lastUpdatedDate
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the queued call body to the card's notes endpoint. On a 2xx reply it copies the
     * server's note text, id and revision onto the local card given by the queue's idModule. It
     * returns the status, 400 when the reply is not valid JSON, and 503 for any other exception.
     */
    public int createReceivedBCardNote(Context activity, Queue queue) {
        int response_code = 400;
        HttpClient client = ServiceUtils.getHttpClient();
        HttpPost method = new HttpPost();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/" + queue.getRoot() + "/notes/"));
            // The body is the queued call string as UTF-8 bytes; "UTF8" is a charset alias that
            // Java accepts.
            method.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = client.execute(method);
            response_code = response.getStatusLine().getStatusCode();
            JSONObject jData = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));

            // Read before the status check, but used only when the local update below runs.
            String note_revision = Const.getString(jData, BusinessCardSupport.REVISION_NUMBER);
            BusinessCardTable businessCardTable = new BusinessCardTable();
            // Local data changes only on 2xx; for other statuses the parsed body is dropped and
            // the status is returned as is.
            if (response_code >= 200 && response_code < 300)
                businessCardTable.updateBusinessCardRevisionNote(
                    queue.getIdModule(),
                    Const.getString(jData, "note_text"),
                    Const.getString(jData, "id"),
                    note_revision);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply whose body is not a JSON object turns into 400 even after the server
            // answered; for example, a 500 with an HTML body is reported as 400.
            response_code = 400;
        } catch (Exception e) {
            // Every exception that is not a JSONException ends up here, including network errors
            // and a bad URI, and it is reported as 503 with no stack trace.
            response_code = 503;
        }
        return response_code;
    }

    /**
     * Same flow and status mapping as createReceivedBCardNote, but it sends a PUT to the same
     * notes URL to replace the note that is already there.
     */
    public int updateReceivedBCardNote(Context activity, Queue queue) {
        int response_code = 400;
        HttpClient client = ServiceUtils.getHttpClient();
        HttpPut method = new HttpPut();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/" + queue.getRoot() + "/notes/"));
            method.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
            HttpResponse response = client.execute(method);
            response_code = response.getStatusLine().getStatusCode();
            JSONObject jData = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));

            String note_revision = Const.getString(jData, BusinessCardSupport.REVISION_NUMBER);
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (response_code >= 200 && response_code < 300)
                businessCardTable.updateBusinessCardRevisionNote(
                    queue.getIdModule(),
                    Const.getString(jData, "note_text"),
                    Const.getString(jData, "id"),
                    note_revision);
        } catch (JSONException e) {
            e.printStackTrace();
            response_code = 400;
        } catch (Exception e) {
            response_code = 503;
        }
        return response_code;
    }

    /**
     * A network failure maps to 503 as in create and update; every other exception maps to 400.
     */
    public int deleteReceivedBCardNote(Context activity, Queue queue) {
        // Sends a DELETE to the notes endpoint. On 2xx it passes null as the note text, which
        // clears the text but keeps the id and revision the server returned.
        int response_code = 400;
        HttpClient client = ServiceUtils.getHttpClient();
        HttpDelete method = new HttpDelete();
        method.addHeader("Accept", "application/json");
        method.addHeader("X-Requested-With", "XMLHttpRequest");
        method.setHeader("Authorization", ServiceUtils.getAuth(activity));
        method.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
            method.setURI(new URI("https://api.cardsync.example/api/1/bcard/inbox/" + queue.getRoot() + "/notes/"));
            HttpResponse response = client.execute(method);
            response_code = response.getStatusLine().getStatusCode();
            // The reply must be a JSON object even for a delete; an empty or non-JSON body throws
            // and is reported as 400.
            JSONObject jData = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));

            String note_revision = Const.getString(jData, BusinessCardSupport.REVISION_NUMBER);
            String note_id = Const.getString(jData, "id");
            BusinessCardTable businessCardTable = new BusinessCardTable();
            if (response_code >= 200 && response_code < 300)
                businessCardTable.updateBusinessCardRevisionNote(queue.getIdModule(), null, note_id, note_revision);
        } catch (IOException e) {
            e.printStackTrace();
            response_code = 503;
        } catch (Exception e) {
            e.printStackTrace();
            response_code = 400;
        }
        return response_code;
    }

    /**
     * An inner (non-static) class used only to sort pulled cards; it orders them by createdAt,
     * earliest first.
     */
    class ReceivedBCardComparator implements Comparator<ReceivedBCardUtils> {

        @Override
        public int compare(ReceivedBCardUtils arg0, ReceivedBCardUtils arg1) {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = arg0.getCreatedAt();
                date2 = arg1.getCreatedAt();
                // If either card has a null createdAt, calling after() throws, the catch prints
                // it, and 0 is returned, so that pair counts as equal and keeps its order in the
                // stable sort.
                if (date1.after(date2)) {
                    return 1;
                } else if (date1.before(date2)) {
                    return -1;
                } else {
                    return 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

    }

}
