/*
 * Stores and reads event rows in a local SQLite table through the shared SQLdataHelper. Writes go
 * to the event table, and then hand translations and media to EventTranslationTable and
 * MediaTable. Reads join the event table to its translation rows in the language from
 * Const.getLanguage(), and look up media paths for logos and background images. The STATE column
 * moves a row between the available and active lists, and DELETED hides a row from every list
 * query. ID values are escaped with quote or quoteList before being placed in hand-built SQL.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.EventTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Holds no state of its own besides the helper handle, so new instances can be created freely, as
 * addEvent does for its sibling table classes.
 */
public class EventTable {

    /**
     * ID_EVENT is the primary key, and addEvent's conflict-ignoring insert relies on it to skip
     * rows that already exist. SQLite does not enforce the VARCHAR lengths given here, so longer
     * values are stored in full.
     */
    public static String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS " + EventSupport.TABLE_NAME + " (" +
            EventSupport.ID_EVENT + " VARCHAR(36)," +
            EventSupport.ADDRESS + " VARCHAR(150)," +
            EventSupport.CITY + " VARCHAR(150)," +
            EventSupport.ZIP_CODE + " VARCHAR(150)," +
            EventSupport.PROVINCE_STATE + " VARCHAR(150)," +
            EventSupport.COUNTRY + " VARCHAR(150)," +
            EventSupport.PHONE_NUMBER + " VARCHAR(100)," +
            EventSupport.FAX_NUMBER + " VARCHAR(100)," +
            EventSupport.EMAIL + " VARCHAR(100)," +
            EventSupport.WEB_SITE + " VARCHAR(100)," +
            EventSupport.GPS_COORDS_X + " REAL," +
            EventSupport.TIMEZONE + " TEXT," +
            EventSupport.GPS_COORDS_Y + " REAL," +
            EventSupport.TEXT_COLOR + " VARCHAR(7)," +
            EventSupport.BAR_COLOR + " VARCHAR(7)," +
            EventSupport.HOMEPAGE_SERVICE_COLOR + " VARCHAR(7)," +
            EventSupport.PAGE_BACKGROUND_COLOR_COLOR + " VARCHAR(7)," +
            EventSupport.PAGE_ICON_COLOR + " VARCHAR(7)," +
            EventSupport.PAGE_LINK_COLOR + " VARCHAR(7)," +
            EventSupport.SIZE + " INTEGER," +
            EventSupport.EVENT_START_DATE + " DATE," +
            EventSupport.EVENT_VISIBILITY_END_DATE + " DATE," +
            EventSupport.EVENT_VISIBILITY_START_DATE + " DATE," +
            EventSupport.EVENT_END_DATE + " DATE," +
            EventSupport.DELETED + " INTEGER," +
            EventSupport.STATE + " varchar(2)," +
            "PRIMARY KEY (" + EventSupport.ID_EVENT + ")" +
            ")";

    /**
     * Drops the table only if it exists, so running it on a fresh database does nothing instead of
     * failing.
     */
    public static String DROP_EVENT_TABLE = "DROP TABLE IF EXISTS " + EventSupport.TABLE_NAME;

    /**
     * Every instance uses the same helper from getInstance, so all of them share one database
     * connection.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * String.valueOf turns a null id into the text "null", so quote(null) gives the literal 'null'
     * instead of SQL NULL. A value such as O'Hara becomes 'O''Hara', with the inner quote doubled.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Turns a comma-separated id list into a list of escaped SQL literals for an IN clause,
     * whether or not the items already arrived quoted.
     */
    private static String quoteList(String list) {
        StringBuilder sb = new StringBuilder();
        // Splitting on commas means an id that contains a comma is split into two items. Empty
        // pieces, as from "a,,b", are skipped.
        for (String item : list.split(",")) {
            String value = item.trim();
            if (value.length() == 0)
                continue;
            // Removes one layer of surrounding single quotes and undoes doubled quotes, so an item
            // that was escaped earlier is not escaped twice. For example, 'O''Brien' becomes
            // O'Brien and then 'O''Brien' again, while a bare abc becomes 'abc'.
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
                value = value.substring(1, value.length() - 1).replace("''", "'");
            if (sb.length() > 0)
                sb.append(",");
            // The comma goes in before each item except the first, so the result has no leading or
            // trailing separator.
            sb.append(DatabaseUtils.sqlEscapeString(value));
        }
        return sb.toString();
    }

    /**
     * Upserts an event in two steps, then saves its translations and media, and returns the
     * event's id. This path does not write the phone, fax, email, web site, GPS or timezone
     * columns.
     */
    public String addEvent(Event event, ArrayList<EventTranslation > eventTranslations, ArrayList<Media> media, boolean deleted) {
        ContentValues eventC = new ContentValues();
        eventC.put(EventSupport.ID_EVENT, event.getIdEvent());
        eventC.put(EventSupport.ADDRESS, event.getAddress());
        eventC.put(EventSupport.CITY, event.getCity());
        eventC.put(EventSupport.ZIP_CODE, event.getZipCode());
        eventC.put(EventSupport.PROVINCE_STATE, event.getProvinceState());
        eventC.put(EventSupport.COUNTRY, event.getCountry());

        eventC.put(EventSupport.EVENT_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventStartDate()));
        eventC.put(EventSupport.EVENT_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventEndDate()));
        eventC.put(EventSupport.EVENT_VISIBILITY_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityStartDate()));
        eventC.put(EventSupport.EVENT_VISIBILITY_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityEndDate()));
        
        eventC.put(EventSupport.DELETED, deleted ? 1 : 0);
        eventC.put(EventSupport.TEXT_COLOR, event.getTextColor());
        eventC.put(EventSupport.BAR_COLOR, event.getBarColor());
        eventC.put(EventSupport.HOMEPAGE_SERVICE_COLOR, event.getHomePageServiceColor());
        eventC.put(EventSupport.PAGE_BACKGROUND_COLOR_COLOR, event.getPageBackgroundColor());
        eventC.put(EventSupport.PAGE_ICON_COLOR, event.getPageIconColor());
        eventC.put(EventSupport.PAGE_LINK_COLOR, event.getPageLinkColor());
        eventC.put(EventSupport.SIZE, event.getSize());


        // The update runs first while the values still lack STATE. An existing row is refreshed
        // but keeps its current state, so an active event is not pushed back to available. If no
        // row matches, nothing changes.
        db.update(EventSupport.TABLE_NAME, eventC, EventSupport.ID_EVENT + " =" + quote(event.getIdEvent()));

        // These two values affect only the insert below. They apply only to a brand-new row, which
        // always starts as not deleted and available, whatever the deleted argument was.
        eventC.put(EventSupport.DELETED, 0);
        eventC.put(EventSupport.STATE, EventSupport.EVENT_AVAILABLE);
        // Because of the primary key on ID_EVENT, this insert is ignored when the update above
        // already found the row. The two statements together add the row once and never duplicate
        // it.
        db.insertWithOnConflictIgnore(EventSupport.TABLE_NAME, eventC);

        // Each call creates new table objects. They reach the same database through the shared
        // helper.
        EventTranslationTable eventTranslationTable = new EventTranslationTable();
        MediaTable mediaTable = new MediaTable();

        // Each translation goes through addEventLanguageField one at a time. An empty list saves
        // no translations, and a null list throws before any media is saved.
        for (int i = 0; i < eventTranslations.size(); i++) {
            eventTranslationTable.addEventLanguageField(eventTranslations.get(i));
        }

        // Each media item is passed along with the event table name. An empty list skips this
        // step.
        for (int i = 0; i < media.size(); i++) {
            mediaTable.addMedia(media.get(i), EventSupport.TABLE_NAME);
        }

        // The id comes from the event object and is returned even if neither statement changed a
        // row.
        return event.getIdEvent();
    }

    /**
     * Changes only a row that already exists, matched by id. It writes the contact and GPS columns
     * that addEvent leaves out, but it does not touch SIZE or STATE. When no row matches, the
     * event row is left as it was, but translations and media are still written.
     */
    public String updateEvent(Event event, ArrayList<EventTranslation> eventTranslations, ArrayList<Media> media, boolean deleted) {

        ContentValues eventC = new ContentValues();
        eventC.put(EventSupport.ADDRESS, event.getAddress());
        eventC.put(EventSupport.CITY, event.getCity());
        eventC.put(EventSupport.ZIP_CODE, event.getZipCode());
        eventC.put(EventSupport.PROVINCE_STATE, event.getProvinceState());
        eventC.put(EventSupport.COUNTRY, event.getCountry());
        eventC.put(EventSupport.PHONE_NUMBER, event.getPhoneNumber());
        eventC.put(EventSupport.FAX_NUMBER, event.getFaxNumber());
        eventC.put(EventSupport.EMAIL, event.getEmail());
        eventC.put(EventSupport.WEB_SITE, event.getWebSite());
        eventC.put(EventSupport.GPS_COORDS_X, event.getGpsCoordsX());
        eventC.put(EventSupport.GPS_COORDS_Y, event.getGpsCoordsY());

        eventC.put(EventSupport.EVENT_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventStartDate()));
        eventC.put(EventSupport.EVENT_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventEndDate()));
        eventC.put(EventSupport.EVENT_VISIBILITY_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityStartDate()));
        eventC.put(EventSupport.EVENT_VISIBILITY_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityEndDate()));

        eventC.put(EventSupport.TEXT_COLOR, event.getTextColor());
        eventC.put(EventSupport.DELETED, deleted ? 1 : 0);

        eventC.put(EventSupport.BAR_COLOR, event.getBarColor());
        eventC.put(EventSupport.HOMEPAGE_SERVICE_COLOR, event.getHomePageServiceColor());
        eventC.put(EventSupport.PAGE_BACKGROUND_COLOR_COLOR, event.getPageBackgroundColor());
        eventC.put(EventSupport.PAGE_ICON_COLOR, event.getPageIconColor());
        eventC.put(EventSupport.PAGE_LINK_COLOR, event.getPageLinkColor());

        // A plain update with no insert after it, so calling this for an unknown id adds no event
        // row.
        db.update(EventSupport.TABLE_NAME, eventC, EventSupport.ID_EVENT + " = " + quote(event.getIdEvent()));

        EventTranslationTable eventTranslationTable = new EventTranslationTable();
        MediaTable mediaTable = new MediaTable();
        // Unlike addEvent, translations go through updateEventLanguageField here. Media still uses
        // addMedia.
        for (int i = 0; i < eventTranslations.size(); i++) {
            eventTranslationTable.updateEventLanguageField(eventTranslations.get(i));
        }

        // Media handling is the same as in addEvent.
        for (int i = 0; i < media.size(); i++) {
            mediaTable.addMedia(media.get(i), EventSupport.TABLE_NAME);
        }

        return event.getIdEvent();
    }


    /**
     * Moves an event to the active state, which makes it appear in getEventsMy and
     * getEventsMyShortcut and drop out of the available and past lists. The date columns are left
     * unchanged.
     */
    public void downloadEvent(String idEvent) {
        ContentValues eventC = new ContentValues();
        eventC.put(EventSupport.STATE, EventSupport.EVENT_ACTIVE);
        String where = EventSupport.ID_EVENT + " = " + quote(idEvent);
        db.update(EventSupport.TABLE_NAME, eventC, where);
    }


    /**
     * A soft delete that sets DELETED to 1 and keeps the row. Every list query filters on DELETED
     * = 0, but getEventDetail and the other single-event reads do not check this flag.
     */
    public void deleteEvent(String idEvent) {
        ContentValues eventC = new ContentValues();
        eventC.put(EventSupport.DELETED, 1);
        db.update(EventSupport.TABLE_NAME, eventC, EventSupport.ID_EVENT +" = "+quote(idEvent));
    }

    /**
     * Reverses downloadEvent by setting the state back to available. The row stays and can show in
     * getEventsAvailable again if its dates still qualify.
     */
    public void deleteEventFromMy(String idEvent) {
        ContentValues eventC = new ContentValues();
        eventC.put(EventSupport.STATE, EventSupport.EVENT_AVAILABLE);
        db.update(EventSupport.TABLE_NAME, eventC, EventSupport.ID_EVENT +" = "+quote(idEvent));
    }

    /**
     * Returns null when nothing matches. This happens for an unknown id, and also when the event
     * has no translation row in the current language, because the language test sits in the WHERE
     * clause and so drops the left-joined rows whose translation is null.
     */
    public Event getEventDetail(String id) throws ParseException {
        Event event = null;

        // The event table's id is selected first under the alias ID_EVENT, so the id is read from
        // E and not from the joined translation columns. The background image path comes from the
        // media row whose id equals the translation's background image id.
        String selectQuery = "SELECT E." + EventSupport.ID_EVENT + " AS ID_EVENT,* FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON " + "ET." + EventSupport.BACKGROUND_IMAGE + "=M." + MediaSupport.ID_MEDIA +
                " WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";

        Cursor c = db.rawQuery(selectQuery);


        // If several rows match, for example duplicate translation rows, a new Event is built for
        // each and only the last one is returned.
        if (c.moveToFirst()) {
            do {
                event = new Event();
                // The id is read through the alias defined in the SELECT and not through
                // EventSupport.ID_EVENT.
                event.setIdEvent(c.getString(c.getColumnIndex("ID_EVENT")));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));

                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                // Null dates are left unset on the Event. A value that DateUtils.FORMAT_DATE_TIME
                // cannot parse throws ParseException to the caller.
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null)
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)))));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null)
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)))));

                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                // PATH comes from the left-joined media table, so it is null when the translation
                // has no background image or the media row is missing.
                event.setBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));

            } while (c.moveToNext());
        }
        c.close();
        return event;
    }

    /**
     * Always returns an Event object, never null. When no row matches, it is empty and even the id
     * is unset, because the id is assigned only inside the row loop.
     */
    public Event getEventUsefulInformation(String id) {
        Event event = new Event();

        // Joins media on the info background image id instead of the background image id, so PATH
        // here is the image for the useful-information screen.
        String selectQuery = "SELECT * FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON " + "ET." + EventSupport.INFO_BACKGROUND_IMAGE + "= M." + MediaSupport.ID_MEDIA +
                " WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";

        Cursor c = db.rawQuery(selectQuery);


        // Each matching row overwrites the same Event's fields, so the last row's values win.
        if (c.moveToFirst()) {
            do {
                // The id is copied from the argument, because this query has no alias to separate
                // the event's id from the translation's.
                event.setIdEvent(id);
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));

                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                // Null when the translation has no info background image, or when the referenced
                // media row is absent.
                event.setInfoBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));

            } while (c.moveToNext());
        }
        c.close();
        return event;
    }

    /**
     * Runs the same query as getEventDetail but fills only the name, colors, background path and
     * size. Like getEventUsefulInformation, it returns a non-null, empty Event when nothing
     * matches.
     */
    public Event getEventColorDetail(String id) {
        Event event = new Event();

        // The ID_EVENT alias serves the same purpose as in getEventDetail: the id comes from the
        // event table.
        String selectQuery = "SELECT E." + EventSupport.ID_EVENT + " AS ID_EVENT,* FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON " + "ET." + EventSupport.BACKGROUND_IMAGE + "=M." + MediaSupport.ID_MEDIA +
                " WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";

        Cursor c = db.rawQuery(selectQuery);


        if (c.moveToFirst()) {
            do {
                // The id is read only from a returned row, so it stays unset if the loop never
                // runs.
                event.setIdEvent(c.getString(c.getColumnIndex("ID_EVENT")));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));


                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                event.setBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));


            } while (c.moveToNext());
        }
        c.close();
        return event;
    }


    /**
     * Lists events the user can still add: available, not deleted, visible today, not yet ended,
     * and with a translation in the current language. The search text is optional. ids must not be
     * null, since its length is read. update chooses between keeping only the listed ids (true)
     * and excluding them (false).
     */
    public ArrayList<Event> getEventsAvailable(String search, String ids, boolean update) throws ParseException {
        ArrayList<Event> events = new ArrayList<>();
        // Two correlated subqueries turn the LOGO and BACKGROUND_IMAGE media ids into paths under
        // the aliases LOGO and BACKGROUND, read below. SQLite's date('now') gives today's UTC date
        // as YYYY-MM-DD text, and it is compared as text with the stored date strings.
        String selectQuery = "SELECT *,(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " WHERE " +EventSupport.STATE+"='"+EventSupport.EVENT_AVAILABLE+"' AND "+
                EventSupport.DELETED + " = 0 AND date('now') BETWEEN E."+EventSupport.EVENT_VISIBILITY_START_DATE+" AND E."+EventSupport.EVENT_VISIBILITY_END_DATE +
                " AND date('now') < E."+EventSupport.EVENT_END_DATE+" AND ET."+ EventSupport.LANGUAGE+" = '" + Const.getLanguage()+"'";
        // A null search adds no filter. A non-null search matches NAME, DESCRIPTION or SLOGAN as a
        // substring, and an empty string matches any non-null value.
        if (search!=null){
            // quotes doubled so the search text stays inside the SQL literal
            String safeSearch = search.replace("'", "''");
            selectQuery+=" AND (ET."+EventSupport.NAME+" LIKE '%" + safeSearch + "%' OR ET."+EventSupport.DESCRIPTION+" LIKE '%" + safeSearch + "%' OR ET."+EventSupport.SLOGAN+" LIKE '%" + safeSearch + "%')";

        }
        // The last character of ids is cut off before the list is quoted, so callers pass the list
        // with one trailing separator. For example, "'a','b'," becomes 'a','b', and the filter
        // reads ID_EVENT IN ('a','b') when update is true, or NOT IN when it is false.
        if (ids.length() > 0)
            selectQuery += " AND E."+EventSupport.ID_EVENT+" "+(update ? ("") : ("NOT"))+" IN ("+quoteList(ids.substring(0, ids.length() -1)) + ")" ;

        // Sorts by start date with the latest first. It uses datetime() so that the order follows
        // SQLite's date parsing rather than the raw column text.
        selectQuery +=  " ORDER BY datetime("+EventSupport.EVENT_START_DATE + ") DESC";


        // Logs the full SQL, search text included, at info level.
        Log.i("EventTable", selectQuery);
        Cursor c = db.rawQuery(selectQuery);


        // An empty result gives an empty list, never null. Each row adds one Event.
        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));

                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null)
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)))));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null)
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)))));

                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                // Reads the aliases built by the subqueries. Each is null when the event has no
                // media of that kind or the media row is missing.
                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));

                events.add(event);

            } while (c.moveToNext());
        }
        c.close();
        return events;
    }


    /**
     * Changes the Event that was passed in and returns that same object. If no media matches, its
     * logo is left as it was. If several match, the last path wins.
     */
    public Event getLogo(Event event) {
        Event eventUpdated = event;
        // An implicit inner join means only translations in the current language that have an
        // existing logo media row produce a result.
        String selectQuery = "SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " M, " + EventSupport.TABLE_NAME_TRANSLATION + " ET WHERE M." + MediaSupport.ID_MEDIA +
                " = ET."+ EventSupport.LOGO + " AND ET." + EventSupport.ID_EVENT + " = " + quote(event.getIdEvent()) + " AND ET."+ EventSupport.LANGUAGE+" = '" + Const.getLanguage()+"'";
        Cursor c = db.rawQuery(selectQuery);

        // The loop visits every row but keeps only the final PATH.
        if (c.moveToFirst()) {
            do {
                eventUpdated.setLogo(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            } while (c.moveToNext());
        }
        c.close();
        return eventUpdated;
    }

    /**
     * Same filters and mapping as getEventsAvailable, except that the event must have already
     * ended. It takes no id list, and it still requires today to fall inside the visibility
     * window.
     */
    public ArrayList<Event> getEventsPast(String search) throws ParseException {
        ArrayList<Event> events = new ArrayList<>();
        // date('now') > end date selects events whose end is earlier than today's date text.
        String selectQuery = "SELECT *,(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " WHERE " +EventSupport.STATE+"='"+EventSupport.EVENT_AVAILABLE+"' AND "+
                EventSupport.DELETED + " = 0 AND date('now') BETWEEN E."+EventSupport.EVENT_VISIBILITY_START_DATE+" AND E."+EventSupport.EVENT_VISIBILITY_END_DATE +
                " AND date('now') > E."+EventSupport.EVENT_END_DATE+" AND ET."+ EventSupport.LANGUAGE+" = '" + Const.getLanguage()+"'";
        if (search!=null){
            // quotes doubled so the search text stays inside the SQL literal
            String safeSearch = search.replace("'", "''");
            selectQuery+=" AND (ET."+EventSupport.NAME+" LIKE '%" + safeSearch + "%' OR ET."+EventSupport.DESCRIPTION+" LIKE '%" + safeSearch + "%' OR ET."+EventSupport.SLOGAN+" LIKE '%" + safeSearch + "%')";
        }

        // The latest-first order matches the available list.
        selectQuery +=  " ORDER BY datetime("+EventSupport.EVENT_START_DATE + ") DESC";



        Cursor c = db.rawQuery(selectQuery);


        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));

                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null)
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)))));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null)
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)))));

                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));

                events.add(event);

            } while (c.moveToNext());
        }
        c.close();
        return events;
    }


    /**
     * Lists active events, the ones marked by downloadEvent, in the current language. There is no
     * date filter, so ended and not-yet-visible events are included as long as DELETED is 0.
     */
    public ArrayList<Event> getEventsMy() throws ParseException {
        ArrayList<Event> events = new ArrayList<>();
        // Uses the same LOGO and BACKGROUND subqueries as the other lists, so the row mapping
        // below is identical.
        String selectQuery = "SELECT *,(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " WHERE " +EventSupport.STATE+"='"+EventSupport.EVENT_ACTIVE+"' AND "+
                EventSupport.DELETED + " = 0 AND ET."+ EventSupport.LANGUAGE+" = '" + Const.getLanguage()+"'";

        selectQuery +=  " ORDER BY datetime("+EventSupport.EVENT_START_DATE + ") DESC";



        Cursor c = db.rawQuery(selectQuery);


        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));

                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null)
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)))));
                if (c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null)
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse((c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)))));

                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));

                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));

                events.add(event);

            } while (c.moveToNext());
        }
        c.close();
        return events;
    }

    /**
     * A lighter form of getEventsMy that fills only the id and name. It needs no media lookups and
     * throws no ParseException, because no dates are parsed.
     */
    public ArrayList<Event> getEventsMyShortcut() {
        ArrayList<Event> events = new ArrayList<>();
        // Same state, deleted and language filters as getEventsMy, but without the media
        // subqueries.
        String selectQuery = "SELECT * "
                +"FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT +
                " = ET." + EventSupport.ID_EVENT + " WHERE " +EventSupport.STATE+"='"+EventSupport.EVENT_ACTIVE+"' AND "+
                EventSupport.DELETED + " = 0 AND ET."+ EventSupport.LANGUAGE+" = '" + Const.getLanguage()+"'";

        selectQuery +=  " ORDER BY datetime("+EventSupport.EVENT_START_DATE + ") DESC";



        Cursor c = db.rawQuery(selectQuery);


        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                // ID_EVENT is read by its plain column name, without the alias the detail queries
                // use.
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                events.add(event);

            } while (c.moveToNext());
        }
        c.close();
        return events;
    }


}
