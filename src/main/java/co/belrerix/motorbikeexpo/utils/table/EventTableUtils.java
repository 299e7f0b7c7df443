/*
 * Reads and writes the local event records through the shared database helper. Two write paths
 * store an event row together with its translations and media, and three small updates change an
 * event's state or its deleted flag. Raw-SQL queries read events back, joined with the translation
 * row for the current language and with media paths. The state set by downloadEvent and
 * deleteEventFromMy decides which list returns an event: available rows show in getEventsAvailable
 * and getEventsPast, active rows in getEventsMy and getEventsMyShortcut, and rows flagged deleted
 * drop out of all four lists. Every id placed into SQL passes through quote first.
 */
package co.belrerix.motorbikeexpo.utils.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.EventTranslationTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.EventTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.EventModuleSupport;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.motorbikeexpo.utils.HomeButtonHelper;
import co.belrerix.motorbikeexpo.utils.entities.EventHeaderUtils;
import co.belrerix.motorbikeexpo.utils.entities.EventUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class EventTableUtils {

    /**
     * Shared helper taken from SQLdataHelper.getInstance when the object is built; every update,
     * insert and raw query here runs through it, so all instances of this class work on the same
     * database.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    public EventTableUtils() {
    }

    // DATABASE EVENTS

    public String addEvent(EventHeaderUtils event,
                           ArrayList<EventTranslation> eventModel,
                           ArrayList<Media> imageModel,
                           boolean deleted) {
        // Stores a header-level event as an upsert: the row is first updated in place, then
        // offered for insert, and its translations and media are written after that. Returns the
        // event id it was given, unchanged.
        ContentValues values = new ContentValues();

        values.put(EventSupport.ID_EVENT, event.getIdEvent());
        values.put(EventSupport.ADDRESS, event.getAddress());
        values.put(EventSupport.CITY, event.getCity());
        values.put(EventSupport.ZIP_CODE, event.getZipCode());
        values.put(EventSupport.PROVINCE_STATE, event.getProvinceState());
        values.put(EventSupport.COUNTRY, event.getCountry());
        values.put(EventSupport.TIMEZONE, event.getTimezone());
        // Dates are stored as text formatted by DateUtils.FORMAT_DATE_TIME, and the read methods
        // parse them back with the same formatter. Changing the format on one side alone breaks
        // the round trip and raises ParseException on read.
        values.put(EventSupport.EVENT_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventStartDate()));
        values.put(EventSupport.EVENT_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventEndDate()));
        values.put(EventSupport.EVENT_VISIBILITY_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityStartDate()));
        values.put(EventSupport.EVENT_VISIBILITY_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityEndDate()));
        // The deleted argument reaches only the update below. An existing row is marked 1 or 0 and
        // keeps its STATE, since STATE is not in values yet.
        values.put(EventSupport.DELETED, deleted ? 1 : 0);

        // Colors arrive without the leading hash and are stored with it, so FF0000 is saved as
        // #FF0000. The read methods hand the stored text back with the hash included.
        values.put(EventSupport.TEXT_COLOR, "#" + event.getTextColor());
        values.put(EventSupport.BAR_COLOR, "#" + event.getBarColor());
        values.put(EventSupport.HOMEPAGE_SERVICE_COLOR, "#" + event.getHomePageServiceColor());
        values.put(EventSupport.PAGE_BACKGROUND_COLOR_COLOR, "#" + event.getPageBackgroundColor());
        values.put(EventSupport.PAGE_ICON_COLOR, "#" + event.getPageIconColor());
        values.put(EventSupport.PAGE_LINK_COLOR, "#" + event.getPageLinkColor());

        // Changes no row when the id is not in the table yet; in that case the insert below
        // creates the row.
        db.update(EventSupport.TABLE_NAME, values,
                EventSupport.ID_EVENT + " =" + quote(event.getIdEvent()));

        // These two puts come after the update so that they reach only the insert. A newly created
        // row therefore starts not deleted and in the available state, whatever deleted was. The
        // insert uses the helper's conflict-ignoring insert, which is the path for ids the update
        // did not find.
        values.put(EventSupport.DELETED, 0);
        values.put(EventSupport.STATE, EventSupport.EVENT_AVAILABLE);

        db.insertWithOnConflictIgnore(EventSupport.TABLE_NAME, values);

        EventTranslationTable ett = new EventTranslationTable();
        MediaTable mt = new MediaTable();

        // Each translation and each media item is handed on one at a time; empty lists simply skip
        // the loops. Media rows are tagged with the event table name as their owner table.
        for (int i = 0; i < eventModel.size(); i++) {
            ett.addEventLanguageField(eventModel.get(i));
        }

        for (int i = 0; i < imageModel.size(); i++) {
            mt.addMedia(imageModel.get(i), EventSupport.TABLE_NAME);
        }

        return event.getIdEvent();
    }

    public String updateEvent(EventUtils event,
                             ArrayList<EventTranslation> eventModel,
                             ArrayList<Media> imageModel,
                             boolean deleted) {
        // Overwrites an existing event's fields, including the contact, web and GPS fields that
        // addEvent does not write, then updates its translations and adds its media. Unlike
        // addEvent there is no insert, so an id not yet in the table leaves the event table
        // unchanged while the translation and media loops still run.
        ContentValues values = new ContentValues();

        values.put(EventSupport.ADDRESS, event.getAddress());
        values.put(EventSupport.CITY, event.getCity());
        values.put(EventSupport.ZIP_CODE, event.getZipCode());
        values.put(EventSupport.PROVINCE_STATE, event.getProvinceState());
        values.put(EventSupport.COUNTRY, event.getCountry());
        values.put(EventSupport.PHONE_NUMBER, event.getPhoneNumber());
        values.put(EventSupport.FAX_NUMBER, event.getFaxNumber());
        values.put(EventSupport.EMAIL, event.getEmail());
        values.put(EventSupport.WEB_SITE, event.getWebSite());
        values.put(EventSupport.GPS_COORDS_X, event.getGpsCoordsX());
        values.put(EventSupport.GPS_COORDS_Y, event.getGpsCoordsY());
        values.put(EventSupport.TIMEZONE, event.getTimezone());
        values.put(EventSupport.EVENT_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventStartDate()));
        values.put(EventSupport.EVENT_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventEndDate()));
        values.put(EventSupport.EVENT_VISIBILITY_START_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityStartDate()));
        values.put(EventSupport.EVENT_VISIBILITY_END_DATE, DateUtils.FORMAT_DATE_TIME.format(event.getEventVisibilityEndDate()));
        values.put(EventSupport.TEXT_COLOR, "#" + event.getTextColor());
        // STATE is never written here, so an update keeps the event in whichever list it was
        // already in; only the deleted flag follows the argument.
        values.put(EventSupport.DELETED, deleted ? 1 : 0);

        values.put(EventSupport.BAR_COLOR, "#" + event.getBarColor());
        values.put(EventSupport.HOMEPAGE_SERVICE_COLOR, "#" + event.getHomePageServiceColor());
        values.put(EventSupport.PAGE_BACKGROUND_COLOR_COLOR, "#" + event.getPageBackgroundColor());
        values.put(EventSupport.PAGE_ICON_COLOR, "#" + event.getPageIconColor());
        values.put(EventSupport.PAGE_LINK_COLOR, "#" + event.getPageLinkColor());

        db.update(EventSupport.TABLE_NAME, values,
                EventSupport.ID_EVENT + " = " + quote(event.getIdEvent()));

        EventTranslationTable ett = new EventTranslationTable();
        MediaTable mt = new MediaTable();

        // Translations go through the update variant here, while media use the same addMedia call
        // as addEvent.
        for (int i = 0; i < eventModel.size(); i++) {
            ett.updateEventLanguageField(eventModel.get(i));
        }

        for (int i = 0; i < imageModel.size(); i++) {
            mt.addMedia(imageModel.get(i), EventSupport.TABLE_NAME);
        }

        return event.getIdEvent();
    }

    public void downloadEvent(String idEvent) {
        ContentValues values = new ContentValues();

        // Moves an event into the active state. getEventsMy and getEventsMyShortcut filter on that
        // state, and it takes the event out of getEventsAvailable and getEventsPast. The deleted
        // flag is not touched.
        values.put(EventSupport.STATE, EventSupport.EVENT_ACTIVE);
        String where = EventSupport.ID_EVENT + " = " + quote(idEvent);
        db.update(EventSupport.TABLE_NAME, values, where);
    }

    public void deleteEvent(String idEvent) {
        ContentValues values = new ContentValues();
        // Soft delete: the row stays and only DELETED becomes 1, which every list query here
        // excludes with DELETED = 0. getEventDetail, getEventColorDetail,
        // getEventUsefulInformation, getLogo and getTimeZone do not check the flag and still
        // return data for the row.
        values.put(EventSupport.DELETED, 1);
        db.update(EventSupport.TABLE_NAME, values, EventSupport.ID_EVENT + " = " + quote(idEvent));
    }

    public void deleteEventFromMy(String idEvent) {
        ContentValues values = new ContentValues();
        // Undoes downloadEvent by putting the event back into the available state. It then leaves
        // the active lists and can again appear in getEventsAvailable or getEventsPast, depending
        // on its dates.
        values.put(EventSupport.STATE, EventSupport.EVENT_AVAILABLE);
        db.update(EventSupport.TABLE_NAME, values, EventSupport.ID_EVENT + " = " + quote(idEvent));
    }

    public Event getEventDetail(String id) throws ParseException {
        // Builds one full event from the event row, its translation in Const.getLanguage() and the
        // media row that translation names as BACKGROUND_IMAGE. The ET.LANGUAGE test sits in
        // WHERE, so an event with no translation in the current language yields no row despite the
        // LEFT JOIN. E's id is selected first under the alias ID_EVENT, because SELECT * over this
        // join repeats the id column from the translation table.
        String query = "SELECT E." +  EventSupport.ID_EVENT + " AS ID_EVENT," +
                "* FROM " +  EventSupport.TABLE_NAME + " E LEFT JOIN " +
                EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " " +
                "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON ET." + EventSupport.BACKGROUND_IMAGE + "=M." + MediaSupport.ID_MEDIA + " " +
                "WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " " +
                "AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);
        // Stays null when nothing matches, and that null is returned. When several rows come back,
        // each builds a new Event and only the last one is returned.
        Event event = null;

        if (c.moveToFirst()) {
            do {
                event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex("ID_EVENT")));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));
                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                // Each date is parsed only when its column is not null, so a missing date leaves
                // the Event field unset. A non-null text in another format throws ParseException
                // out of the method.
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null) {
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE))));
                }
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null) {
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE))));
                }
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                // PATH comes from the media table through the background-image join. It is null
                // when the translation names no media or when that media row is missing.
                event.setBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));
                event.setBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            }
            while (c.moveToNext());
        }
        c.close();
        return event;
    }

    public Event getEventUsefulInformation(String id) {
        // Reads only the colors and the info background image for one event, joining media on the
        // translation's INFO_BACKGROUND_IMAGE instead of BACKGROUND_IMAGE.
        String query = "SELECT * FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " +
                EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " " +
                "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON ET." + EventSupport.INFO_BACKGROUND_IMAGE + "= M." + MediaSupport.ID_MEDIA + " " +
                "WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);
        // Always returned non-null. When no row matches, not even the id is set, because
        // setIdEvent runs inside the loop.
        Event event = new Event();

        if (c.moveToFirst()) {
            do {
                // The id is copied from the argument rather than the cursor, so the result carries
                // exactly the string passed in.
                event.setIdEvent(id);
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setInfoBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            }
            while (c.moveToNext());
        }
        c.close();
        return event;
    }

    public Event getEventColorDetail(String id) {
        // Same query as getEventDetail, but only the name, colors, size and background image are
        // read and no dates are parsed. A blank Event rather than null comes back when no row
        // matches.
        String query = "SELECT E." +  EventSupport.ID_EVENT + " AS ID_EVENT," +
                "* FROM " +  EventSupport.TABLE_NAME + " E LEFT JOIN " +
                EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " " +
                "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON ET." + EventSupport.BACKGROUND_IMAGE + "=M." + MediaSupport.ID_MEDIA + " " +
                "WHERE E." + EventSupport.ID_EVENT + "=" + quote(id) + " " +
                "AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);
        Event event = new Event();

        if (c.moveToFirst()) {
            do {
                event.setIdEvent(c.getString(c.getColumnIndex("ID_EVENT")));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setBackgroundImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));
            }
            while (c.moveToNext());
        }
        c.close();
        return event;
    }

    public ArrayList<Event> getEventsAvailable(String search, String listIdEvent, boolean includeIn) throws ParseException {
        // Lists non-deleted events in the available state whose visibility window contains today
        // and whose end date is still ahead, with their current-language translation. The two
        // scalar subqueries turn the LOGO and BACKGROUND_IMAGE media ids into paths under the
        // aliases the loop reads; each path is null when no media row has that id. date('now') is
        // SQLite's current UTC date as text, and the BETWEEN and < tests compare it as text with
        // the stored dates.
        String query = "SELECT *," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON " +
                "E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " WHERE " + EventSupport.STATE +
                "='" + EventSupport.EVENT_AVAILABLE + "' AND " + EventSupport.DELETED + " = 0 " +
                "AND date('now') BETWEEN E." + EventSupport.EVENT_VISIBILITY_START_DATE + " AND E." + EventSupport.EVENT_VISIBILITY_END_DATE + " " +
                "AND date('now') < E." + EventSupport.EVENT_END_DATE +
                " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        // A null search adds no text filter. An empty one adds LIKE '%%', which drops only rows
        // whose name, description and slogan are all null. Percent and underscore characters in
        // the search still act as LIKE wildcards, because only quotes are doubled.
        if (search != null) {
            // double the quotes so the search text stays inside the SQL literal
            String escapedSearch = search.replace("'", "''");
            query += " AND (ET." + EventSupport.NAME + " LIKE '%" + escapedSearch + "%' OR ET." + EventSupport.DESCRIPTION + " LIKE '%" + escapedSearch + "%' OR ET." + EventSupport.SLOGAN + " LIKE '%" + escapedSearch + "%')";
        }
        // listIdEvent must not be null and is expected to end with one separator, which substring
        // drops. For example, 'a','b', becomes IN ('a','b'), or NOT IN when includeIn is false.
        // The ids are inserted as given, so any quoting must already be in the string. An empty
        // string skips this filter whatever includeIn is.
        if (listIdEvent.length() > 0) {
            query += " AND E." + EventSupport.ID_EVENT + " " + (includeIn ? "" : "NOT") + " IN (" + listIdEvent.substring(0, listIdEvent.length() - 1) + ")";
        }
        // Ordering goes through SQLite's datetime(), which yields null for text it cannot read as
        // a date; such rows sort first in ascending order.
        query += " ORDER BY datetime(" + EventSupport.EVENT_START_DATE + ")";
        // The full SQL, search text included, is written to the Android log under the EVENT_QUERY
        // tag.
        Log.i("EVENT_QUERY", query);
        Cursor c = db.rawQuery(query);
        ArrayList<Event> listEvent = new ArrayList<Event>();
        Event event;
        if (c.moveToFirst()) {
            do {
                event = new Event();
                // Reading ID_EVENT by name gives the right value even though both E and ET carry
                // that column: the join condition makes the two equal, and the language filter
                // drops rows that have no translation.
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));
                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null) {
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE))));
                }
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null) {
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE))));
                }
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                // LOGO and BACKGROUND are the subquery aliases, so these hold media paths rather
                // than media ids.
                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));
                listEvent.add(event);
            }
            while (c.moveToNext());
        }
        c.close();
        return listEvent;
    }

    public Event getLogo(Event event) {
        // Fills in the logo path on the given Event and returns that same object. The path comes
        // from the media row named by LOGO in the current-language translation row. The event's id
        // must already be set, because it is quoted into the WHERE clause.
        String query = "SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " M, " + EventSupport.TABLE_NAME_TRANSLATION + " ET " +
                "WHERE M." + MediaSupport.ID_MEDIA + " = ET." + EventSupport.LOGO + " " +
                "AND ET." + EventSupport.ID_EVENT + " = " + quote(event.getIdEvent()) + " " +
                "AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        // When no row matches, the loop never runs and the Event's logo is left as it was.
        if (c.moveToFirst()) {
            do {
                event.setLogo(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            }
            while (c.moveToNext());
        }
        c.close();
        return event;
    }

    public ArrayList<Event> getEventsPast(String search) throws ParseException {
        // Same listing as getEventsAvailable, but for events whose end date lies before today
        // while the visibility window still contains today, and without the id-list filter. An
        // available, visible event therefore moves from the available list to this one once its
        // end date passes. A row whose end text equals today's date text exactly falls in neither
        // list.
        String query = "SELECT *," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON " +
                "E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " WHERE " + EventSupport.STATE +
                "='" + EventSupport.EVENT_AVAILABLE + "' AND " + EventSupport.DELETED + " = 0 " +
                "AND date('now') BETWEEN E." + EventSupport.EVENT_VISIBILITY_START_DATE + " AND E." + EventSupport.EVENT_VISIBILITY_END_DATE + " " +
                "AND date('now') > E." + EventSupport.EVENT_END_DATE + " AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        if (search != null) {
            // double the quotes so the search text stays inside the SQL literal
            String escapedSearch = search.replace("'", "''");
            query += " AND (ET." + EventSupport.NAME + " LIKE '%" + escapedSearch + "%' " +
                    "OR ET." + EventSupport.DESCRIPTION + " LIKE '%" + escapedSearch + "%' " +
                    "OR ET." + EventSupport.SLOGAN + " LIKE '%" + escapedSearch + "%')";
        }
        query += " ORDER BY datetime(" + EventSupport.EVENT_START_DATE + ")";
        Cursor c = db.rawQuery(query);
        ArrayList<Event> listEvent = new ArrayList<Event>();
        Event event = null;
        if (c.moveToFirst()) {
            do {
                event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                event.setSlogan(c.getString(c.getColumnIndex(EventSupport.SLOGAN)));
                event.setDescription(c.getString(c.getColumnIndex(EventSupport.DESCRIPTION)));
                event.setAddress(c.getString(c.getColumnIndex(EventSupport.ADDRESS)));
                event.setCity(c.getString(c.getColumnIndex(EventSupport.CITY)));
                event.setZipCode(c.getString(c.getColumnIndex(EventSupport.ZIP_CODE)));
                event.setProvinceState(c.getString(c.getColumnIndex(EventSupport.PROVINCE_STATE)));
                event.setCountry(c.getString(c.getColumnIndex(EventSupport.COUNTRY)));
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null) {
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE))));
                }
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null) {
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE))));
                }
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));
                listEvent.add(event);
            }
            while (c.moveToNext());
        }
        c.close();
        return listEvent;
    }

    public ArrayList<Event> getEventsMy() throws ParseException {
        // Lists the non-deleted events that downloadEvent put in the active state, translated into
        // the current language and ordered by start date. Unlike the available and past lists it
        // applies no visibility or date window, so an active event stays here after it ends.
        String query = "SELECT *," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.LOGO + ") as LOGO," +
                "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + EventSupport.BACKGROUND_IMAGE + ") as BACKGROUND " +
                "FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET ON " +
                "E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " WHERE" +
                " " + EventSupport.STATE + "='" + EventSupport.EVENT_ACTIVE + "' AND " +
                EventSupport.DELETED + " = 0 " +
                "AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        query += " ORDER BY datetime(" + EventSupport.EVENT_START_DATE + ")";
        Cursor c = db.rawQuery(query);
        ArrayList<Event> listEvent = new ArrayList<Event>();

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
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE)) != null) {
                    event.setEventStartDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_START_DATE))));
                }
                if(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE)) != null) {
                    event.setEventEndDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(EventSupport.EVENT_END_DATE))));
                }
                event.setTextColor(c.getString(c.getColumnIndex(EventSupport.TEXT_COLOR)));
                event.setBarColor(c.getString(c.getColumnIndex(EventSupport.BAR_COLOR)));
                event.setLogo(c.getString(c.getColumnIndex("LOGO")));
                event.setBackgroundImage(c.getString(c.getColumnIndex("BACKGROUND")));
                event.setSize(c.getInt(c.getColumnIndex(EventSupport.SIZE)));
                event.setHomePageServiceColor(c.getString(c.getColumnIndex(EventSupport.HOMEPAGE_SERVICE_COLOR)));
                event.setPageBackgroundColor(c.getString(c.getColumnIndex(EventSupport.PAGE_BACKGROUND_COLOR_COLOR)));
                event.setPageIconColor(c.getString(c.getColumnIndex(EventSupport.PAGE_ICON_COLOR)));
                event.setPageLinkColor(c.getString(c.getColumnIndex(EventSupport.PAGE_LINK_COLOR)));
                listEvent.add(event);
            }
            while (c.moveToNext());
        }
        c.close();
        return listEvent;
    }

    public ArrayList<Event> getEventsMyShortcut() {
        // Lighter form of getEventsMy with the same filter and order, but without the media
        // subqueries. Only the id and name are filled in, so no dates are parsed and no
        // ParseException is declared.
        String query = "SELECT * FROM " + EventSupport.TABLE_NAME + " E LEFT JOIN " +
                EventSupport.TABLE_NAME_TRANSLATION + " ET ON E." + EventSupport.ID_EVENT + " = ET." + EventSupport.ID_EVENT + " WHERE" +
                " " + EventSupport.STATE + "='" + EventSupport.EVENT_ACTIVE + "' AND " +
                EventSupport.DELETED + " = 0 " +
                "AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'" +
                " ORDER BY datetime(" + EventSupport.EVENT_START_DATE + ")";
        Cursor c = db.rawQuery(query);
        ArrayList<Event> listEvent = new ArrayList<Event>();

        if (c.moveToFirst()) {
            do {
               Event event = new Event();
                event.setIdEvent(c.getString(c.getColumnIndex(EventSupport.ID_EVENT)));
                event.setName(c.getString(c.getColumnIndex(EventSupport.NAME)));
                listEvent.add(event);
            }
            while (c.moveToNext());
        }
        c.close();
        return listEvent;
    }

    public ArrayList<HomeButtonHelper> getEventModules(String eventId, String textColor, String barColor) {
        // Returns the event's modules with ACTIVE = 1 in ascending PRIORITY order, one
        // HomeButtonHelper each.
        String query = "SELECT * FROM " + EventModuleSupport.TABLE_NAME + " WHERE " + EventModuleSupport.ID_EVENT + " = " + quote(eventId)  +
                " AND " + EventModuleSupport.ACTIVE + " = 1 ORDER BY " + EventModuleSupport.PRIORITY;
        Cursor c = db.rawQuery(query);
        ArrayList<HomeButtonHelper> listEvent = new ArrayList<HomeButtonHelper>();
        HomeButtonHelper module ;
        if (c.moveToFirst()) {
            do {
                module = new HomeButtonHelper();
                module.setName(c.getString(c.getColumnIndex(EventModuleSupport.MODULE)));
                module.setPriority(c.getInt(c.getColumnIndex(EventModuleSupport.PRIORITY)));
                // The text and bar colors are not read from the database; the caller's values are
                // copied onto every button.
                module.setTextColor(textColor);
                module.setBackgroundColor(barColor);
                listEvent.add(module);
            }
            while (c.moveToNext());
        }
        c.close();
        return listEvent;
    }

    public String getTimeZone(String eventId) {
        // Returns the stored timezone text for one event without checking its state or deleted
        // flag.
        String query = "SELECT " + EventSupport.TIMEZONE + " FROM " + EventSupport.TABLE_NAME +
                " WHERE " + EventSupport.ID_EVENT + "=" + quote(eventId);
        Cursor c = db.rawQuery(query);
        // Stays empty when the id is not found. A null column value replaces it and comes back as
        // null, and with several matching rows the last one wins.
        String timeZone = "";

        if (c.moveToFirst()) {
            do {
                timeZone = c.getString(c.getColumnIndex(EventSupport.TIMEZONE));
            }
            while (c.moveToNext());
        }
        c.close();
        return timeZone;
    }

    /**
     * Turns any value into a SQL string literal with DatabaseUtils.sqlEscapeString, which wraps it
     * in single quotes and doubles any quotes inside, so it's becomes 'it''s'. A null value goes
     * through String.valueOf first and so becomes the literal 'null'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
