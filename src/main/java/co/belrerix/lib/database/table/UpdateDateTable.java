/*
 * Stores and reads one date string per (module, idModule) pair through the shared SQLdataHelper,
 * with column names taken from UpdateDateSupport. Both write overloads build the same three-column
 * row, and the Date overload first formats its value with DateUtils.FORMAT_ISO_8601. getUpdateDate
 * falls back to the formatted epoch when no date is stored.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.utils.DateUtils;

import java.util.Date;

public class UpdateDateTable {

	/*******************************************************************************************
	 ****** UpdateDate
	 */
	public static String CREATE_UPDATE_DATE_TABLE = "CREATE TABLE IF NOT EXISTS " + UpdateDateSupport.TABLE_NAME + " (" +

			UpdateDateSupport.MODULE + " VARCHAR(150)," +
			UpdateDateSupport.ID_MODULE + " VARCHAR(36)," +
			UpdateDateSupport.DATE + " VARCHAR(50)," +

			"PRIMARY KEY (" + UpdateDateSupport.MODULE + "," + UpdateDateSupport.ID_MODULE + "))";

	public static String DROP_UPDATE_DATE_TABLE = "DROP TABLE IF EXISTS " + UpdateDateSupport.TABLE_NAME;

	/**
	 * Deletes rows instead of dropping the table. Rows whose MODULE is either event constant
	 * survive, and so do rows with a NULL MODULE.
	 */
	public static String DROP_NO_EVENT_UPDATE_DATE_TABLE = "DELETE FROM " + UpdateDateSupport.TABLE_NAME + " WHERE " + UpdateDateSupport.MODULE + " <> '" + UpdateDateSupport.EVENT_MODULE + "' AND " + UpdateDateSupport.MODULE + " <> '" + UpdateDateSupport.EVENT_MODULE_SYNC + "'";

	SQLdataHelper db = SQLdataHelper.getInstance();

	/*****
	 * UpdateDate
	 */
	public void addOrReplaceUpdateDate(String idModule, String module, String date) {
		ContentValues values = new ContentValues();

		values.put(UpdateDateSupport.ID_MODULE, idModule);
		values.put(UpdateDateSupport.MODULE, module);
		values.put(UpdateDateSupport.DATE, date);

		db.insertWithOnConflictReplace(UpdateDateSupport.TABLE_NAME, values);
	}

	public void addOrReplaceUpdateDate(String idModule, String module, Date date) {
		ContentValues values = new ContentValues();

		values.put(UpdateDateSupport.ID_MODULE, idModule);
		values.put(UpdateDateSupport.MODULE, module);
		values.put(UpdateDateSupport.DATE, DateUtils.FORMAT_ISO_8601.format(date));

		db.insertWithOnConflictReplace(UpdateDateSupport.TABLE_NAME, values);
	}

	public String getUpdateDate(String idModule, String module) {
		String query;

		// Values are escaped and quoted; a null module matches the literal 'null'
		if(idModule != null){
			query = "SELECT * FROM " + UpdateDateSupport.TABLE_NAME + " WHERE " + UpdateDateSupport.ID_MODULE + " = " + DatabaseUtils.sqlEscapeString(idModule) + " AND " + UpdateDateSupport.MODULE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(module));
		}
		else{
			query = "SELECT * FROM " + UpdateDateSupport.TABLE_NAME + " WHERE " + UpdateDateSupport.ID_MODULE + " IS NULL AND " + UpdateDateSupport.MODULE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(module));
		}

		Cursor c = db.rawQuery(query);

		// If several rows match, the loop keeps the DATE of the last row read.
		String date = null;
		if (c.moveToFirst()){
			do {
				date = c.getString(c.getColumnIndex(UpdateDateSupport.DATE));

			} while(c.moveToNext());
		}
		c.close();

		// No matching row and a NULL DATE both land here. For example, an unknown pair returns new
		// Date(0), the epoch, as an ISO 8601 string.
		if(date == null)
			date = DateUtils.FORMAT_ISO_8601.format(new Date(0));

		return date;
	}
}
