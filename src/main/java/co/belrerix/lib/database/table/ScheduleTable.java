/*
 * Reads and writes the schedule rows of an event in the local SQLite database, through the shared
 * SQLdataHelper instance. Each read builds a SQL string that joins the schedule table with its
 * translation table for the current language (Const.getLanguage()) and with the user data table
 * (favourite, note and their ids and revisions). Each read then walks the cursor and maps each row
 * to a Schedule or ObjectHelper. Start and end times are written as text with
 * DateUtils.FORMAT_DATE_TIME and parsed back with the same formatter. Most reads hide rows whose
 * deleted flag is set, and deleteSchedule sets that flag instead of removing the row.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.ScheduleTranslation;
import co.belrerix.lib.entities.support.EventUGCDataSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.entities.support.ScheduleTypeSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleTable
{
	/**
	 * Only language-neutral columns live here; title, description, language and attachment are
	 * read from the translation table by the queries below. id_schedule is the primary key, so
	 * each schedule id has at most one row. The start and end columns hold the text produced by
	 * FORMAT_DATE_TIME.
	 */
	public static String CREATE_SCHEDULE_TABLE = "CREATE TABLE IF NOT EXISTS " + ScheduleSupport.TABLE_NAME +" (" +
			ScheduleSupport.ID_SCHEDULE + " VARCHAR(36) ," +
			ScheduleSupport.ID_EVENT + " VARCHAR(36)," +
			ScheduleSupport.SCHEDULE_TYPE + " VARCHAR(36)," +
			ScheduleSupport.LOCATION + " VARCHAR(150)," +
			ScheduleSupport.SPEAKER + " VARCHAR(500)," +
			ScheduleSupport.SPONSOR + " VARCHAR(500)," +
			ScheduleSupport.DELETED + " INTEGER," +
			ScheduleSupport.SCHEDULE_START + " DATE," +
			ScheduleSupport.SCHEDULE_END + " DATE," +
			"PRIMARY KEY (" + ScheduleSupport.ID_SCHEDULE + "))";

	public static String DROP_SCHEDULE_TABLE = "DROP TABLE IF EXISTS " + ScheduleSupport.TABLE_NAME;


	/**
	 * The singleton helper is taken once per table object, and every query and write below goes
	 * through it.
	 */
	SQLdataHelper db = SQLdataHelper.getInstance();


	/**
	 * Returns the event's non-deleted schedules, ordered by start time. The WHERE test on
	 * ST.language drops any schedule that has no translation in the current language, even though
	 * the join is a LEFT JOIN.
	 */
	public ArrayList<Schedule> getEventSchedules(String idEvent, String searchString, String conditions) throws ParseException
	{
		ArrayList<Schedule> schedules = new ArrayList <Schedule>();
		String query =	"SELECT * FROM " + ScheduleSupport.TABLE_NAME + " S " +
						"LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION + " ST ON S." + ScheduleSupport.ID_SCHEDULE + " = ST." + ScheduleSupport.ID_SCHEDULE + " " +
						"LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON S." + ScheduleSupport.ID_SCHEDULE + "=UGC." + EventUGCDataSupport.ID_MODULE + " " + 
						"WHERE S." + ScheduleSupport.ID_EVENT + " = "+ DatabaseUtils.sqlEscapeString(idEvent) +" " +
						"AND ST." + ScheduleSupport.LANGUAGE + " = '"+ Const.getLanguage() +"' " +
						"AND S." + ScheduleSupport.DELETED + " = 0";

		// A null search string adds no filter. Otherwise the text is wrapped in % on both sides,
		// so it matches anywhere in the location or the title. Any % or _ typed by the user also
		// acts as a wildcard.
		if(searchString != null)
		{
			// the search text is written as a quoted string literal pattern
			String escapedSearch = DatabaseUtils.sqlEscapeString("%" + searchString + "%");
			query = query + " AND (S." + ScheduleSupport.LOCATION + " LIKE "+ escapedSearch + " OR ST." + ScheduleSupport.TITLE + " LIKE "+ escapedSearch + ")";
		}
		if (conditions != null)
		{
			query = query + " AND "+ conditions;
		}

		// datetime() makes SQLite order by the parsed time value rather than by the raw text.
		query = query + " ORDER BY datetime(S." + ScheduleSupport.SCHEDULE_START + ")";
		Cursor c = db.rawQuery(query);
		Log.i("ScheduleTable", query);
		// An empty result skips the loop, and an empty list is returned.
		if (c.moveToFirst())
		{
			do
			{
				Schedule schedule = new Schedule();
				schedule.setId(c.getString(c.getColumnIndex(ScheduleSupport.ID_SCHEDULE)));
				schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
				// The UGC columns come from a LEFT JOIN, so a schedule with no user data row still
				// appears, with null note, revisions and ids.
				schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				schedule.setDescription(c.getString(c.getColumnIndex(ScheduleSupport.DESCRIPTION)));
				schedule.setSpeaker(c.getString(c.getColumnIndex(ScheduleSupport.SPEAKER)));
				schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
				schedule.setLocation(c.getString(c.getColumnIndex(ScheduleSupport.LOCATION)));
				schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				// A null start leaves startAt unset. A non-null value must match FORMAT_DATE_TIME,
				// or parse throws a ParseException to the caller.
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null)
				{
					schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START))));
				}
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null)
				{
					schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
				}
				schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				schedules.add(schedule);
			}
			while (c.moveToNext());
		}
		c.close();
		return schedules;
	}
	
	/**
	 * Loads one schedule by id, with its type name and attachment details. Unlike the list
	 * queries, this one does not test the deleted flag, so a soft-deleted schedule can still be
	 * loaded here.
	 */
	public Schedule getSchedule(String scheduleID) throws ParseException
	{
		Schedule schedule = new Schedule();
		// The type name is aliased TYPE so it can be read by a name of its own among the columns
		// that SELECT * brings in. The STY.language IS NULL branch keeps schedules that have no
		// matching type row.
		String query = "SELECT STY." + ScheduleTypeSupport.NAME + " AS TYPE,* FROM " + ScheduleSupport.TABLE_NAME + " S " +
						"LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION  + " ST ON S." +ScheduleSupport.ID_SCHEDULE+ " = ST."+ScheduleSupport.ID_SCHEDULE+ " " +
						"LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON ST." + ScheduleSupport.ATTACHMENT + "=M." + MediaSupport.ID_MEDIA + " " +
						"LEFT JOIN " + EventUGCDataSupport.TABLE_NAME+ " UGC ON S." +ScheduleSupport.ID_SCHEDULE+ "=UGC."+EventUGCDataSupport.ID_MODULE+" "+
						"LEFT JOIN " + ScheduleTypeSupport.TABLE_NAME + " STY ON S." + ScheduleSupport.SCHEDULE_TYPE + "= STY." + ScheduleTypeSupport.ID_SCHEDULE_TYPE + " " +
						"WHERE S." + ScheduleSupport.ID_SCHEDULE + " = "+DatabaseUtils.sqlEscapeString(scheduleID)+" " +
						"AND ST." + ScheduleSupport.LANGUAGE + " = '"+Const.getLanguage()+"' "+
						"AND (STY." + ScheduleTypeSupport.LANGUAGE + " = '"+Const.getLanguage()+"' OR STY." + ScheduleTypeSupport.LANGUAGE + " IS NULL)";

		Cursor c = db.rawQuery(query);
		// Every row writes into the same Schedule, so if the joins yield several rows, the values
		// from the last row remain. With no rows, the returned object is a fresh Schedule with no
		// id set.
		if (c.moveToFirst())
		{
			do
			{
				// The id is taken from the argument rather than from the cursor.
				schedule.setId(scheduleID);
				schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
				schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				schedule.setDescription(c.getString(c.getColumnIndex(ScheduleSupport.DESCRIPTION)));
				schedule.setSpeaker(c.getString(c.getColumnIndex(ScheduleSupport.SPEAKER)));
				schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
				schedule.setLocation(c.getString(c.getColumnIndex(ScheduleSupport.LOCATION)));
				schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				schedule.setScheduleType(c.getString(c.getColumnIndex("TYPE")));
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null)
				{
					schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START))));
				}
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null)
				{
					schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
				}
				// Media columns are read only when the translation row names an attachment id that
				// is neither null nor empty. Otherwise the attachment is set to null, and its
				// title and size are left untouched.
				if(c.getString(c.getColumnIndex(ScheduleSupport.ATTACHMENT)) != null && !c.getString(c.getColumnIndex(ScheduleSupport.ATTACHMENT)).equalsIgnoreCase(""))
				{
					schedule.setAttachment(c.getString(c.getColumnIndex(MediaSupport.PATH)));
					schedule.setAttachmentTitle(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
					schedule.setAttachmentSize(c.getInt(c.getColumnIndex(MediaSupport.SIZE)));
				}
				else
				{
					schedule.setAttachment(null);
				}
				schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
			}
			while (c.moveToNext());
		}
		c.close();
		return schedule;
	}
	
	/**
	 * Returns the event's non-deleted schedules that the user marked as favourite. The
	 * UGC.favourite = 1 test means a schedule with no user data row never appears here.
	 */
	public ArrayList<Schedule> getEventFavouriteSchedule(String idEvent, String searchString) throws ParseException
	{
		ArrayList<Schedule> schedules = new ArrayList <Schedule>();
		// s.id_schedule is aliased ID so that the schedule table's id can be read by a name of its
		// own. SELECT * also returns the translation table's column with the same name.
		String query = "SELECT STY." + ScheduleTypeSupport.NAME + " AS TYPE,s." + ScheduleSupport.ID_SCHEDULE + " AS ID,* FROM " + ScheduleSupport.TABLE_NAME + " s " +
						"LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION  + " st ON s." +ScheduleSupport.ID_SCHEDULE + " = st."+ScheduleSupport.ID_SCHEDULE + " " +
						"LEFT JOIN " + EventUGCDataSupport.TABLE_NAME+ " UGC ON s." +ScheduleSupport.ID_SCHEDULE+ "=UGC."+EventUGCDataSupport.ID_MODULE + " "+
						"LEFT JOIN " + ScheduleTypeSupport.TABLE_NAME + " STY ON s." + ScheduleSupport.SCHEDULE_TYPE + "= STY." + ScheduleTypeSupport.ID_SCHEDULE_TYPE + " " +
						"WHERE s." + ScheduleSupport.ID_EVENT + " = "+DatabaseUtils.sqlEscapeString(idEvent)+" " +
						"AND UGC." + EventUGCDataSupport.FAVOURITE + " = 1 " +
						"AND st." + ScheduleSupport.LANGUAGE + " ='"+Const.getLanguage()+"' "+
						"AND (STY." + ScheduleTypeSupport.LANGUAGE + " ='"+Const.getLanguage()+"' OR STY." + ScheduleTypeSupport.LANGUAGE + " IS NULL) "+
						"AND s." + ScheduleSupport.DELETED + " = 0";
		if(searchString != null)
		{
			// the search text does not filter favourites
			query = query;
		}
		// The start column is unqualified here; only the schedule table defines it, so it resolves
		// to s.
		query = query + " ORDER BY datetime(" + ScheduleSupport.SCHEDULE_START + ")";
		Cursor c = db.rawQuery(query);
		if (c.moveToFirst())
		{
			do
			{
				Schedule schedule = new Schedule();
				schedule.setId(c.getString(c.getColumnIndex("ID")));
				schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
				schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				schedule.setDescription(c.getString(c.getColumnIndex(ScheduleSupport.DESCRIPTION)));
				schedule.setSpeaker(c.getString(c.getColumnIndex(ScheduleSupport.SPEAKER)));
				schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
				schedule.setLocation(c.getString(c.getColumnIndex(ScheduleSupport.LOCATION)));
				schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				schedule.setScheduleType(c.getString(c.getColumnIndex("TYPE")));
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null)
				{
					schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START))));
				}
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null)
				{
					schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
				}
				schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				schedules.add(schedule);
			}
			while (c.moveToNext());
		}
		c.close();
		return schedules;
	}
	
	/**
	 * Writes one schedule row for the given event, then its translations and media through their
	 * own table classes. The deleted argument is stored as given, so callers choose 0 for a live
	 * row or 1 for a hidden one.
	 */
	public void addSchedule(Schedule schedule, int deleted, String idEvent, ArrayList<ScheduleTranslation> scheduleTrans, ArrayList<Media> media)
	{
		ContentValues values = new ContentValues();
		values.put(ScheduleSupport.ID_SCHEDULE, schedule.getId());
		values.put(ScheduleSupport.SPEAKER, schedule.getSpeaker());
		values.put(ScheduleSupport.SPONSOR, schedule.getSponsor());
		values.put(ScheduleSupport.LOCATION, schedule.getLocation());
		values.put(ScheduleSupport.SCHEDULE_TYPE, schedule.getScheduleType());
		// The dates are stored as FORMAT_DATE_TIME text, the same format every read method parses
		// with.
		values.put(ScheduleSupport.SCHEDULE_START, DateUtils.FORMAT_DATE_TIME.format(schedule.getStartAt()));
		values.put(ScheduleSupport.SCHEDULE_END, DateUtils.FORMAT_DATE_TIME.format(schedule.getEndAt()));
		values.put(ScheduleSupport.ID_EVENT, idEvent);
		values.put(ScheduleSupport.DELETED, deleted);
		// This runs before the translations are written. The translation and media rows are not
		// linked to it in a single transaction here.
		db.insertWithOnConflictReplace(ScheduleSupport.TABLE_NAME, values);
		ScheduleTranslationTable scheduleTranslationTable = new ScheduleTranslationTable();
		for(int i = 0; i < scheduleTrans.size(); i++)
		{
			// Each translation object is passed through as is; its schedule id and language come
			// from the object itself.
			scheduleTranslationTable.addScheduleLanguageField(scheduleTrans.get(i));
		}
		for(int i = 0; i < media.size(); i++)
		{
			MediaTable mediaTable = new MediaTable();
			// Each media item is tagged with the schedule table name. A new MediaTable is created
			// for each item.
			mediaTable.addMedia(media.get(i), ScheduleSupport.TABLE_NAME);
		}
	}
	
	/**
	 * Removes every schedule row of the event outright, deleted flag or not. Translation and media
	 * rows are not touched here.
	 */
	public void deleteSchedules(String idEvent)
	{
		db.delete(ScheduleSupport.TABLE_NAME, ScheduleSupport.ID_EVENT + " = "+ DatabaseUtils.sqlEscapeString(idEvent));
	}
	
	/**
	 * Soft delete: it sets the flag to 1 so that the list queries, which require deleted = 0, skip
	 * the row. The row stays in the table.
	 */
	public void deleteSchedule(String idSchedule, String idEvent)
	{
		ContentValues values = new ContentValues();
		values.put(ScheduleSupport.DELETED, 1);
		db.update(ScheduleSupport.TABLE_NAME, values, ScheduleSupport.ID_EVENT + " = "+ DatabaseUtils.sqlEscapeString(idEvent) +" AND " + ScheduleSupport.ID_SCHEDULE + " = "+ DatabaseUtils.sqlEscapeString(idSchedule));
	}


	/**
	 * Lists the distinct schedule types used by the event's live schedules, as an id plus a
	 * display name, sorted by name.
	 */
	public ArrayList<ObjectHelper> getThematicsArea(String idEvent)
	{
		ArrayList<ObjectHelper> temArea =  new ArrayList<ObjectHelper>();
		// Grouping by schedule type gives one row per type. The ST.language test removes types
		// that have no name row in the current language, because a missing join row leaves that
		// column null.
		String query = "SELECT ST." + ScheduleTypeSupport.NAME + "," +
				"S." + ScheduleSupport.SCHEDULE_TYPE + " FROM " + ScheduleSupport.TABLE_NAME + " S " +
				"LEFT JOIN " + ScheduleTypeSupport.TABLE_NAME + " ST ON S." + ScheduleSupport.SCHEDULE_TYPE + " = " +
				"ST." + ScheduleTypeSupport.ID_SCHEDULE_TYPE + " " +
				"WHERE S." + ScheduleSupport.ID_EVENT + " = " + DatabaseUtils.sqlEscapeString(idEvent) + " " +
				"AND S." + ScheduleSupport.DELETED + " = 0 " +
				"AND ST." + ScheduleTypeSupport.LANGUAGE +"='"+Const.getLanguage() + "' " +
				"GROUP BY " + ScheduleSupport.SCHEDULE_TYPE + " ORDER BY " +
				"ST." + ScheduleTypeSupport.NAME;

		Cursor c = db.rawQuery(query);

		if(c.moveToFirst())
		{
			do{
				ObjectHelper help = new ObjectHelper();
				// valueString holds the type id. getEventSchedulesByThematicsArea matches
				// schedules against a list of these ids.
				help.setValueString(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_TYPE)));
				help.setVisualValue(c.getString(c.getColumnIndex(ScheduleTypeSupport.NAME)));
				temArea.add(help);
			}while(c.moveToNext());
		}
		c.close();
		return temArea;
	}

	/**
	 * Returns one entry per calendar day that has a live schedule in the event. Each entry holds a
	 * Date and its FORMAT_DATE text.
	 */
	public ArrayList<ObjectHelper> getDates(String idEvent) throws ParseException
	{
		ArrayList<ObjectHelper> dates =  new ArrayList<ObjectHelper>();
		// GROUP BY date(start) merges all schedules on the same day. For each group, SQLite
		// returns the start value of one of that day's rows, and the query has no ORDER BY to fix
		// the order of the days.
		String query = "SELECT "+ScheduleSupport.SCHEDULE_START+" FROM " + ScheduleSupport.TABLE_NAME + " " +
				"WHERE " + ScheduleSupport.ID_EVENT + " = " + DatabaseUtils.sqlEscapeString(idEvent) + " " +
				"AND " + ScheduleSupport.DELETED + " = 0 " +
				"GROUP BY date("+ScheduleSupport.SCHEDULE_START+")";

		Cursor c = db.rawQuery(query);

		if(c.moveToFirst())
		{
			do
			{
				ObjectHelper help = new ObjectHelper();
				// The value is parsed with the full date-time formatter, because the column holds
				// a date and a time.
				Date date = DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)));
				help.setValueDate(date);
				help.setVisualValue(DateUtils.FORMAT_DATE.format(date));
				dates.add(help);
			}while(c.moveToNext());
		}
		c.close();
		return dates;
	}

	/**
	 * Returns the event's live schedules whose start falls on any of the given days. An empty list
	 * applies no day filter. Only a subset of fields is filled: no description, speaker or
	 * location.
	 */
	public ArrayList<Schedule> getEventSchedulesByDate(String idEvent, ArrayList<String> dates)throws ParseException
	{
		ArrayList<Schedule> schedules = new ArrayList <Schedule>();
		String query =	"SELECT * FROM " + ScheduleSupport.TABLE_NAME + " s " +
				"LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION + " st ON s." + ScheduleSupport.ID_SCHEDULE + " = st." + ScheduleSupport.ID_SCHEDULE + " " +
				"LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON s." + ScheduleSupport.ID_SCHEDULE + "=UGC." + EventUGCDataSupport.ID_MODULE + " " +
				"WHERE s." + ScheduleSupport.ID_EVENT + " = "+ DatabaseUtils.sqlEscapeString(idEvent) +" " +
				"AND st." + ScheduleSupport.LANGUAGE + " ='"+Const.getLanguage()+"' "+
				"AND s." + ScheduleSupport.DELETED + " = 0";

		if(dates.size() > 0)
		{
			query = query + " AND (";
			for(int i = 0;i < dates.size(); i++)
			{
				// date() is applied to both sides, so only the day is compared and the time of day
				// is ignored. Each given string is escaped as a literal.
				query = query + "date("+ScheduleSupport.SCHEDULE_START+") = date("+DatabaseUtils.sqlEscapeString(dates.get(i))+") OR ";
			}
			// For two days the text ends "date(..) = date(..) OR date(..) = date(..) OR ". Cutting
			// the last three characters removes the final "OR ", and the closing parenthesis
			// follows the remaining space.
			query = query.substring(0,query.length()-3)+")";
		}

		query = query + " ORDER BY datetime(" + ScheduleSupport.SCHEDULE_START + ")";
		Cursor c = db.rawQuery(query);

		if (c.moveToFirst())
		{
			do
			{
				Schedule schedule = new Schedule();
				schedule.setId(c.getString(c.getColumnIndex(ScheduleSupport.ID_SCHEDULE)));
				schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
				schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
				schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null)
				{
					schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START))));
				}
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null)
				{
					schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
				}
				schedules.add(schedule);
			}
			while (c.moveToNext());
		}
		c.close();
		return schedules;
	}

	/**
	 * Returns the event's live schedules whose type id is in the given list. An empty list applies
	 * no type filter. As in the date query, description, speaker and location are not read.
	 */
	public ArrayList<Schedule> getEventSchedulesByThematicsArea(String idEvent, ArrayList<String> themArea)throws ParseException
	{
		ArrayList<Schedule> schedules = new ArrayList <Schedule>();
		String query =	"SELECT * FROM " + ScheduleSupport.TABLE_NAME + " s " +
				"LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION + " st ON s." + ScheduleSupport.ID_SCHEDULE + " = st." + ScheduleSupport.ID_SCHEDULE + " " +
				"LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON s." + ScheduleSupport.ID_SCHEDULE + "=UGC." + EventUGCDataSupport.ID_MODULE + " " +
				"WHERE s." + ScheduleSupport.ID_EVENT + " = "+ DatabaseUtils.sqlEscapeString(idEvent) +" " +
				"AND st." + ScheduleSupport.LANGUAGE + " ='"+Const.getLanguage()+"' "+
				"AND s." + ScheduleSupport.DELETED + " = 0";

		if(themArea.size() > 0)
		{
			String areas = "";
			for(int i = 0;i < themArea.size(); i++)
			{
				// Each type id is escaped and followed by a comma. For ids a and b this builds
				// 'a','b', and the next line removes that final comma.
				areas = areas + DatabaseUtils.sqlEscapeString(themArea.get(i))+",";
			}
			areas = areas.substring(0,areas.length()-1);
			// The list is the set of type ids, such as the valueString entries returned by
			// getThematicsArea.
			query = query + " AND " + ScheduleSupport.SCHEDULE_TYPE + " IN (" + areas+ ")";
		}

		query = query + " ORDER BY datetime(" + ScheduleSupport.SCHEDULE_START + ")";
		Cursor c = db.rawQuery(query);

		if (c.moveToFirst())
		{
			do
			{
				Schedule schedule = new Schedule();
				schedule.setId(c.getString(c.getColumnIndex(ScheduleSupport.ID_SCHEDULE)));
				schedule.setTitle(c.getString(c.getColumnIndex(ScheduleSupport.TITLE)));
				schedule.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				schedule.setSponsor(c.getString(c.getColumnIndex(ScheduleSupport.SPONSOR)));
				schedule.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START)) != null)
				{
					schedule.setStartAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_START))));
				}
				if (c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END)) != null)
				{
					schedule.setEndAt(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(ScheduleSupport.SCHEDULE_END))));
				}
				schedule.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				schedule.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				schedule.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				schedule.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				schedules.add(schedule);
			}
			while (c.moveToNext());
		}
		c.close();
		return schedules;
	}
}
