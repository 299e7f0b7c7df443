/*
 * Maps device records, keyed by a device id, to a uid, a push token, a notified flag and a locale.
 * Rows are written singly or in lists and are looked up or deleted by uid rather than by the key.
 * The notified boolean is stored as 1 or 0. The same SQLdataHelper singleton backs every instance.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Device;
import co.belrerix.lib.entities.support.DeviceSupport;

import java.util.ArrayList;

public class DeviceTable {

    public static String CREATE_DEVICE_TABLE = "CREATE TABLE IF NOT EXISTS " + DeviceSupport.TABLE_NAME +" (" +
            DeviceSupport.DEVICE_ID +" VARCHAR(36) PRIMARY KEY," +
            DeviceSupport.DEVICE_UID +" TEXT," +
            DeviceSupport.DEVICE_TOKEN +" TEXT," +
            DeviceSupport.NOTIFIED +" INTEGER," +
            DeviceSupport.LOCALE+" VARCHAR(5))";

    public static String DROP_DEVICE_TABLE = "DROP TABLE IF EXISTS " + DeviceSupport.TABLE_NAME;

    SQLdataHelper db = SQLdataHelper.getInstance();

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Writes each device in the list in turn through insertWithOnConflictReplace, with no
     * transaction around the loop. An empty list writes nothing.
     */
    public void addDevice(ArrayList<Device> devices){
        for(int i =0;i<devices.size();i++){
            ContentValues values = new ContentValues();
            values.put(DeviceSupport.DEVICE_ID,devices.get(i).getIdDevice());
            values.put(DeviceSupport.DEVICE_UID,devices.get(i).getUidDevice());
            values.put(DeviceSupport.DEVICE_TOKEN,devices.get(i).getTokenDevice());
            values.put(DeviceSupport.NOTIFIED,devices.get(i).isNotified()?1:0);
            values.put(DeviceSupport.LOCALE,devices.get(i).getLocale());
            db.insertWithOnConflictReplace(DeviceSupport.TABLE_NAME,values);
        }
    }

    public void addDevice(Device device){
            ContentValues values = new ContentValues();
            values.put(DeviceSupport.DEVICE_ID,device.getIdDevice());
            values.put(DeviceSupport.DEVICE_UID,device.getUidDevice());
            values.put(DeviceSupport.NOTIFIED,device.isNotified()?1:0);
            values.put(DeviceSupport.DEVICE_TOKEN,device.getTokenDevice());
            values.put(DeviceSupport.LOCALE,device.getLocale());
            db.insertWithOnConflictReplace(DeviceSupport.TABLE_NAME,values);
    }

    /**
     * Removes every row with that uid and logs how many went. A null uid matches only the literal
     * text 'null' because of quote.
     */
    public void deleteDevice(String uidDevice){
        int count = db.delete(DeviceSupport.TABLE_NAME,DeviceSupport.DEVICE_UID+" = "+quote(uidDevice));

        Log.i("DBTRACE","DELETE DEVICE ROW-->"+count);
    }

    /**
     * Returns null when no row has the uid. When several do, the id from the last row read is
     * returned.
     */
    public String getDeviceId(String uidDevice){
        String idDevice = null;

        String str_device_query ="SELECT "+ DeviceSupport.DEVICE_ID+" FROM "+ DeviceSupport.TABLE_NAME+" WHERE "+ DeviceSupport.DEVICE_UID+" ="+quote(uidDevice);
        Cursor c = db.rawQuery(str_device_query);

        if (c.moveToFirst()) {
            do {
                idDevice = c.getString(c.getColumnIndex(DeviceSupport.DEVICE_ID));
            } while (c.moveToNext());
        }
        c.close();
        return idDevice;
    }

    /**
     * Never returns null: an unknown uid gives an empty Device. Only the id, uid and token are
     * copied, so notified and locale are left at the Device defaults, and with several matches the
     * last row wins.
     */
    public Device getDevice(String uidDevice){
        Device device = new Device();
        String str_device_query ="SELECT * FROM "+DeviceSupport.TABLE_NAME+" WHERE "+ DeviceSupport.DEVICE_UID+" ="+quote(uidDevice);
        Cursor c = db.rawQuery(str_device_query);

        if (c.moveToFirst()) {
            do {
                device.setIdDevice(c.getString(c.getColumnIndex(DeviceSupport.DEVICE_ID)));
                device.setUidDevice(c.getString(c.getColumnIndex(DeviceSupport.DEVICE_UID)));
                device.setTokenDevice(c.getString(c.getColumnIndex(DeviceSupport.DEVICE_TOKEN)));
            } while (c.moveToNext());
        }
        c.close();
        return device;
    }
}
