/*
 * Keeps one process-wide SQLiteOpenHelper that opens the writable database once, in its
 * constructor, and stores it in a static field shared by every instance and static method. Schema
 * creation and version upgrades are passed to DatabaseTable, while the public methods are thin
 * wrappers that hand table names, values and raw where clauses straight to SQLiteDatabase. The
 * static transaction helpers use that same field, so getInstance must have run at least once
 * before them. The two reset methods drop a set of tables and then call DatabaseTable.onCreate on
 * the same handle to rebuild the schema.
 */
package co.belrerix.lib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.CatalogueTable;
import co.belrerix.lib.database.table.CatalogueTranslationTable;
import co.belrerix.lib.database.table.CategoryTable;
import co.belrerix.lib.database.table.CategoryTranslationTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.DeviceTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.EventModuleTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.EventTranslationTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.GeoAreaTable;
import co.belrerix.lib.database.table.GeoAreaTranslationTable;
import co.belrerix.lib.database.table.GroupTable;
import co.belrerix.lib.database.table.GroupTranslationTable;
import co.belrerix.lib.database.table.InteractionTable;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.MapTranslationTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.database.table.PageTranslationTable;
import co.belrerix.lib.database.table.PartnerCategoryTable;
import co.belrerix.lib.database.table.PartnerGeoAreaTable;
import co.belrerix.lib.database.table.PartnerGroupTable;
import co.belrerix.lib.database.table.PartnerStandTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.database.table.PartnerTranslationTable;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.database.table.PavillionTranslationTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.PoiGroupRelationTable;
import co.belrerix.lib.database.table.PoiGroupTable;
import co.belrerix.lib.database.table.PoiGroupTranslationTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.database.table.PoiTranslationTable;
import co.belrerix.lib.database.table.ProductCategoryTable;
import co.belrerix.lib.database.table.ProductImageTranslationTable;
import co.belrerix.lib.database.table.ProductTable;
import co.belrerix.lib.database.table.ProductTranslationTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.database.table.ScheduleTranslationTable;
import co.belrerix.lib.database.table.ScheduleTypeTable;
import co.belrerix.lib.database.table.StandTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.database.table.UserTable;

/**
 * Process-wide wrapper around a single writable database. Callers on different threads rely on the
 * database's own locking.
 */
public class SQLdataHelper extends SQLiteOpenHelper {

    /**
     * Stays null until the first getInstance call, which creates the only instance.
     */
    private static SQLdataHelper mInstance = null;
    /**
     * Raising this number makes the next open call onUpgrade with the stored version as oldVersion
     * and this value as newVersion, for example 1 and 2.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Set once in the constructor and used by all methods, static ones included; calling
     * beginTransaction or endTransaction before getInstance leaves it null and throws
     * NullPointerException.
     */
    private static SQLiteDatabase mDB = null;

    /**
     * The file name on the device; a different name opens a separate file and leaves the data in
     * the old one untouched.
     */
    public static final String DATABASE_NAME = "BelrerixCo_v2.db";

    // Use getInstance to get an instance of this class.
    public static synchronized SQLdataHelper getInstance(){
        // The method is synchronized, so two threads making the first call at once still create a
        // single instance.
        if(mInstance == null){
            mInstance = new SQLdataHelper();
        }
        return mInstance;
    }

    private SQLdataHelper(){
        // Uses the application context from LibApplication, so the helper does not hold on to any
        // activity.
        super(LibApplication.getContext(), DATABASE_NAME,
                null, DATABASE_VERSION);

        // Opening here makes SQLiteOpenHelper run onCreate on a new file or onUpgrade on an older
        // version before getInstance returns, so every later call finds the schema ready.
        mDB = super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseTable.onUpgrade(db, oldVersion, newVersion);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row ID, or -1 if the insert failed; the value is boxed into a Long and
        // unboxed again on return.
        Long id = mDB.insert(table, null, values);
        return  id;
    }

    public int update(String table, ContentValues values, String where) {
        // The where string is used as given with no bound arguments, so any values in it must
        // already be escaped; a null where updates every row.
        int rows = mDB.update(table, values, where, null);
        return rows;
    }

    public int delete(String table, String where) {
        // With a non-null where this returns the number of rows removed; a null where removes
        // every row but returns 0.
        int rows = mDB.delete(table, where, null);
        return rows;
    }

    public Cursor rawQuery(String query) {
        // The caller owns the returned cursor and must close it.
        Cursor cursor = mDB.rawQuery(query, null);
        return  cursor;
    }

    public Cursor rawQuery(String query, String[] selectionArgs) {
        // Each entry of selectionArgs fills one ? placeholder in the query, in order, as a string.
        Cursor cursor = mDB.rawQuery(query, selectionArgs);
        return  cursor;
    }

    public long insertWithOnConflictReplace(String table, ContentValues values) {
        // On a unique or primary key conflict the existing row is deleted and the new one
        // inserted, so columns missing from values fall back to their defaults instead of keeping
        // the old data.
        Long id = mDB.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return  id;
    }

    public long insertWithOnConflictIgnore(String table, ContentValues values) {
        // On a conflict the existing row is kept and the insert is skipped, in which case -1 is
        // returned instead of a row ID.
        Long id = mDB.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return  id;
    }

    /**
     * Must be paired with endTransaction on the same thread; the database stays locked for other
     * writers until then.
     */
    public static void beginTransaction(){
        mDB.beginTransaction();
    }

    public static void endTransaction(){
        // Marks the transaction successful before ending it, so everything written since
        // beginTransaction is committed.
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Runs the statements directly on the open database, independent of onCreate and onUpgrade, so
     * a caller can add these three tables to a file that already exists.
     */
    public void createGeoAreasTables(){
        mDB.execSQL(GeoAreaTable.CREATE_GEO_AREA_TABLE);
        mDB.execSQL(GeoAreaTranslationTable.CREATE_GEO_AREA_TRANSLATION_TABLE);
        mDB.execSQL(PartnerGeoAreaTable.CREATE_PARTNER_GEO_AREA_TABLE);
    }

    /**
     * Like createGeoAreasTables, this adds the metric table to an existing database without a
     * version change.
     */
    public void createClientMetricTable(){
        mDB.execSQL(ClientMetricTable.CREATE_METRIC_TABLE);
    }

    /*********************************************************************************************/
    //Delete Database functions
    public void deletedDatabase(){
        // Each drop is a separate statement with no transaction here; if one throws SQLException,
        // the later drops and the rebuild at the end do not run.
        mDB.execSQL(BusinessCardTable.DROP_BCARD_TABLE);
        mDB.execSQL(MediaTable.DROP_MEDIA_TABLE);
        mDB.execSQL(BusinessCardHandleTable.DROP_BCARD_HANDLE_TABLE);
        mDB.execSQL(EventTable.DROP_EVENT_TABLE);
        mDB.execSQL(EventTranslationTable.DROP_EVENT_TRANSLATION_TABLE);
        mDB.execSQL(EventModuleTable.DROP_EVENT_MODULE_TABLE);
        mDB.execSQL(PageTable.DROP_PAGE_TABLE);
        mDB.execSQL(PageTranslationTable.DROP_PAGE_TRANSLATIONE_TABLE);
        mDB.execSQL(PavillionTable.DROP_PAVILLION_TABLE);
        mDB.execSQL(PavillionTranslationTable.DROP_PAVILLION_TRANSLATION__TABLE);
        mDB.execSQL(StandTable.DROP_STAND_TABLE);
        mDB.execSQL(EventUGCDataTable.DROP_EVENT_UGC_DATA_TABLE);
        mDB.execSQL(PartnerTable.DROP_PARTNER_TABLE);
        mDB.execSQL(PartnerTranslationTable.DROP_PARTNER_TRANSLATION__TABLE);
        mDB.execSQL(PartnerStandTable.DROP_PARTNER_STAND_TABLE);
        mDB.execSQL(ScheduleTable.DROP_SCHEDULE_TABLE);
        mDB.execSQL(ScheduleTranslationTable.DROP_SCHEDULE_TRANSLATION_TABLE);
        mDB.execSQL(ScheduleTypeTable.DROP_SCHEDULE_TYPE_TABLE);
        mDB.execSQL(PhotoTable.DROP_PHOTO_TABLE);
        mDB.execSQL(CategoryTable.DROP_CATEGORY_TABLE);
        mDB.execSQL(CategoryTranslationTable.DROP_CATEGORY_TRANSLATION_TABLE);
        mDB.execSQL(CatalogueTable.DROP_CATALOGUE_TABLE);
        mDB.execSQL(CatalogueTranslationTable.DROP_CATALOGUE_TRANSLATION_TABLE);
        mDB.execSQL(ProductTable.DROP_PRODUCT_TABLE);
        mDB.execSQL(ProductTranslationTable.DROP_PRODUCT_TABLE);
        mDB.execSQL(ProductCategoryTable.DROP_PRODUCT_CATEGORY_TABLE);
        mDB.execSQL(ProductImageTranslationTable.DROP_PRODUCT_IMAGE_TABLE);
        mDB.execSQL(InteractionTable.DROP_INTERACTION_TABLE);
        mDB.execSQL(PersonTable.DROP_PERSON_TABLE);
        mDB.execSQL(PartnerCategoryTable.DROP_PARTNER_CATEGORY_TABLE);
        mDB.execSQL(NotificationTable.DROP_NOTIFICATION_TABLE);
        mDB.execSQL(EmailTable.DROP_EMAIL_TABLE);
        mDB.execSQL(UserTable.DROP_USER_TABLE);
        mDB.execSQL(UpdateDateTable.DROP_UPDATE_DATE_TABLE);
        mDB.execSQL(QueueTable.DROP_QUEUE_TABLE);
        mDB.execSQL(DeviceTable.DROP_DEVICE_TABLE);
        mDB.execSQL(ClientMetricTable.DROP_METRIC_TABLE);

        mDB.execSQL(GroupTable.DROP_GROUP_TABLE);
        mDB.execSQL(GroupTranslationTable.DROP_GROUP_TRANSLATION_TABLE);
        mDB.execSQL(PartnerGroupTable.DROP_PARTNER_GROUP_TABLE);
        mDB.execSQL(MapTable.DROP_MAP_TABLE);
        mDB.execSQL(MapTranslationTable.DROP_MAP_TRANSLATION_TABLE);
        mDB.execSQL(PoiTable.DROP_POI_TABLE);
        mDB.execSQL(PoiTranslationTable.DROP_POI_TRANSLATION_TABLE);
        mDB.execSQL(PoiGroupTable.DROP_POI_GROUP_TABLE);
        mDB.execSQL(PoiGroupTranslationTable.DROP_POI_GROUP_TRANSLATION_TABLE);
        mDB.execSQL(PoiGroupRelationTable.DROP_POI_GROUP_RELATION_TABLE);

        mDB.execSQL(GeoAreaTable.DROP_GEO_AREA_TABLE);
        mDB.execSQL(GeoAreaTranslationTable.DROP_GEO_AREA_TRANSLATION_TABLE);
        mDB.execSQL(PartnerGeoAreaTable.DROP_PARTNER_GEO_AREA_TABLE);

        // Recreates the schema on the same handle after all the drops, leaving every table it
        // builds empty.
        DatabaseTable.onCreate(mDB);
    }

    /**
     * Drops only user-related tables such as cards, catalogue, products, people, messages, queue,
     * device, metrics, photos and UGC data; the event, page, partner, schedule, category, map,
     * point-of-interest and geo area tables are not in this list and keep their rows.
     */
    public void deleteUserData(){

        mDB.execSQL(BusinessCardTable.DROP_BCARD_TABLE);
        mDB.execSQL(BusinessCardHandleTable.DROP_BCARD_HANDLE_TABLE);
        mDB.execSQL(CatalogueTable.DROP_CATALOGUE_TABLE);
        mDB.execSQL(CatalogueTranslationTable.DROP_CATALOGUE_TRANSLATION_TABLE);
        mDB.execSQL(ProductTable.DROP_PRODUCT_TABLE);
        mDB.execSQL(ProductTranslationTable.DROP_PRODUCT_TABLE);
        mDB.execSQL(ProductCategoryTable.DROP_PRODUCT_CATEGORY_TABLE);
        mDB.execSQL(ProductImageTranslationTable.DROP_PRODUCT_IMAGE_TABLE);
        mDB.execSQL(InteractionTable.DROP_INTERACTION_TABLE);
        mDB.execSQL(PersonTable.DROP_PERSON_TABLE);
        mDB.execSQL(NotificationTable.DROP_NOTIFICATION_TABLE);
        mDB.execSQL(EmailTable.DROP_EMAIL_TABLE);
        mDB.execSQL(UserTable.DROP_USER_TABLE);
        // Uses DROP_NO_EVENT_UPDATE_DATE_TABLE, not the DROP_UPDATE_DATE_TABLE statement that
        // deletedDatabase uses.
        mDB.execSQL(UpdateDateTable.DROP_NO_EVENT_UPDATE_DATE_TABLE);
        mDB.execSQL(QueueTable.DROP_QUEUE_TABLE);
        mDB.execSQL(DeviceTable.DROP_DEVICE_TABLE);
        mDB.execSQL(ClientMetricTable.DROP_METRIC_TABLE);
        mDB.execSQL(PhotoTable.DROP_PHOTO_TABLE);
        mDB.execSQL(EventUGCDataTable.DROP_EVENT_UGC_DATA_TABLE);

        // Rebuilds the schema after the drops, as deletedDatabase does.
        DatabaseTable.onCreate(mDB);
    }

}
