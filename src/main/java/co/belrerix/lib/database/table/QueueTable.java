/*
 * Keeps a local queue of pending calls. Each row holds a call payload, a method name, a module id,
 * a local id, a root and a priority. addQueue stores a row under a fresh random id, and getQueue
 * returns every row in dispatch order. Rows are removed one at a time by id, or all together by
 * module id. The ids that getQueue sets on each Queue are the ones deleteQueueById matches.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;

import java.util.ArrayList;
import java.util.UUID;

public class QueueTable {

    SQLdataHelper db;

    public static String CREATE_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS " + QueueSupport.TABLE_NAME
            + " ("
            + QueueSupport.ID_QUEUE + " VARCHAR(36) PRIMARY KEY,"
            + QueueSupport.CALL + " TEXT,"
            + QueueSupport.METHOD_NAME + " VARCHAR(500),"
            + QueueSupport.ID_MODULE + " VARCHAR(36),"
            + QueueSupport.ROOT + " VARCHAR(36),"
            + QueueSupport.ID_LOCAL + " VARCHAR(100),"
            + QueueSupport.PRIORITY + " INTEGER);";

    public static String DROP_QUEUE_TABLE = "DROP TABLE IF EXISTS " + QueueSupport.TABLE_NAME;

    public QueueTable(){
        db = SQLdataHelper.getInstance();
    }

    public void addQueue(Queue queue){

        ContentValues values = new ContentValues();
        // The id is generated here rather than taken from the Queue object. Every call therefore
        // adds a new row, even when the call is identical to one already queued.
        values.put(QueueSupport.ID_QUEUE,UUID.randomUUID().toString());
        values.put(QueueSupport.CALL,queue.getCall());
        values.put(QueueSupport.METHOD_NAME,queue.getMethodName());
        values.put(QueueSupport.ID_MODULE,queue.getIdModule());
        values.put(QueueSupport.ID_LOCAL,queue.getIdLocal());
        values.put(QueueSupport.PRIORITY,queue.getPriority());
        values.put(QueueSupport.ROOT,queue.getRoot());
        // Logs the whole row, including the call payload.
        Log.i("QUEUE_TABLE", values.toString());
        // This is a plain insert, unlike the replace inserts in the other tables; the random UUID
        // key makes a conflict practically impossible.
        db.insert(QueueSupport.TABLE_NAME,values);

    }

    public ArrayList<Queue> getQueue(){

        ArrayList<Queue> queues = new ArrayList<>();

        // Lower priority values come first. Ties keep their insertion order (rowid), so successive
        // calls on one item go out in the order they were made.
        String sql = "SELECT * FROM " + QueueSupport.TABLE_NAME + " "
                + "ORDER BY " + QueueSupport.PRIORITY + " ASC,rowid ASC";

        Cursor c = db.rawQuery(sql);

        if (c.moveToFirst()) {
            do{

                Queue queue = new Queue();
                queue.setId(c.getString(c.getColumnIndex(QueueSupport.ID_QUEUE)));
                queue.setMethodName(c.getString(c.getColumnIndex(QueueSupport.METHOD_NAME)));
                queue.setCall(c.getString(c.getColumnIndex(QueueSupport.CALL)));
                queue.setIdModule(c.getString(c.getColumnIndex(QueueSupport.ID_MODULE)));
                queue.setIdLocal(c.getString(c.getColumnIndex(QueueSupport.ID_LOCAL)));
                queue.setRoot(c.getString(c.getColumnIndex(QueueSupport.ROOT)));
                // Priority is not copied back onto the Queue; it only decides the order of the
                // list.
                queues.add(queue);

            }while (c.moveToNext());
        }

        c.close();

        return queues;

    }

    public void deleteQueueById(String id){
        db.delete(QueueSupport.TABLE_NAME,QueueSupport.ID_QUEUE + " = " + DatabaseUtils.sqlEscapeString(id));
    }

    /**
     * Removes every queued row for that module in one statement.
     */
    public void deleteQueueByIdModule(String id){
        db.delete(QueueSupport.TABLE_NAME,QueueSupport.ID_MODULE + " = " + DatabaseUtils.sqlEscapeString(id));
    }

}
