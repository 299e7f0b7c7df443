/*
 * Stores a user's email addresses in SQLite through SQLdataHelper, one row per address, with a
 * DELETED flag for soft deletion. The writers first try to update a soft-deleted row with the same
 * address, and they insert only when no row was updated. removeEmail flags rows, while deleteEmail
 * and deleteEmails remove them. getEmails reads back only rows whose DELETED is 0, primary address
 * first, and getDefaultEmail returns the address flagged primary. Every string value reaches SQL
 * through sqlLiteral.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.support.EmailSupport;

import java.util.ArrayList;

public class EmailTable {

    /**
     * The address column is the primary key, so each address has one row; id_email is an ordinary
     * column that activateEmail, removeEmail and deleteEmail match on. DELETED defaults to 0 when
     * an insert leaves it out.
     */
    public static String CREATE_EMAIL_TABLE =
            "CREATE TABLE IF NOT EXISTS " + EmailSupport.TABLE_NAME + " (" +
                    EmailSupport.ID_EMAIL + " VARCHAR(36)," +
                    EmailSupport.EMAIL + " VARCHAR(100) PRIMARY KEY," +
                    EmailSupport.CONFIRMED + " INTEGER," +
                    EmailSupport.DELETED + " INTEGER DEFAULT 0," +
                    EmailSupport.PRIMARY + " INTEGER)";

    public static String DROP_EMAIL_TABLE = "DROP TABLE IF EXISTS " + EmailSupport.TABLE_NAME;

    /**
     * The helper comes from SQLdataHelper.getInstance(), as in every table class here.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    public EmailTable() {
    }

    /**
     * Applies addEmail's write path to each list entry in order, except that DELETED is not put in
     * the values, so an insert from them gets the column default 0.
     */
    public void addEmails(ArrayList<Email> emails) {
        for(int i = 0; i < emails.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(EmailSupport.ID_EMAIL, emails.get(i).getIdEmail());
            values.put(EmailSupport.EMAIL, emails.get(i).getEmail());
            // Booleans are stored as 1 or 0; getEmails maps them back by comparing with 1.
            values.put(EmailSupport.CONFIRMED, emails.get(i).isConfirmed() ? 1 : 0);
            values.put(EmailSupport.PRIMARY, emails.get(i).isPrimary() ? 1 : 0);
            // The update matches only a soft-deleted row with this address; 0 updated rows means
            // there is none, so the entry goes to the replace-on-conflict insert.
            if(db.update(EmailSupport.TABLE_NAME, values, EmailSupport.EMAIL + "=" + sqlLiteral(emails.get(i).getEmail()) + " AND " + EmailSupport.DELETED + " = 1") == 0) {
                db.insertWithOnConflictReplace(EmailSupport.TABLE_NAME, values);
            }
        }
    }

    public void addEmail(Email email) {
        ContentValues values = new ContentValues();
        values.put(EmailSupport.ID_EMAIL, email.getIdEmail());
        values.put(EmailSupport.EMAIL, email.getEmail());
        values.put(EmailSupport.CONFIRMED, email.isConfirmed() ? 1 : 0);
        values.put(EmailSupport.PRIMARY, email.isPrimary() ? 1 : 0);
        values.put(EmailSupport.DELETED, 0);
        if(db.update(EmailSupport.TABLE_NAME, values, EmailSupport.EMAIL + "=" + sqlLiteral(email.getEmail()) + " AND " + EmailSupport.DELETED + " = 1") == 0) {
            // DELETED is set on both the update and insert paths, so a row written here is
            // visible to getEmails.
            db.insertWithOnConflictReplace(EmailSupport.TABLE_NAME, values);
        }
    }

    /**
     * Sets CONFIRMED to 1 on every row with this id_email and leaves other columns as they are; no
     * match writes nothing and reports nothing.
     */
    public void activateEmail(Email email) {
        ContentValues values = new ContentValues();
        values.put(EmailSupport.CONFIRMED, 1);
        db.update(EmailSupport.TABLE_NAME, values, EmailSupport.ID_EMAIL + " = " + sqlLiteral(email.getIdEmail()));
    }

    /**
     * Soft delete: the row stays with DELETED 1, which hides it from getEmails and makes it the
     * row that the update step in addEmail and addEmails matches.
     */
    public void removeEmail(Email email) {
        ContentValues values = new ContentValues();
        values.put(EmailSupport.DELETED, 1);
        db.update(EmailSupport.TABLE_NAME, values, EmailSupport.ID_EMAIL + " = " + sqlLiteral(email.getIdEmail()));
    }

    /**
     * Hard delete by id_email, whatever the DELETED flag is.
     */
    public void deleteEmail(String idEmail) {
        db.delete(EmailSupport.TABLE_NAME, EmailSupport.ID_EMAIL + " = " + sqlLiteral(idEmail));
    }

    /**
     * Passes a null condition, so no row filter is applied and the whole table is cleared,
     * including soft-deleted rows.
     */
    public void deleteEmails() {
        db.delete(EmailSupport.TABLE_NAME, null);
    }

    public ArrayList<Email> getEmails() {
        ArrayList<Email> emails = new ArrayList<>();
        // ORDER BY PRIMARY DESC puts rows holding 1 before rows holding 0.
        Cursor c = db.rawQuery("SELECT * FROM " + EmailSupport.TABLE_NAME + " WHERE " + EmailSupport.DELETED + " = 0 ORDER BY " + EmailSupport.PRIMARY + " DESC");
        // On an empty result moveToFirst is false and an empty list is returned; the cursor is
        // closed on both paths.
        if (c.moveToFirst()) {
            do {
                Email email = new Email();
                email.setIdEmail(c.getString(c.getColumnIndex(EmailSupport.ID_EMAIL)));
                email.setEmail(c.getString(c.getColumnIndex(EmailSupport.EMAIL)));
                email.setConfirmed(c.getInt(c.getColumnIndex(EmailSupport.CONFIRMED)) == 1);
                email.setPrimary(c.getInt(c.getColumnIndex(EmailSupport.PRIMARY)) == 1);
                emails.add(email);
            } while (c.moveToNext());
        }
        c.close();
        return emails;
    }

    /**
     * Returns "" when no row has PRIMARY 1. If several do, the loop overwrites email on each row,
     * so the last row the cursor yields wins.
     */
    public String getDefaultEmail() {
        String email = "";
        String query = "SELECT * FROM " + EmailSupport.TABLE_NAME + " WHERE " + EmailSupport.PRIMARY + " = 1";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                email = c.getString(c.getColumnIndex(EmailSupport.EMAIL));
            } while (c.moveToNext());
        }
        c.close();
        return email;
    }

    /**
     * Turns any value into a quoted SQL literal: sqlEscapeString wraps it in single quotes and
     * doubles inner quotes, so O'Neil becomes 'O''Neil'. A null argument becomes the text null
     * through String.valueOf and is compared as the string 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
