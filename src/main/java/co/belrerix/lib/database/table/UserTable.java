/*
 * Keeps user ids in a one-column SQLite table through the shared SQLdataHelper. addUser writes the
 * id of the given user, which must be non-null, and getUser reads every row back.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.User;
import co.belrerix.lib.entities.support.UserSupport;

public class UserTable {

	public static String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + UserSupport.TABLE_NAME + " (" +

			UserSupport.ID + " VARCHAR(36) PRIMARY KEY);";

	public static String DROP_USER_TABLE = "DROP TABLE IF EXISTS " + UserSupport.TABLE_NAME;

	SQLdataHelper db = SQLdataHelper.getInstance();


	/*****
	 * User
	 */
	public void addUser(User user){
		
		ContentValues values = new ContentValues();

		values.put(UserSupport.ID, user.getId());

		db.insertWithOnConflictReplace(UserSupport.TABLE_NAME, values);
	}

	public User getUser(){
		// Stays null on an empty table; with several rows, the last one read is returned.
		User user = null;
		Cursor c = db.rawQuery("SELECT * FROM " + UserSupport.TABLE_NAME );
		if (c.moveToFirst()){
			do {
				user = new User();
				
				user.setId(c.getString(c.getColumnIndex(UserSupport.ID)));
				
			} while(c.moveToNext());
		}
		c.close();

		return user;
	}

}
