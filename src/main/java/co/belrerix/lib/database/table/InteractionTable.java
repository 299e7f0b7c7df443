/*
 * Records interactions with other modules' items, such as photos, notes and sent cards, in the
 * Interaction table, and reads them back with a display name in the current language. Writes go
 * through addInteraction, which updates or inserts depending on the value and the type. Removals
 * never delete rows; they set deleted to 1, and both readers keep only rows where deleted is 0.
 * Dates are written and read as text with the shared DateUtils.FORMAT_DATE_TIME formatter, so
 * writers and readers use the same pattern and zone.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Interaction;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class InteractionTable {
	public static String CREATE_INTERACTION_TABLE = "CREATE TABLE IF NOT EXISTS Interaction (idInteraction VARCHAR(32) PRIMARY KEY,interactionModule VARCHAR(100),interactionValue VARCHAR(150),interactionIdModule VARCHAR(36),interactionLocalRevisionModule INTEGER,deleted INTEGER DEFAULT 0,fromWeb INTEGER,interactionType VARCHAR(100),idEvent VARCHAR(36),dateTime DATE);";
	public static String DROP_INTERACTION_TABLE = "DROP TABLE IF EXISTS Interaction";

	SQLdataHelper db = SQLdataHelper.getInstance();

	/**
	 * Escapes a value as a quoted SQL literal for the hand-built WHERE clauses. String.valueOf
	 * turns null into the text null, so a null argument matches only rows holding that text, never
	 * SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Returns the helper's update count on the update paths, or the insert result cast to int on
	 * the insert paths. fromWeb is stored as 1 or 0, and later decides which rows
	 * removeInteractionFromLocal may hide.
	 */
	public int addInteraction(Interaction interaction, boolean fromWeb) {
		int result;
		ContentValues values = new ContentValues();
		values.put("interactionModule", interaction.getInteractionModule());
		values.put("interactionIdModule", interaction.getInteractionIdModule());
		values.put("interactionType", interaction.getInteractionType());
		values.put("interactionValue", interaction.getInteractionValue());
		values.put("interactionLocalRevisionModule", interaction.getInteractionLocalRevisionModule());
		values.put("idEvent", interaction.getIdEvent());
		values.put("fromWeb", (fromWeb?1:0));
		// A missing timestamp is filled with the current time, so every written row has a dateTime
		// the readers can sort on.
		if(interaction.getDateTime()!=null)
			values.put("dateTime", DateUtils.FORMAT_DATE_TIME.format(interaction.getDateTime()));
        else
            values.put("dateTime", DateUtils.FORMAT_DATE_TIME.format(new Date()));
		// A null value means removal. Every row with the same module, item id and type is marked
		// deleted and also gets the new date and a NULL value. Nothing is inserted, so with no
		// match the result is 0.
		if(interaction.getInteractionValue()==null){
			values.put("deleted",1);
			result = db.update("Interaction", values, "interactionModule = "+ quote(interaction.getInteractionModule())+" AND interactionIdModule = "+quote(interaction.getInteractionIdModule()) +" AND interactionType = "+quote(interaction.getInteractionType()));
		}else {
			// Notes are kept as one row per module, item id and type. The update rewrites an
			// existing note, and a new row is inserted only when the update touched no row. This
			// branch needs a non-null type.
			if (interaction.getInteractionType().equalsIgnoreCase("note")) {
				result = db.update("Interaction", values, "interactionModule = " + quote(interaction.getInteractionModule()) + " AND interactionIdModule = " + quote(interaction.getInteractionIdModule()) + " AND interactionType = " + quote(interaction.getInteractionType()));
				if (result == 0) {
					values.put("idInteraction", UUID.randomUUID().toString());
					result = (int) db.insertWithOnConflictReplace("Interaction", values);
				}
			} else {
				// Every other type gets a new row with a fresh random id, so repeated photos or
				// cards for the same item accumulate.
				values.put("idInteraction", UUID.randomUUID().toString());
				result = (int) db.insertWithOnConflictReplace("Interaction", values);
			}
		}
        return result;
	}

	/**
	 * Parses the text as UTC and returns the clock time it shows in the given zone, read in the
	 * device zone as the shared formatter reads stored dates. The zones are set on a copy, so the
	 * shared formatter is left as it was. Unknown zone ids fall back to GMT.
	 */
	public Date parseDate(String timezone, String date) throws ParseException {
		SimpleDateFormat format = (SimpleDateFormat) DateUtils.FORMAT_DATE_TIME.clone();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = format.parse(date);
		format.setTimeZone(TimeZone.getTimeZone(timezone));
		// For example, text reading 12:00 with a zone two hours ahead of UTC yields a Date that
		// prints 14:00 through the shared formatter.
		return DateUtils.FORMAT_DATE_TIME.parse(format.format(d));
	}
	
	/**
	 * Lists the non-deleted photo rows of one event, newest first by SQLite datetime() of the
	 * stored text. NAME is the partner name or the schedule title in the current language, matched
	 * on interactionIdModule. It is null for any other module or when no translation exists.
	 */
	public ArrayList<Interaction> getEventPhotos(String idEvent) throws ParseException  {
		ArrayList<Interaction> interactions = new ArrayList<>();
		String query = "SELECT *,CASE WHEN I.interactionModule = '"+PartnerSupport.TABLE_NAME+"' THEN " +
				"(SELECT "+ PartnerSupport.NAME +" FROM "+PartnerSupport.TABLE_NAME_TRANSLATION+" WHERE "+ PartnerSupport.ID_PARTNER +" = I.interactionIdModule AND "+PartnerSupport.LANGUAGE+" = "+ quote(Const.getLanguage()) +") " +
				"WHEN I.interactionModule = '"+ScheduleSupport.TABLE_NAME+"' THEN " +
				"(SELECT "+ ScheduleSupport.TITLE +" FROM "+ScheduleSupport.TABLE_NAME_TRANSLATION+" WHERE "+ ScheduleSupport.ID_SCHEDULE +" = I.interactionIdModule AND "+ScheduleSupport.LANGUAGE+" = "+ quote(Const.getLanguage()) +") " +
				"END as NAME " +
				"FROM Interaction as I " +
				"WHERE I.idEvent="+quote(idEvent)+" AND I.interactionType = 'photo' AND I.deleted = 0";
		query+=" ORDER BY datetime(dateTime) DESC";
		Cursor c=db.rawQuery(query);
		if(c.moveToFirst()){
			do{
				Interaction interaction = new Interaction();
				interaction.setName(c.getString(c.getColumnIndex("NAME")));
				interaction.setIdInteraction(c.getString(c.getColumnIndex("idInteraction")));
				interaction.setInteractionModule(c.getString(c.getColumnIndex("interactionModule")));
				interaction.setInteractionIdModule(c.getString(c.getColumnIndex("interactionIdModule")));
				interaction.setInteractionType(c.getString(c.getColumnIndex("interactionType")));
				interaction.setInteractionValue(c.getString(c.getColumnIndex("interactionValue")));
				interaction.setIdEvent(c.getString(c.getColumnIndex("idEvent")));
				// Parsed with the shared formatter in the device zone, as addInteraction wrote it.
				if(c.getString(c.getColumnIndex("dateTime"))!=null) {
					interaction.setDateTime(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex("dateTime"))));
				}
				interactions.add(interaction);
			}while(c.moveToNext());
		}
		c.close();
		return interactions;
	}	
	
	/**
	 * Uses the same name lookup and ordering as getEventPhotos, but over every non-deleted
	 * interaction. idInteraction is read through the ID alias, and unlike the photo list this one
	 * also fills the local revision.
	 */
	public ArrayList<Interaction> getInteractions() throws ParseException  {
		ArrayList<Interaction> interactions = new ArrayList<>();
		String query = "SELECT *,I.idInteraction as ID,CASE WHEN I.interactionModule = '"+PartnerSupport.TABLE_NAME+"' THEN " +
				"(SELECT "+ PartnerSupport.NAME +" FROM "+PartnerSupport.TABLE_NAME_TRANSLATION+" WHERE "+ PartnerSupport.ID_PARTNER +" = I.interactionIdModule AND "+PartnerSupport.LANGUAGE+"="+quote(Const.getLanguage())+") " +
				"WHEN I.interactionModule = '"+ScheduleSupport.TABLE_NAME+"' THEN " +
				"(SELECT "+ ScheduleSupport.TITLE +" FROM "+ScheduleSupport.TABLE_NAME_TRANSLATION+" WHERE "+ ScheduleSupport.ID_SCHEDULE +" = I.interactionIdModule AND "+ScheduleSupport.LANGUAGE+"="+quote(Const.getLanguage())+") " +
				"END as NAME " +
				"FROM Interaction as I " +
				"WHERE I.deleted = 0";
		query+=" ORDER BY datetime(dateTime) DESC";
		Cursor c=db.rawQuery(query);
		if(c.moveToFirst()){
			do{
				Interaction interaction = new Interaction();
				interaction.setIdInteraction(c.getString(c.getColumnIndex("ID")));
				interaction.setName(c.getString(c.getColumnIndex("NAME")));
				interaction.setInteractionModule(c.getString(c.getColumnIndex("interactionModule")));
				interaction.setInteractionIdModule(c.getString(c.getColumnIndex("interactionIdModule")));
				interaction.setInteractionLocalRevisionModule(c.getInt(c.getColumnIndex("interactionLocalRevisionModule")));
				interaction.setInteractionType(c.getString(c.getColumnIndex("interactionType")));
				interaction.setInteractionValue(c.getString(c.getColumnIndex("interactionValue")));
				interaction.setIdEvent(c.getString(c.getColumnIndex("idEvent")));
				if(c.getString(c.getColumnIndex("dateTime"))!=null) {
					interaction.setDateTime(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex("dateTime"))));
				}
				interactions.add(interaction);
			}while(c.moveToNext());
		}
		c.close();
		return interactions;
	}
	
	/**
	 * Hides one interaction by its id. The row stays in the table, but both readers skip it.
	 */
	public void deleteInteraction(String id){
        ContentValues values = new ContentValues();
        values.put("deleted",1);
        db.update("Interaction", values, "idInteraction = "+quote(id) );
    }

    /**
     * Hides sent-card rows for one item that match both the value and the moment. The moment is
     * formatted with the same formatter addInteraction writes with, and both sides pass through
     * datetime() before they are compared.
     */
    public void deleteInteractionFromBCard(String idModule, String interactionValue, Date d ){
        ContentValues values = new ContentValues();
        values.put("deleted",1);
        String where = "interactionIdModule = "+ quote(idModule)
                +" AND interactionType = 'sentBCard'"
                +" AND interactionValue = "+ quote(interactionValue)
                +" AND datetime(dateTime) = datetime("+ quote(DateUtils.FORMAT_DATE_TIME.format(d))+")";
        db.update("Interaction", values, where);
    }

    /**
     * Hides every interaction of one item that was added with fromWeb false. Rows added with
     * fromWeb true stay visible.
     */
    public void removeInteractionFromLocal(String idModule) {
        ContentValues values = new ContentValues();
        values.put("deleted",1);
        db.update("Interaction", values, "interactionIdModule = "+ quote(idModule)+" AND fromWeb = 0" );
    }
}
