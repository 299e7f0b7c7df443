/*
 * Records analytics events in a local ClientMetric table so they can be read back in batches and
 * removed once handled. Each insert stamps the row with a fresh random UUID, the current time in
 * ISO-8601 form, the device's ANDROID_ID and an application id. getMetrics returns up to a given
 * number of rows, and deleteMetrics removes rows by id, so a caller reads a batch, then deletes
 * the ids it got. The same SQLdataHelper singleton backs every instance.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Metric;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ClientMetricTable {

    /**
     * timestamp is declared DATE but holds ISO-8601 text, which getMetrics parses with the same
     * formatter that wrote it.
     */
    public static String CREATE_METRIC_TABLE = "CREATE TABLE IF NOT EXISTS ClientMetric (" +
            "idMetric VARCHAR(36) PRIMARY KEY ," +
            "timestamp DATE,"
            + "deviceId TEXT,"
            + "applicationId TEXT,"
            + "category TEXT,"
            + "action TEXT,"
            + "name TEXT,"
            + "value TEXT,"
            + "segmentations TEXT)";


    public static String DROP_METRIC_TABLE = "DROP TABLE IF EXISTS ClientMetric";

    SQLdataHelper db = SQLdataHelper.getInstance();


    /**
     * Takes the application id from LibApplication.getClientId(). The overload below takes it as
     * an argument instead. The context is used only to reach the content resolver for ANDROID_ID.
     */
    public void insertClientMetric(Context context, String category, String action, String name, String value, String segmentations){


        ContentValues values = new ContentValues();
        // A new random UUID per call makes each event its own row, so recording the same event
        // twice stores two rows.
        values.put("idMetric", UUID.randomUUID().toString());
        values.put("timestamp", DateUtils.FORMAT_ISO_8601.format(new Date()));
        values.put("deviceId", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
        values.put("applicationId", LibApplication.getClientId());
        values.put("category", category);
        values.put("action", action);
        values.put("name", name);
        values.put("value", value);
        values.put("segmentations", segmentations);
        db.insert("ClientMetric",values);

    }


    public void insertClientMetric(Context context,String appID, String category, String action, String name, String value, String segmentations){


        ContentValues values = new ContentValues();
        values.put("idMetric", UUID.randomUUID().toString());
        values.put("timestamp", DateUtils.FORMAT_ISO_8601.format(new Date()));
        values.put("deviceId", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
        values.put("applicationId", appID);
        values.put("category", category);
        values.put("action", action);
        values.put("name", name);
        values.put("value", value);
        values.put("segmentations", segmentations);
        db.insert("ClientMetric",values);

    }

    /**
     * LIMIT is appended as a number with no ORDER BY, so which rows make up a batch is up to
     * SQLite; a negative limit in SQLite means no bound. A malformed stored timestamp throws
     * ParseException out of this method. A null one leaves the metric's timestamp unset.
     */
    public ArrayList<Metric> getMetrics(int limit) throws ParseException {

        ArrayList<Metric> metrics = new ArrayList<>();
        String query = "SELECT * FROM ClientMetric LIMIT "+limit;

        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Metric metric = new Metric();
                metric.setId(c.getString(c.getColumnIndex("idMetric")));
                if(c.getString(c.getColumnIndex("timestamp"))!=null)
                    metric.setTimestamp(DateUtils.FORMAT_ISO_8601.parse(c.getString(c.getColumnIndex("timestamp"))));
                metric.setDeviceId(c.getString(c.getColumnIndex("deviceId")));
                metric.setApplicationId(c.getString(c.getColumnIndex("applicationId")));
                metric.setCategory(c.getString(c.getColumnIndex("category")));
                metric.setAction(c.getString(c.getColumnIndex("action")));
                metric.setName(c.getString(c.getColumnIndex("name")));
                metric.setValue(c.getString(c.getColumnIndex("value")));
                metric.setSegmentations(c.getString(c.getColumnIndex("segmentations")));

                metrics.add(metric);
            } while (c.moveToNext());
        }
        c.close();
        return metrics;
    }
    /**
     * metricsIds is pasted unchanged into IN (...), so the caller must pass ids already quoted and
     * comma-separated, for example 'a','b'.
     */
    public void deleteMetrics(String metricsIds) {
        db.delete("ClientMetric","idMetric IN ("+metricsIds+")");
    }
}
