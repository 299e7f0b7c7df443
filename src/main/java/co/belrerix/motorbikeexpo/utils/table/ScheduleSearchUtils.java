/*
 * Reads the schedule data of one event from the local database to fill search filters and the list
 * of items the user has marked. getDates gives one entry per calendar day with schedules, and
 * getThematicsArea gives the schedule types found on one chosen day. getEventSchedulesUGC returns
 * the schedules that have a favourite flag, a non-empty note or at least one photo. Each query
 * keeps only rows not marked deleted, and translated names follow Const.getLanguage(). Timestamps
 * are parsed with DateUtils.FORMAT_DATE_TIME, and a ParseException passes up to the caller.
 */
package co.belrerix.motorbikeexpo.utils.table;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.EventUGCDataSupport;
import co.belrerix.lib.entities.support.PhotoSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.entities.support.ScheduleTypeSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleSearchUtils {
    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * selectedDate goes through SQLite date(), so only its day part counts. GROUP BY on the type
     * column yields one entry per schedule type on that day. Each entry holds the type id as its
     * value and the translated type name as its visible text.
     */
    public ArrayList<ObjectHelper> getThematicsArea(String idEvent, String selectedDate) {
        ArrayList<ObjectHelper> thematicsArea = new ArrayList<>();

        String query;
        query = "SELECT" +
                " ST." + ScheduleTypeSupport.NAME + ",S." + ScheduleSupport.SCHEDULE_TYPE + " FROM " + ScheduleSupport.TABLE_NAME + " S" +
                " LEFT JOIN " + ScheduleTypeSupport.TABLE_NAME + " ST ON S." + ScheduleSupport.SCHEDULE_TYPE +
                " = ST." + ScheduleTypeSupport.ID_SCHEDULE_TYPE +
                " WHERE S." + ScheduleSupport.ID_EVENT + " = " + DatabaseUtils.sqlEscapeString(idEvent) +
                " AND S." + ScheduleSupport.DELETED + " = 0" +
                " AND ST." + ScheduleTypeSupport.LANGUAGE + "='" + Const.getLanguage() + "'" +
                " AND (date(" + ScheduleSupport.SCHEDULE_START + ")" + " = date(" + DatabaseUtils.sqlEscapeString(selectedDate) + "))" +
                " GROUP BY " + ScheduleSupport.SCHEDULE_TYPE + "" +
                " ORDER BY ST." + ScheduleTypeSupport.NAME;

        Cursor c = db.rawQuery(query);
        Log.i("ScheduleSearch", query);
        if (c.moveToFirst()) {
            do {
                ObjectHelper helper = new ObjectHelper();
                helper.setValueString(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_TYPE)));
                helper.setVisualValue(c.getString(c.getColumnIndex(ScheduleTypeSupport.NAME)));
                thematicsArea.add(helper);
            } while (c.moveToNext());
        }
        c.close();


        return thematicsArea;
    }

    /**
     * GROUP BY date(start) gives one row per day. The start time read for that day comes from
     * whichever row SQLite picks for the group, so only its date part is meaningful. The visible
     * text is that date formatted with FORMAT_DATE_SCHEDULE.
     */
    public ArrayList<ObjectHelper> getDates(String idEvent) throws ParseException {
        ArrayList<ObjectHelper> dates = new ArrayList<>();
        Date d;

        Cursor c = db.rawQuery("SELECT " + ScheduleSupport.SCHEDULE_START + " FROM " + ScheduleSupport.TABLE_NAME +
                " WHERE " + ScheduleSupport.ID_EVENT + " = " + DatabaseUtils.sqlEscapeString(idEvent) +
                " AND " + ScheduleSupport.DELETED + " = 0" +
                " GROUP BY date(" + ScheduleSupport.SCHEDULE_START + ")");

        // The finally block closes the cursor even when parsing a start value throws a
        // ParseException.
        try {
        if (c.moveToFirst()) {
            do {
                ObjectHelper helper = new ObjectHelper();
                d = DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport
                        .SCHEDULE_START)));

                helper.setValueDate(d);
                helper.setVisualValue(DateUtils.FORMAT_DATE_SCHEDULE.format(d));

                dates.add(helper);
            } while (c.moveToNext());
        }
        } finally {
            c.close();
        }

        return dates;
    }

    /**
     * The result is sorted by start time. A returned Schedule carries the user's note, favourite
     * state with its id and revision, and the number of photos.
     */
    public ArrayList<Schedule> getEventSchedulesUGC(String idEvent) throws ParseException {

        ArrayList<Schedule> dates = new ArrayList<>();
        Schedule schedule;
        String query = "";

        // Schedules with a favourite, a note or at least one photo
        query = "SELECT STY." + ScheduleTypeSupport.NAME + " AS TYPE,s." + ScheduleSupport.ID_SCHEDULE + " AS ID," +
                "(SELECT Count(*) FROM " + PhotoSupport.TABLE_NAME + " Where " + PhotoSupport.TABLE_NAME +
                "." + PhotoSupport.ID_MODULE + " = s." + ScheduleSupport.ID_SCHEDULE + " AND " + PhotoSupport.TABLE_NAME + "."
                + PhotoSupport.DELETED + " = 0) AS PhotoNum," +
                "* FROM " + ScheduleSupport.TABLE_NAME + " s" +
                " LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION + " st ON s." + ScheduleSupport.ID_SCHEDULE + " = st." + ScheduleSupport.ID_SCHEDULE +
                " LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON s." + ScheduleSupport.ID_SCHEDULE + "= UGC." + EventUGCDataSupport.ID_MODULE +
                " LEFT JOIN " + ScheduleTypeSupport.TABLE_NAME + " STY ON s." + ScheduleSupport.SCHEDULE_TYPE + "= STY." + ScheduleTypeSupport.ID_SCHEDULE_TYPE +
                " WHERE s." + ScheduleSupport.ID_EVENT + " = " + DatabaseUtils.sqlEscapeString(idEvent) + " AND st." + ScheduleSupport.LANGUAGE + " ='" + Const.getLanguage() + "'" +
                " AND (STY." + ScheduleTypeSupport.LANGUAGE + " ='" + Const.getLanguage() + "' OR STY." + ScheduleTypeSupport.LANGUAGE + " IS NULL)" +
                " AND s." + ScheduleSupport.DELETED + " = 0" +
                " AND (UGC." + EventUGCDataSupport.FAVOURITE + " = 1 OR (UGC." + EventUGCDataSupport.NOTE + " <>'' AND UGC." + EventUGCDataSupport.NOTE + " IS NOT NULL)" +
                " OR PhotoNum > 0)";

        query += " ORDER BY datetime(" + ScheduleSupport.SCHEDULE_START + ")";

        Cursor c = db.rawQuery(query);

        try {
        if (c.moveToFirst()) {
            do {
                schedule = new Schedule();
                // The ID and TYPE aliases are read instead of plain column names, because SELECT *
                // brings id and name columns from several joined tables.
                schedule.setId(c.getString(c.getColumnIndex("ID")));
                schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
                schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
                schedule.setDescription(c.getString(c.getColumnIndex(ScheduleSupport.DESCRIPTION)));
                schedule.setSpeaker(c.getString(c.getColumnIndex(ScheduleSupport.SPEAKER)));
                schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
                schedule.setLocation(c.getString(c.getColumnIndex(ScheduleSupport.LOCATION)));
                schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
                schedule.setScheduleType(c.getString(c.getColumnIndex("TYPE")));

                // Start and end are parsed only when present. A NULL value leaves that field unset
                // instead of being passed to the parser.
                if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null) {
                    schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport
                            .SCHEDULE_START))));
                }
                if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null) {
                    schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
                }

                schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
                schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
                schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
                schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
                // The photo count comes from the PhotoNum subquery, not from a joined table, so
                // each schedule row carries its own total.
                schedule.setPhotoCount(c.getInt(c.getColumnIndex("PhotoNum")));

                dates.add(schedule);
            } while (c.moveToNext());
        }
        } finally {
            c.close();
        }

        return dates;
    }

}
