/*
 * Stores app notifications in a SQLite table through the shared SQLdataHelper instance and reads
 * them back as Notification objects. addNotification gives each row a random UUID key, the current
 * time as formatted text and an unread flag. setRead flips that flag for one key, getNotifications
 * returns every row newest first, and deleteNotification clears only the two business-card types.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class NotificationTable {

    /**
     * Column names here must match the keys used in addNotification and the lookups in
     * getNotifications; dateTime holds text written by DateUtils.FORMAT_DATE_TIME, and read holds
     * 0 or 1.
     */
    public static String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS Notification (" +
            "idNotification VARCHAR(36) PRIMARY KEY ," +
            "type VARCHAR(10)," +
            "message TEXT," +
            "entity_id VARCHAR(36)," +
            "entity_rev VARCHAR(32)," +
            "dateTime DATE," +
            "read INTEGER," +
            "fromWho VARCHAR(100)" +
            ")";

    public static String DROP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS Notification";

    SQLdataHelper db = SQLdataHelper.getInstance();

    public void deleteNotification(){
        // Removes only rows whose type equals one of the two literal values; rows of any other
        // type stay in the table.
        db.delete("Notification", "type = 'bcard_received' OR type = 'bcard_updated'");
    }

    public void addNotification(Notification notification){
        String idNotification;
        ContentValues values = new ContentValues();
        // The key is generated here rather than taken from the Notification, so calling this twice
        // with the same object stores two separate rows.
        idNotification = UUID.randomUUID().toString();

        values.put("idNotification",idNotification);
        values.put("type",notification.getType());
        values.put("message",notification.getMessage());
        values.put("entity_id",notification.getEntityId());
        values.put("entity_rev",notification.getEntityRev());
        // The timestamp is the insert time, not a time carried by the notification;
        // getNotifications parses it back with the same formatter, so the two must stay in step.
        values.put("dateTime", DateUtils.FORMAT_DATE_TIME.format(new Date()));
        values.put("read",0);
        values.put("fromWho", notification.getFrom());

        db.insert("Notification", values);
    }

    public void setRead(String idNotification){
        ContentValues values = new ContentValues();
        values.put("read",1);
        // sqlEscapeString wraps the id in single quotes and doubles any embedded quote, so ab'c
        // becomes 'ab''c'; an id that matches no row changes nothing.
        db.update("Notification",values,"idNotification = " + DatabaseUtils.sqlEscapeString(idNotification));
    }

    public ArrayList<Notification> getNotifications() throws ParseException {
        ArrayList<Notification> notifications = new ArrayList<>();
        // Sorting applies SQLite's datetime() to the stored text, newest first.
        Cursor c = db.rawQuery("SELECT * FROM Notification ORDER BY datetime(dateTime) DESC");
        try {
        if (c.moveToFirst()){
            do{
                Notification notification = new Notification();
                notification.setIdNotification(c.getString(c.getColumnIndex("idNotification")));
                notification.setType(c.getString(c.getColumnIndex("type")));
                notification.setMessage(c.getString(c.getColumnIndex("message")));
                notification.setEntityId(c.getString(c.getColumnIndex("entity_id")));
                notification.setEntityRev(c.getString(c.getColumnIndex("entity_rev")));
                // A stored value the formatter cannot parse throws ParseException out of the
                // method, and the finally block still closes the cursor.
                notification.setWhen(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex("dateTime"))));
                notification.setFrom(c.getString(c.getColumnIndex("fromWho")));
                // Only 1 maps to true; 0 or any other stored integer reads as unread.
                notification.setRead(c.getInt(c.getColumnIndex("read")) == 1);
                notifications.add(notification);
            } while (c.moveToNext());
        }
        } finally {
            c.close();
        }
        return notifications;
    }
}
