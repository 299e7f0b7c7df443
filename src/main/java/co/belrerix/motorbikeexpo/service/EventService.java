/*
 * Pulls an event's data from a remote JSON service with HTTP GET requests and writes it into local
 * database tables. getEventHeader does a full fetch of the event header and its module list.
 * getEventUpdates only asks whether snapshots newer than a timestamp exist. getEventDetails lists
 * those snapshots, sorts them and hands each snapshot file to downloadSnapshot, which parses it
 * and passes each section it contains to the add* methods. Those methods turn the parsed objects
 * into entities with it-IT and en-US translation rows and media records, pass a deleted flag as 1
 * or 0 in most cases, and clear old link rows before adding the current ones.
 */
package co.belrerix.motorbikeexpo.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.CategoryTable;
import co.belrerix.lib.database.table.EventModuleTable;
import co.belrerix.lib.database.table.GeoAreaTable;
import co.belrerix.lib.database.table.GroupTable;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.database.table.PartnerCategoryTable;
import co.belrerix.lib.database.table.PartnerGeoAreaTable;
import co.belrerix.lib.database.table.PartnerGroupTable;
import co.belrerix.lib.database.table.PartnerStandTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.database.table.PoiGroupRelationTable;
import co.belrerix.lib.database.table.PoiGroupTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.ScheduleTypeTable;
import co.belrerix.lib.database.table.StandTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.Category;
import co.belrerix.lib.entities.CategoryTranslation;
import co.belrerix.lib.entities.EventModule;
import co.belrerix.lib.entities.EventTranslation;
import co.belrerix.lib.entities.GeoArea;
import co.belrerix.lib.entities.GeoAreaTranslation;
import co.belrerix.lib.entities.Group;
import co.belrerix.lib.entities.GroupTranslation;
import co.belrerix.lib.entities.Map;
import co.belrerix.lib.entities.MapTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.entities.PageTranslation;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerTranslation;
import co.belrerix.lib.entities.Pavillion;
import co.belrerix.lib.entities.PavillionTranslation;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.entities.PoiGroup;
import co.belrerix.lib.entities.PoiGroupTranslation;
import co.belrerix.lib.entities.PoiTranslation;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.ScheduleTranslation;
import co.belrerix.lib.entities.Stand;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.Utils;
import co.belrerix.motorbikeexpo.utils.entities.EventHeaderUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventMapPoiGroupUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventMapPoiUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventMapUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventModuleUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPageUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPartnerUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPartnersCategoriesUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPartnersGeoAreasUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPartnersGroupsUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventPavillionUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventScheduleTypeUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventScheduleUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventStandsUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventUtils;
import co.belrerix.motorbikeexpo.utils.entities.ImageUtils;
import co.belrerix.motorbikeexpo.utils.entities.SnapshotUtils;
import co.belrerix.motorbikeexpo.utils.table.EventTableUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Has no fields, so each call builds its own HTTP client, request, Gson instance and table
 * objects; nothing carries over from one call to the next.
 */
public class EventService {

    /**
     * Fetches the full event header and stores the event row, one translation per language entry,
     * the background images and the module list. Returns false only when an exception is caught; a
     * response whose status is neither 200 nor 206 writes nothing but still yields true.
     */
    public boolean getEventHeader(Activity activity, String event_id) {

        HttpClient httpClient;
        HttpResponse response;
        httpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();

        // These are the same three headers the other API calls send: a JSON Accept value, the
        // X-Requested-With marker and the public auth value built from the activity.
        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("Authorization", ServiceUtils.getAuthPublicMethod(activity));

        boolean result = false;
        try {
            // The last_update value is already percent-encoded: %3A is a colon and %2B a plus
            // sign, so the server receives a timestamp at the Unix epoch with a +00:00 offset,
            // which filters nothing out.
            httpGet.setURI(new URI("https://api.expo-platform.example/api/1/event/" + event_id + "?last_update=1970-01-01T00%3A00%3A00%2B00%3A00"));
            Log.i("DEVTAG", httpGet.getURI().toString());
            response = httpClient.execute(httpGet);
            // A 206 Partial Content response is accepted as well as 200. Any other status skips
            // parsing, so the tables stay untouched.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                // Every parser in this class uses this date pattern. Date fields in the JSON must
                // match it, or Gson throws and the catch returns false.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();

                InputStream content = response.getEntity().getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // getFirstHeader returns null when the response has no Content-Encoding header.
                // The header, or that null, is handed to convertStream together with the stream.
                String responseBody = Utils.convertStream(content, contentEncoding);
                EventHeaderUtils event = gson.fromJson(responseBody, EventHeaderUtils.class);
                ArrayList<EventTranslation> eventTranslations = new ArrayList<EventTranslation>();
                ArrayList<Media> eventMedias = new ArrayList<Media>();
                // Each entry of getNameEvent() is a pair: index 0 holds the language code and
                // index 1 the name. getDescriptionEvent() is read at the same index i, so it must
                // list the languages in the same order and have at least as many entries. For
                // example, names [[it-IT, A], [en-US, B]] give two translations, whose
                // descriptions come from description rows 0 and 1.
                for (int i = 0; i < event.getNameEvent().size(); i++) {
                    EventTranslation eventTranslation = new EventTranslation();
                    eventTranslation.setId(event.getIdEvent());
                    eventTranslation.setLanguage(event.getNameEvent().get(i).get(0));
                    eventTranslation.setName(event.getNameEvent().get(i).get(1));
                    eventTranslation.setDescription(event.getDescriptionEvent().get(i).get(1));
                    // Background images are optional at the tail end: only the first
                    // getBackgroundImage().size() translations receive one. With two names and one
                    // image, only the first language gets a background.
                    if (i < event.getBackgroundImage().size()) {
                        Gson gson2 = new Gson();
                        // The image arrives as a map's toString(); quote the values to make it parseable JSON
                        String mediaJSON = event.getBackgroundImage().get(i).get(1).toString();
                        // Example: {id=7, url=u} becomes {id="7, url="u} after this step, {id="7",
                        // url="u} after the comma step and {id="7", url="u"} after the brace step.
                        // The keys stay unquoted, and Gson's lenient string parsing accepts that.
                        mediaJSON = mediaJSON.replace("=", "=\"");
                        mediaJSON = mediaJSON.replace(",", "\",");
                        mediaJSON = mediaJSON.replace("}", "\"}");
                        ImageUtils eventMedia = gson2.fromJson(mediaJSON, ImageUtils.class);
                        // The translation stores the same media id as the Media record built
                        // below. That record gets an empty local path and the event id as its
                        // module.
                        eventTranslation.setBackgroundImage(eventMedia.getId());
                        Media media = new Media();
                        media.setId(eventMedia.getId());
                        media.setPath("");
                        media.setUrl(eventMedia.getUrl());
                        media.setIdModule(event.getIdEvent());
                        media.setMimeType(eventMedia.getMymeType());
                        media.setFileName(eventMedia.getFileName());
                        media.setSize(eventMedia.getSize());
                        eventMedias.add(media);
                    }
                    eventTranslations.add(eventTranslation);
                }
                EventTableUtils eventTable = new EventTableUtils();
                eventTable.addEvent(event, eventTranslations, eventMedias, event.isDeleted());
                // Modules are written for this event id through the same method downloadSnapshot
                // calls, so a header fetch and a snapshot both refresh module rows.
                addEventModules(event.getModules(), event.getIdEvent());
            }
            // This is set after the status check, so true means no exception occurred, not that
            // data was stored.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Checks whether anything changed since lastUpdate and writes nothing. Returns true only when
     * the status is 200 or 206 and the snapshot list is non-null and non-empty. Any exception, any
     * other status or an empty list gives false.
     */
    public boolean getEventUpdates(Activity activity, String idEvent, String lastUpdate) {

        HttpClient httpClient;
        HttpResponse response;
        httpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();
        String encodedURL = null;
        boolean resp = false;

        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("Authorization", ServiceUtils.getAuthPublicMethod(activity));

        try {
            // Encoding the timestamp keeps the offset's plus sign from being read as a space in
            // the query string. An offset of +01:00 is sent as %2B01%3A00.
            encodedURL = URLEncoder.encode(lastUpdate, "utf-8");
            httpGet.setURI(new URI("https://api.expo-platform.example/api/1/event/" + idEvent + "?last_update=" + encodedURL));
            response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();

                InputStream content = response.getEntity().getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                String responseBody = Utils.convertStream(content, contentEncoding);
                EventHeaderUtils event = gson.fromJson(responseBody, EventHeaderUtils.class);

                // Only the presence of snapshots is checked here; their files are neither
                // downloaded nor applied.
                List<SnapshotUtils> snapshots = event.getSnapshot();
                if (snapshots != null && snapshots.size() > 0)
                    resp = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Downloads and applies every snapshot newer than lastUpdate, in the order DateComparator
     * sorts them. After each snapshot is applied, its timestamp is saved under
     * UpdateDateSupport.EVENT_MODULE, so the stored date moves forward one snapshot at a time.
     * Returns true whenever no exception escapes, even for a status other than 200 or 206 or when
     * there are no snapshots.
     */
    public boolean getEventDetails(Context activity, String idEvent, String lastUpdate) {

        HttpClient httpClient;
        HttpResponse response;
        httpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();
        String encodedURL = null;
        boolean resp = false;

        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
        httpGet.setHeader("Authorization", ServiceUtils.getAuthPublicMethod(activity));

        try {
            encodedURL = URLEncoder.encode(lastUpdate, "utf-8");
            httpGet.setURI(new URI("https://api.expo-platform.example/api/1/event/" + idEvent + "?last_update=" + encodedURL));
            response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                // firstDate and lastDate bracket the parsing and all snapshot downloads, and the
                // difference is logged in milliseconds.
                Date firstDate = new Date();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();

                InputStream content = response.getEntity().getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                String responseBody = Utils.convertStream(content, contentEncoding);
                EventHeaderUtils event = gson.fromJson(responseBody, EventHeaderUtils.class);

                // A null snapshot list skips the loop, and the call still counts as a success.
                List<SnapshotUtils> snapshots = event.getSnapshot();
                if (snapshots != null) {
                    // Sorting with DateComparator fixes the order in which snapshots reach the
                    // tables and in which their dates are saved. The date saved by the last
                    // applied snapshot is the one left stored.
                    Collections.sort(snapshots, new DateComparator());

                    for (int i = 0; i < snapshots.size(); i++) {
                        Log.i("DEVTAG", snapshots.get(i).getUpdatedAt());
                        // A snapshot without a file is only logged: nothing is downloaded for it
                        // and its timestamp is not recorded.
                        if (snapshots.get(i).getFile() != null) {
                            // downloadSnapshot throws on any failure. The exception leaves the
                            // loop through the catch below, so no later snapshot is applied and no
                            // update date is saved for the failing one or any after it.
                            downloadSnapshot(snapshots.get(i).getFile().getUrl());
                            UpdateDateTable updateDateTable = new UpdateDateTable();
                            // The value stored for this event becomes this snapshot's own
                            // updatedAt string.
                            updateDateTable.addOrReplaceUpdateDate(idEvent, UpdateDateSupport.EVENT_MODULE, snapshots.get(i).getUpdatedAt());
                        }
                    }
                }
                Date lastDate = new Date();
                Log.i("DEVTAG", "TEMPO TOTALE -->" + (lastDate.getTime() - firstDate.getTime()) + " ms");
            }
            // As in getEventHeader, resp becomes true whenever the try block finishes, whatever
            // the status.
            resp = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Fetches one snapshot file, parses it as EventUtils, writes each section it contains and then
     * updates the event row. Returns the snapshot's own event id, which is null when the snapshot
     * has none. Unlike the API calls, it sets no Accept or Authorization headers. It throws
     * instead of catching, and getEventDetails relies on that to stop at the first failure.
     */
    public String downloadSnapshot(String urlFile) throws Exception {
        HttpClient httpClient = ServiceUtils.getHttpClient();
        HttpGet httpGet = new HttpGet();

        httpGet.setURI(new URI(urlFile));
        HttpResponse response = httpClient.execute(httpGet);

        EventTableUtils eventTable = new EventTableUtils();
        // Every table write below, from the schedules to the event row, happens inside this one
        // transaction, which the finally below closes, committing what was written even when a step throws.
        SQLdataHelper.beginTransaction();
        try {
        // Parsing happens inside the transaction, so a malformed body also passes through the
        // finally before its exception propagates.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();

        InputStream content = response.getEntity().getContent();
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        String responseBody = Utils.convertStream(content, contentEncoding);
        EventUtils event = gson.fromJson(responseBody, EventUtils.class);

        // A section is written only when the snapshot carries it, so a snapshot holding only
        // partners leaves schedules, pages, maps and the rest untouched. When the snapshot has no
        // event id, SingleEventHome.ID becomes the owner. Schedules also need a time zone: the
        // snapshot's own, or else the one already stored for SingleEventHome.ID.
        if (event.getSchedules() != null)
            addSchedules(event.getSchedules(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID, (event.getTimezone() != null) ? event.getTimezone() : eventTable.getTimeZone(SingleEventHome.ID));
        // Partners get the snapshot's time zone as it is, without the stored fallback that
        // schedules use.
        if (event.getPartners() != null)
            addPartners(event.getPartners(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID, event.getTimezone());
        if (event.getPartnerCategories() != null)
            addCategories(event.getPartnerCategories(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        if (event.getGeoAreas() != null)
            addGeoAreas(event.getGeoAreas(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        if (event.getPages() != null)
            addPages(event.getPages(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        // addPavillions also writes each pavillion's stands and rebuilds their partner links.
        if (event.getPavillions() != null)
            addPavillions(event.getPavillions(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        if (event.getScheduleTypes() != null)
            addEventScheduleTypes(event.getScheduleTypes(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        if (event.getGroups() != null)
            addEventPartnerGroups(event.getGroups(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        // addEventMaps also writes each map's POIs and its POI groups with their POI links.
        if (event.getMaps() != null)
            addEventMaps(event.getMaps(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);
        if (event.getModules() != null)
            addEventModules(event.getModules(), (event.getIdEvent() != null) ? event.getIdEvent() : SingleEventHome.ID);

        ArrayList<EventTranslation> eventTranslations = new ArrayList<EventTranslation>();
        ArrayList<Media> eventMedias = new ArrayList<Media>();
        // Event translations are built only when names are present, and then exactly two are made:
        // it-IT from the getIt() values and en-US from getEn(). In that case the descriptions and
        // both background images must be present in both languages. Each language adds two Media
        // records, so eventMedias ends with four entries in this order: it background, it info, en
        // background, en info.
        if (event.getNameEvent() != null) {
            EventTranslation eventTranslation = new EventTranslation();
            eventTranslation.setId(event.getIdEvent());
            eventTranslation.setLanguage("it-IT");
            eventTranslation.setName(event.getNameEvent().getIt());
            eventTranslation.setDescription(event.getDescriptionEvent().getIt());
            eventTranslation.setBackgroundImage(event.getBackgroundImage().getIt().getId());
            eventTranslation.setInfoBackgroundImage(event.getInfoBackgroundImage().getIt().getId());
            // Each Media takes the event id as its module and an empty path. Its id is the same
            // one the translation row stores for that image.
            Media media = new Media();
            media.setId(event.getBackgroundImage().getIt().getId());
            media.setPath("");
            media.setUrl(event.getBackgroundImage().getIt().getUrl());
            media.setIdModule(event.getIdEvent());
            media.setMimeType(event.getBackgroundImage().getIt().getMymeType());
            media.setFileName(event.getBackgroundImage().getIt().getFileName());
            media.setSize(event.getBackgroundImage().getIt().getSize());
            eventMedias.add(media);
            Media media2 = new Media();
            media2.setId(event.getInfoBackgroundImage().getIt().getId());
            media2.setPath("");
            media2.setUrl(event.getInfoBackgroundImage().getIt().getUrl());
            media2.setIdModule(event.getIdEvent());
            media2.setMimeType(event.getInfoBackgroundImage().getIt().getMymeType());
            media2.setFileName(event.getInfoBackgroundImage().getIt().getFileName());
            media2.setSize(event.getInfoBackgroundImage().getIt().getSize());
            eventMedias.add(media2);
            eventTranslations.add(eventTranslation);

            // This is the en-US counterpart of the block above, built from the getEn() values of
            // the same fields.
            EventTranslation eventTranslation2 = new EventTranslation();
            eventTranslation2.setId(event.getIdEvent());
            eventTranslation2.setLanguage("en-US");
            eventTranslation2.setName(event.getNameEvent().getEn());
            eventTranslation2.setDescription(event.getDescriptionEvent().getEn());
            eventTranslation2.setBackgroundImage(event.getBackgroundImage().getEn().getId());
            eventTranslation2.setInfoBackgroundImage(event.getInfoBackgroundImage().getEn().getId());
            Media media3 = new Media();
            media3.setId(event.getBackgroundImage().getEn().getId());
            media3.setPath("");
            media3.setUrl(event.getBackgroundImage().getEn().getUrl());
            media3.setIdModule(event.getIdEvent());
            media3.setMimeType(event.getBackgroundImage().getEn().getMymeType());
            media3.setFileName(event.getBackgroundImage().getEn().getFileName());
            media3.setSize(event.getBackgroundImage().getEn().getSize());
            eventMedias.add(media3);
            Media media4 = new Media();
            media4.setId(event.getInfoBackgroundImage().getEn().getId());
            media4.setPath("");
            media4.setUrl(event.getInfoBackgroundImage().getEn().getUrl());
            media4.setIdModule(event.getIdEvent());
            media4.setMimeType(event.getInfoBackgroundImage().getEn().getMymeType());
            media4.setFileName(event.getInfoBackgroundImage().getEn().getFileName());
            media4.setSize(event.getInfoBackgroundImage().getEn().getSize());
            eventMedias.add(media4);
            eventTranslations.add(eventTranslation2);
        }

        // Without an event id the event row is not updated, even though the sections above were
        // already written under SingleEventHome.ID.
        if (event.getIdEvent() != null)
            eventTable.updateEvent(event, eventTranslations, eventMedias, event.isDeleted());

        return event.getIdEvent();
        } finally {
            SQLdataHelper.endTransaction();
        }
    }

    /**
     * Writes each schedule with start and end times passed through parseDate in the given time
     * zone, plus one it-IT and one en-US translation. Each entry must carry title, description and
     * attachment objects. Only the per-language attachment inside may be null, and then that
     * language gets no attachment id and no Media, so scheduleMedias holds zero, one or two
     * records. A ParseException stops the loop, leaving the earlier schedules written.
     */
    public void addSchedules(List<EventScheduleUtils> scheduleList, String idEvent, String timezone) throws ParseException {
        for (int i = 0; i < scheduleList.size(); i++) {
            ScheduleTable scheduleTable = new ScheduleTable();
            Schedule schedule = new Schedule();
            schedule.setId(scheduleList.get(i).getIdSchedule());
            schedule.setLocation(scheduleList.get(i).getLocation());
            schedule.setStartAt(parseDate(timezone, scheduleList.get(i).getStartAt()));
            schedule.setEndAt(parseDate(timezone, scheduleList.get(i).getEndDate()));
            schedule.setSpeaker(scheduleList.get(i).getSpeaker());
            schedule.setSponsor(scheduleList.get(i).getSponsor());
            schedule.setScheduleType(scheduleList.get(i).getScheduleTypeId());
            ArrayList<ScheduleTranslation> scheduleTranslations = new ArrayList<ScheduleTranslation>();
            ArrayList<Media> scheduleMedias = new ArrayList<Media>();

            ScheduleTranslation schedTrans = new ScheduleTranslation();
            schedTrans.setId(schedule.getId());
            schedTrans.setLanguage("it-IT");
            schedTrans.setTitle(scheduleList.get(i).getTitle().getIt());
            schedTrans.setDescription(scheduleList.get(i).getDescription().getIt());
            if (scheduleList.get(i).getAttachment().getIt() != null) {
                schedTrans.setAttachment(scheduleList.get(i).getAttachment().getIt().getId());
                Media media = new Media();
                media.setId(scheduleList.get(i).getAttachment().getIt().getId());
                media.setPath("");
                media.setUrl(scheduleList.get(i).getAttachment().getIt().getUrl());
                media.setIdModule(schedule.getId());
                media.setMimeType(scheduleList.get(i).getAttachment().getIt().getMymeType());
                media.setFileName(scheduleList.get(i).getAttachment().getIt().getFileName());
                media.setSize(scheduleList.get(i).getAttachment().getIt().getSize());
                scheduleMedias.add(media);
            }
            scheduleTranslations.add(schedTrans);

            ScheduleTranslation schedTrans2 = new ScheduleTranslation();
            schedTrans2.setId(schedule.getId());
            schedTrans2.setLanguage("en-US");
            schedTrans2.setTitle(scheduleList.get(i).getTitle().getEn());
            schedTrans2.setDescription(scheduleList.get(i).getDescription().getEn());
            if (scheduleList.get(i).getAttachment().getEn() != null) {
                schedTrans2.setAttachment(scheduleList.get(i).getAttachment().getEn().getId());
                Media media = new Media();
                media.setId(scheduleList.get(i).getAttachment().getEn().getId());
                media.setPath("");
                media.setUrl(scheduleList.get(i).getAttachment().getEn().getUrl());
                media.setIdModule(schedule.getId());
                media.setMimeType(scheduleList.get(i).getAttachment().getEn().getMymeType());
                media.setFileName(scheduleList.get(i).getAttachment().getEn().getFileName());
                media.setSize(scheduleList.get(i).getAttachment().getEn().getSize());
                scheduleMedias.add(media);
            }
            scheduleTranslations.add(schedTrans2);
            // The deleted flag is passed as 1 or 0, together with the event id and the
            // translations and media built above.
            scheduleTable.addSchedule(schedule, (scheduleList.get(i).isDeleted()) ? 1 : 0, idEvent, scheduleTranslations, scheduleMedias);
        }
    }

    /**
     * Writes each partner with its contact fields, an optional logo and an it-IT and an en-US name
     * and description. Then it rebuilds the partner's category, geo area and group links.
     */
    public void addPartners(List<EventPartnerUtils> partnerList, String idEvent, String timeZone) {
        for (int i = 0; i < partnerList.size(); i++) {
            PartnerTable partnerTable = new PartnerTable();
            Partner partner = new Partner();
            partner.setId(partnerList.get(i).getIdPartner());
            partner.setRegion(partnerList.get(i).getRegion());
            partner.setAddress(partnerList.get(i).getAddress());
            partner.setCity(partnerList.get(i).getCity());
            partner.setCountry(partnerList.get(i).getCountry());
            partner.setEmail(partnerList.get(i).getEmail());
            partner.setExternalUrl(partnerList.get(i).getExternalUrl());
            partner.setFaxNumber(partnerList.get(i).getFaxNumber());
            partner.setPhoneNumber(partnerList.get(i).getPhoneNumber());
            partner.setProvinceState(partnerList.get(i).getProvinceState());
            partner.setWebSite(partnerList.get(i).getWebSite());
            partner.setZipCode(partnerList.get(i).getZipCode());
            // A visibility bound is copied only when present; a missing one keeps whatever value a
            // new Partner has.
            if (partnerList.get(i).getVisibilityStartsAt() != null)
                partner.setVisibilityStart(partnerList.get(i).getVisibilityStartsAt());
            if (partnerList.get(i).getVisibilityEndsAt() != null)
                partner.setVisibilityEnd(partnerList.get(i).getVisibilityEndsAt());
            Media media = null;

            // Without a logo, media stays null and is passed to addPartner that way, and no
            // company logo id is set.
            if (partnerList.get(i).getLogo() != null) {
                media = new Media();
                media.setId(partnerList.get(i).getLogo().getId());
                media.setPath("");
                media.setUrl(partnerList.get(i).getLogo().getUrl());
                media.setIdModule(partner.getId());
                media.setMimeType(partnerList.get(i).getLogo().getMymeType());
                media.setFileName(partnerList.get(i).getLogo().getFileName());
                media.setSize(partnerList.get(i).getLogo().getSize());
                partner.setCompanyLogo(media.getId());
            }

            ArrayList<PartnerTranslation> partnerTranslations = new ArrayList<PartnerTranslation>();
            PartnerTranslation partnerTranslation1 = new PartnerTranslation();
            partnerTranslation1.setId(partner.getId());
            partnerTranslation1.setLanguage("it-IT");
            partnerTranslation1.setName(partnerList.get(i).getName().getIt());
            partnerTranslation1.setDescription(partnerList.get(i).getDescription().getIt());
            partnerTranslations.add(partnerTranslation1);

            PartnerTranslation partnerTranslation2 = new PartnerTranslation();
            partnerTranslation2.setId(partner.getId());
            partnerTranslation2.setLanguage("en-US");
            partnerTranslation2.setName(partnerList.get(i).getName().getEn());
            partnerTranslation2.setDescription(partnerList.get(i).getDescription().getEn());
            partnerTranslations.add(partnerTranslation2);
            // The deleted flag goes with the partner row. The link rebuilding below still runs for
            // a partner flagged deleted.
            partnerTable.addPartner(partner, (partnerList.get(i).isDeleted()) ? 1 : 0, idEvent, partnerTranslations, media);

            // Links are replaced, not merged: every existing category link for the partner is
            // removed first, then one link is added per id in the list. The category list must be
            // non-null.
            PartnerCategoryTable partnerCategoryTable = new PartnerCategoryTable();
            partnerCategoryTable.removeRelationshipFromPartner(partner.getId());
            for (int j = 0; j < partnerList.get(i).getPartnerCategories().size(); j++) {
                partnerCategoryTable.addRelationship(partner.getId(), partnerList.get(i).getPartnerCategories().get(j));
            }

            PartnerGeoAreaTable partnerGeoAreaTable = new PartnerGeoAreaTable();
            partnerGeoAreaTable.removeRelationshipFromPartner(partner.getId());
            // A null geo area list clears the partner's geo area links and adds none.
            if (partnerList.get(i).getPartnerGeoAreas() != null) {
                for (int j = 0; j < partnerList.get(i).getPartnerGeoAreas().size(); j++) {
                    partnerGeoAreaTable.addRelationship(partner.getId(), partnerList.get(i).getPartnerGeoAreas().get(j));
                }
            }

            PartnerGroupTable partnerGroupTable = new PartnerGroupTable();
            // Group links are replaced the same way, and getPartnerGroups() must be non-null.
            partnerGroupTable.removeRelationshipFromPartner(partner.getId());
            for (int j = 0; j < partnerList.get(i).getPartnerGroups().size(); j++) {
                partnerGroupTable.addRelationship(partner.getId(), partnerList.get(i).getPartnerGroups().get(j));
            }
        }
    }

    /**
     * Stores each category with its parent id and the event id as its module, plus an it-IT and an
     * en-US name. Partners reach categories through the links that addPartners writes.
     */
    public void addCategories(List<EventPartnersCategoriesUtils> categories, String idEvent) {
        CategoryTable categoryTable = new CategoryTable();
        for (int i = 0; i < categories.size(); i++) {
            Category category = new Category();
            category.setId(categories.get(i).getId());
            category.setParent(categories.get(i).getParentId());
            category.setIdModule(idEvent);

            ArrayList<CategoryTranslation> categoryTranslations = new ArrayList<CategoryTranslation>();
            CategoryTranslation categoryTranslation1 = new CategoryTranslation();
            categoryTranslation1.setId(category.getId());
            categoryTranslation1.setLanguage("it-IT");
            categoryTranslation1.setName(categories.get(i).getName().getIt());
            categoryTranslations.add(categoryTranslation1);

            CategoryTranslation categoryTranslation2 = new CategoryTranslation();
            categoryTranslation2.setId(category.getId());
            categoryTranslation2.setLanguage("en-US");
            categoryTranslation2.setName(categories.get(i).getName().getEn());
            categoryTranslations.add(categoryTranslation2);

            categoryTable.addCategory(category, (categories.get(i).isDeleted()) ? 1 : 0, categoryTranslations);
        }
    }

    /**
     * Works the same way as addCategories but for geo areas, which also keep a code. idModule is
     * the event id passed in by downloadSnapshot.
     */
    public void addGeoAreas(List<EventPartnersGeoAreasUtils> geoAreas, String idModule) {
        GeoAreaTable categoryTable = new GeoAreaTable();
        for (int i = 0; i < geoAreas.size(); i++) {
            GeoArea geoArea = new GeoArea();
            geoArea.setId(geoAreas.get(i).getId());
            geoArea.setParentId(geoAreas.get(i).getParentId());
            geoArea.setCode(geoAreas.get(i).getCode());
            geoArea.setIdModule(idModule);

            ArrayList<GeoAreaTranslation> geoAreaTranslations = new ArrayList<GeoAreaTranslation>();
            GeoAreaTranslation geoAreaTranslation1 = new GeoAreaTranslation();
            geoAreaTranslation1.setId(geoArea.getId());
            geoAreaTranslation1.setLanguage("it-IT");
            geoAreaTranslation1.setName(geoAreas.get(i).getName().getIt());
            geoAreaTranslations.add(geoAreaTranslation1);

            GeoAreaTranslation geoAreaTranslation2 = new GeoAreaTranslation();
            geoAreaTranslation2.setId(geoArea.getId());
            geoAreaTranslation2.setLanguage("en-US");
            geoAreaTranslation2.setName(geoAreas.get(i).getName().getEn());
            geoAreaTranslations.add(geoAreaTranslation2);

            categoryTable.addGeoArea(geoArea, (geoAreas.get(i).isDeleted()) ? 1 : 0, geoAreaTranslations);
        }
    }

    /**
     * Each page keeps a priority and a map id. Each language row carries a title, a content text
     * and a content URL, so all three must be non-null for every page.
     */
    public void addPages(List<EventPageUtils> pages, String idEvent) {
        PageTable pageTable = new PageTable();
        for (int i = 0; i < pages.size(); i++) {
            Page page = new Page();
            page.setId(pages.get(i).getId());
            page.setIdEvent(idEvent);
            page.setPriority(pages.get(i).getPriority());
            page.setIdMap(pages.get(i).getIdMap());

            ArrayList<PageTranslation> pageTranslations = new ArrayList<PageTranslation>();
            PageTranslation pageTranslation1 = new PageTranslation();
            pageTranslation1.setId(page.getId());
            pageTranslation1.setLanguage("it-IT");
            pageTranslation1.setTitle(pages.get(i).getTitle().getIt());
            pageTranslation1.setContentText(pages.get(i).getContentText().getIt());
            pageTranslation1.setContentUrl(pages.get(i).getContentUrl().getIt());
            pageTranslations.add(pageTranslation1);

            PageTranslation pageTranslation2 = new PageTranslation();
            pageTranslation2.setId(page.getId());
            pageTranslation2.setLanguage("en-US");
            pageTranslation2.setTitle(pages.get(i).getTitle().getEn());
            pageTranslation2.setContentText(pages.get(i).getContentText().getEn());
            pageTranslation2.setContentUrl(pages.get(i).getContentUrl().getEn());
            pageTranslations.add(pageTranslation2);

            pageTable.addPage(page, (pages.get(i).isDeleted()) ? 1 : 0, pageTranslations);
        }
    }

    /**
     * Each pavillion needs an image in both languages. The two Media records take the event id,
     * not the pavillion id, as their module.
     */
    public void addPavillions(List<EventPavillionUtils> pavillions, String idEvent) {
        PavillionTable pavillionTable = new PavillionTable();
        for (int i = 0; i < pavillions.size(); i++) {
            Pavillion pavillion = new Pavillion();
            pavillion.setId(pavillions.get(i).getId());
            pavillion.setIdEvent(idEvent);

            ArrayList<Media> pavillionMedias = new ArrayList<Media>();
            ArrayList<PavillionTranslation> pavillionTranslations = new ArrayList<PavillionTranslation>();
            PavillionTranslation pavillionTranslation1 = new PavillionTranslation();
            pavillionTranslation1.setId(pavillion.getId());
            pavillionTranslation1.setLanguage("it-IT");
            pavillionTranslation1.setName(pavillions.get(i).getName().getIt());
            pavillionTranslation1.setImage(pavillions.get(i).getImage().getIt().getId());
            Media media = new Media();
            media.setId(pavillions.get(i).getImage().getIt().getId());
            media.setPath("");
            media.setUrl(pavillions.get(i).getImage().getIt().getUrl());
            media.setIdModule(pavillion.getIdEvent());
            media.setMimeType(pavillions.get(i).getImage().getIt().getMymeType());
            media.setFileName(pavillions.get(i).getImage().getIt().getFileName());
            media.setSize(pavillions.get(i).getImage().getIt().getSize());
            pavillionMedias.add(media);
            pavillionTranslations.add(pavillionTranslation1);

            PavillionTranslation pavillionTranslation2 = new PavillionTranslation();
            pavillionTranslation2.setId(pavillion.getId());
            pavillionTranslation2.setLanguage("en-US");
            pavillionTranslation2.setName(pavillions.get(i).getName().getEn());
            pavillionTranslation2.setImage(pavillions.get(i).getImage().getEn().getId());
            Media media2 = new Media();
            media2.setId(pavillions.get(i).getImage().getEn().getId());
            media2.setPath("");
            media2.setUrl(pavillions.get(i).getImage().getEn().getUrl());
            media2.setIdModule(pavillion.getIdEvent());
            media2.setMimeType(pavillions.get(i).getImage().getEn().getMymeType());
            media2.setFileName(pavillions.get(i).getImage().getEn().getFileName());
            media2.setSize(pavillions.get(i).getImage().getEn().getSize());
            pavillionMedias.add(media2);
            pavillionTranslations.add(pavillionTranslation2);

            pavillionTable.addPavillion(pavillion, (pavillions.get(i).isDeleted()) ? 1 : 0, pavillionTranslations, pavillionMedias);
            // Stands are written after their pavillion row, with the pavillion id, so getStands()
            // must be non-null.
            addStands(pavillions.get(i).getStands(), pavillion.getId());
        }
    }

    /**
     * Stores each stand with its name and coordinates under the given pavillion, then rebuilds its
     * partner links.
     */
    public void addStands(List<EventStandsUtils> stands, String idPavillion) {
        StandTable standTable = new StandTable();
        for (int i = 0; i < stands.size(); i++) {
            Stand stand = new Stand();
            stand.setId(stands.get(i).getId());
            stand.setIdPavillion(idPavillion);
            stand.setName(stands.get(i).getName());
            stand.setCoordsX(stands.get(i).getCoordX());
            stand.setCoordsY(stands.get(i).getCoordY());

            standTable.addStand(stand, (stands.get(i).isDeleted()) ? 1 : 0);

            PartnerStandTable partnerStand = new PartnerStandTable();
            // All partner links are removed, and they are added back only for stands not flagged
            // deleted, so a deleted stand ends up with no partners. For stands not flagged
            // deleted, the partner list must be non-null.
            partnerStand.removeRelationshipFromStand(stand.getId());
            if (!stands.get(i).isDeleted()) {
                for (int j = 0; j < stands.get(i).getPartners().size(); j++) {
                    // addRelationship takes the partner id first and the stand id second.
                    partnerStand.addRelationship(stands.get(i).getPartners().get(j), stand.getId());
                }
            }
        }
    }

    /**
     * Module rows carry no deleted flag. Each entry is stored with the event id, its name, its
     * active state and its priority, and modules missing from the list are not removed here.
     */
    public void addEventModules(List<EventModuleUtils> eventModulesList, String idEvent) {
        EventModuleTable eventModuleTable = new EventModuleTable();
        for (int i = 0; i < eventModulesList.size(); i++) {
            EventModule eventModule = new EventModule(idEvent, eventModulesList.get(i).getModuleName(),
                    eventModulesList.get(i).isActive(), eventModulesList.get(i).getPriority());
            eventModuleTable.addEventModule(eventModule);
        }
    }

    /**
     * Each schedule type is stored as two rows, one per language. Each row holds the name in that
     * language and the same deleted flag.
     */
    public void addEventScheduleTypes(List<EventScheduleTypeUtils> scheduleTypesList, String idEvent) {
        ScheduleTypeTable scheduleTypeTable = new ScheduleTypeTable();
        for (int i = 0; i < scheduleTypesList.size(); i++) {
            scheduleTypeTable.addScheduleType(scheduleTypesList.get(i).getId(), "it-IT", scheduleTypesList.get(i).getName().getIt(), (scheduleTypesList.get(i).isDeleted()) ? 1 : 0);
            scheduleTypeTable.addScheduleType(scheduleTypesList.get(i).getId(), "en-US", scheduleTypesList.get(i).getName().getEn(), (scheduleTypesList.get(i).isDeleted()) ? 1 : 0);
        }
    }

    public void addEventPartnerGroups(List<EventPartnersGroupsUtils> groups, String idEvent) {
        GroupTable groupTable = new GroupTable();
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<GroupTranslation> groupTranslations = new ArrayList<GroupTranslation>();
            Group group = new Group();
            group.setId(groups.get(i).getId());
            // A hash is prepended to the color, so ff0000 becomes #ff0000. A value that already
            // starts with a hash would end up as ##ff0000.
            group.setColor("#" + groups.get(i).getColor());

            GroupTranslation groupTranslation1 = new GroupTranslation();
            groupTranslation1.setId(group.getId());
            groupTranslation1.setLanguage("it-IT");
            groupTranslation1.setName(groups.get(i).getName().getIt());
            groupTranslations.add(groupTranslation1);

            GroupTranslation groupTranslation2 = new GroupTranslation();
            groupTranslation2.setId(group.getId());
            groupTranslation2.setLanguage("en-US");
            groupTranslation2.setName(groups.get(i).getName().getEn());
            groupTranslations.add(groupTranslation2);

            groupTable.addGroup(group, (groups.get(i).isDeleted()) ? 1 : 0, groupTranslations);
        }
    }

    /**
     * Writes each map with its position, overlay rectangle, zoom level and two names.
     */
    public void addEventMaps(List<EventMapUtils> maps, String idEvent) {
        MapTable mapTable = new MapTable();
        for (int i = 0; i < maps.size(); i++) {
            ArrayList<MapTranslation> mapTranslations = new ArrayList<MapTranslation>();
            Map map = new Map();
            map.setIdMap(maps.get(i).getIdMap());
            map.setIdEvent(idEvent);
            map.setCoordsX(maps.get(i).getCoordsX());
            map.setCoordsY(maps.get(i).getCoordsY());
            map.setOverlayDX(maps.get(i).getOverlayDX());
            map.setOverlayDY(maps.get(i).getOverlayDY());
            map.setOverlayX(maps.get(i).getOverlayX());
            map.setOverlayY(maps.get(i).getOverlayY());
            map.setZoomLevel(maps.get(i).getZoomLevel());

            MapTranslation mapTranslation1 = new MapTranslation();
            mapTranslation1.setIdMap(map.getIdMap());
            mapTranslation1.setLanguage("it-IT");
            mapTranslation1.setName(maps.get(i).getName().getIt());
            mapTranslations.add(mapTranslation1);

            MapTranslation mapTranslation2 = new MapTranslation();
            mapTranslation2.setIdMap(map.getIdMap());
            mapTranslation2.setLanguage("en-US");
            mapTranslation2.setName(maps.get(i).getName().getEn());
            mapTranslations.add(mapTranslation2);

            // The overlay Media is built for every map, so getOverlay() must be non-null. Its
            // module is the map id.
            Media media = new Media();
            media.setFileName(maps.get(i).getOverlay().getFileName());
            media.setId(maps.get(i).getOverlay().getId());
            media.setPath("");
            media.setIdModule(map.getIdMap());
            media.setMimeType(maps.get(i).getOverlay().getMymeType());
            media.setSize(maps.get(i).getOverlay().getSize());
            media.setUrl(maps.get(i).getOverlay().getUrl());

            mapTable.addMap(map, mapTranslations, media, (maps.get(i).isDeleted()) ? 1 : 0);
            // The map's POIs are written under its map id, and getPois() must be non-null.
            addEventMapsPoi(maps.get(i).getPois(), map.getIdMap());
            // The POI groups receive no map id. getGroups() must be non-null.
            addEventMapsGroupPoi(maps.get(i).getGroups());
        }
    }

    /**
     * Each POI keeps its coordinates, icon and link URL, and gets an it-IT and an en-US title and
     * description. It is stored under idMap with its deleted flag.
     */
    public void addEventMapsPoi(List<EventMapPoiUtils> mapPois, String idMap) {
        PoiTable poiTable = new PoiTable();
        for (int i = 0; i < mapPois.size(); i++) {
            ArrayList<PoiTranslation> poiTranslations = new ArrayList<PoiTranslation>();
            Poi poi = new Poi();
            poi.setIdPoi(mapPois.get(i).getId());
            poi.setIdMap(idMap);
            poi.setCoordsX(mapPois.get(i).getCoordsX());
            poi.setCoordsY(mapPois.get(i).getCoordsY());
            poi.setIcon(mapPois.get(i).getIcon());
            poi.setLinkUrl(mapPois.get(i).getLinkUrl());

            PoiTranslation poiTranslation1 = new PoiTranslation();
            poiTranslation1.setIdPoi(poi.getIdPoi());
            poiTranslation1.setLanguage("it-IT");
            poiTranslation1.setTitle(mapPois.get(i).getTitle().getIt());
            poiTranslation1.setDescription(mapPois.get(i).getDescription().getIt());
            poiTranslations.add(poiTranslation1);

            PoiTranslation poiTranslation2 = new PoiTranslation();
            poiTranslation2.setIdPoi(poi.getIdPoi());
            poiTranslation2.setLanguage("en-US");
            poiTranslation2.setTitle(mapPois.get(i).getTitle().getEn());
            poiTranslation2.setDescription(mapPois.get(i).getDescription().getEn());
            poiTranslations.add(poiTranslation2);

            poiTable.addPoi(poi, poiTranslations, (mapPois.get(i).isDeleted()) ? 1 : 0);
        }
    }

    /**
     * Rebuilds each group's POI links from getPois() before the group row itself is written. The
     * links are rebuilt even for a group flagged deleted.
     */
    public void addEventMapsGroupPoi(List<EventMapPoiGroupUtils> poiGroups) {
        PoiGroupTable poiTable = new PoiGroupTable();
        for (int i = 0; i < poiGroups.size(); i++) {
            ArrayList<PoiGroupTranslation> poiGroupTranslations = new ArrayList<PoiGroupTranslation>();
            PoiGroup poi = new PoiGroup();
            poi.setIdPoiGroup(poiGroups.get(i).getId());

            PoiGroupTranslation poiTranslation1 = new PoiGroupTranslation();
            poiTranslation1.setIdPoiGroup(poi.getIdPoiGroup());
            poiTranslation1.setLanguage("it-IT");
            poiTranslation1.setName(poiGroups.get(i).getName().getIt());
            poiGroupTranslations.add(poiTranslation1);

            PoiGroupTranslation poiTranslation2 = new PoiGroupTranslation();
            poiTranslation2.setIdPoiGroup(poi.getIdPoiGroup());
            poiTranslation2.setLanguage("en-US");
            poiTranslation2.setName(poiGroups.get(i).getName().getEn());
            poiGroupTranslations.add(poiTranslation2);

            PoiGroupRelationTable poiGroupRelationTable = new PoiGroupRelationTable();
            poiGroupRelationTable.removeRelationshipFromGroup(poi.getIdPoiGroup());
            for (int j = 0; j < poiGroups.get(i).getPois().size(); j++) {
                // addRelationship takes the POI id first and the group id second.
                poiGroupRelationTable.addRelationship(poiGroups.get(i).getPois().get(j), poi.getIdPoiGroup());
            }

            poiTable.addPoiGroup(poi, poiGroupTranslations, (poiGroups.get(i).isDeleted()) ? 1 : 0);
        }
    }

    /**
     * Writes date as text with the shared ISO 8601 format in the given zone and returns the
     * instant that format reads back from that text. Any detail the format's pattern leaves out of
     * the text is lost from the result.
     */
    public Date parseDate(String timezone, Date date) throws ParseException {
        SimpleDateFormat FORMAT = DateUtils.FORMAT_ISO_8601;
        // The zone is set on the DateUtils format instance itself and stays set after this call.
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
        FORMAT.setTimeZone(TimeZone.getTimeZone(timezone));
        return FORMAT.parse(FORMAT.format(date));
    }

}
