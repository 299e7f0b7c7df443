/*
 * Builds and rebuilds the app's local SQLite schema from SQL string constants held by one class
 * per table. onCreate runs every CREATE statement in a fixed order, grouped by area: business
 * cards, events, catalogue, interactions, notifications, email, basic entities and maps. onUpgrade
 * logs a warning, runs a DROP statement from each of the same table classes, then calls onCreate,
 * so any version change yields empty tables with the current schema. Neither method keeps state;
 * both work only on the database handle passed in.
 */
package co.belrerix.lib.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
 * Stateless holder whose two static methods mirror the create and upgrade callbacks of an Android
 * database helper; adding a table means adding its create line in onCreate and its drop line in
 * onUpgrade, keeping the two lists in step.
 */
public class DatabaseTable {

    /**
     * Each execSQL runs one statement in list order; if a statement fails, SQLiteDatabase.execSQL
     * throws SQLException and the tables after it in this list are not created.
     */
    public static void onCreate(SQLiteDatabase db) {
        //Business card Entry
        db.execSQL(BusinessCardTable.CREATE_BCARD_TABLE);
        // Media is created inside the business card group, between the card table and the card
        // handle table.
        db.execSQL(MediaTable.CREATE_MEDIA_TABLE);
        db.execSQL(BusinessCardHandleTable.CREATE_BCARD_HANDLE_TABLE);
        
        //Event Entity
        db.execSQL(EventTable.CREATE_EVENT_TABLE);
        // Within each group a base table comes first and its translation table right after it; the
        // same pairing repeats for page, pavillion, partner, schedule, category, catalogue,
        // product, group, map, poi, poi group and geo area.
        db.execSQL(EventTranslationTable.CREATE_EVENT_TRANSLATION_TABLE);
        db.execSQL(EventModuleTable.CREATE_EVENT_MODULE_TABLE);
        db.execSQL(PageTable.CREATE_PAGE_TABLE);
        db.execSQL(PageTranslationTable.CREATE_PAGE_TRANSLATION_TABLE);
        db.execSQL(PavillionTable.CREATE_PAVILLION_TABLE);
        db.execSQL(PavillionTranslationTable.CREATE_PAVILLION_TRANSLATION_TABLE);
        db.execSQL(StandTable.CREATE_STAND_TABLE);
        // Stand precedes partner stand, and partner precedes partner stand and partner category,
        // so link tables come after the tables they join.
        db.execSQL(EventUGCDataTable.CREATE_EVENT_UGC_DATA_TABLE);
        db.execSQL(PartnerTable.CREATE_PARTNER_TABLE);
        db.execSQL(PartnerTranslationTable.CREATE_PARTNER_TRANSLATION_TABLE);
        db.execSQL(PartnerStandTable.CREATE_PARTNER_STAND_TABLE);
        db.execSQL(PartnerCategoryTable.CREATE_PARTNER_CATEGORY_TABLE);
        db.execSQL(ScheduleTable.CREATE_SCHEDULE_TABLE);
        db.execSQL(ScheduleTranslationTable.CREATE_SCHEDULE_TRANSLATION_TABLE);
        db.execSQL(ScheduleTypeTable.CREATE_SCHEDULE_TYPE_TABLE);
        db.execSQL(PhotoTable.CREATE_PHOTO_TABLE);

        //Catalogue Entity
        db.execSQL(CategoryTable.CREATE_CATEGORY_TABLE);
        // The catalogue group holds categories, catalogues and products, with a product-category
        // link and a product image translation table at its end.
        db.execSQL(CategoryTranslationTable.CREATE_CATEGORY_TRANSLATION_TABLE);
        db.execSQL(CatalogueTable.CREATE_CATALOGUE_TABLE);
        db.execSQL(CatalogueTranslationTable.CREATE_CATALOGUE_TRANSLATION_TABLE);
        db.execSQL(ProductTable.CREATE_PRODUCT_TABLE);
        db.execSQL(ProductTranslationTable.CREATE_PRODUCT_TRANSLATION_TABLE);
        db.execSQL(ProductCategoryTable.CREATE_PRODUCT_CATEGORY_TABLE);
        db.execSQL(ProductImageTranslationTable.CREATE_PRODUCT_IMAGE_TRANSLATION_TABLE);
        
        //Ineteraction Entity
        db.execSQL(InteractionTable.CREATE_INTERACTION_TABLE);
        // Person is created right after interaction, inside the same group.
        db.execSQL(PersonTable.CREATE_PERSON_TABLE);
        
        //Notification
        db.execSQL(NotificationTable.CREATE_NOTIFICATION_TABLE);

        //Email
        db.execSQL(EmailTable.CREATE_EMAIL_TABLE);

        //Basic entities
        db.execSQL(UserTable.CREATE_USER_TABLE);
        // These tables sit apart from any feature group, and onUpgrade rebuilds them with all the
        // rest.
        db.execSQL(UpdateDateTable.CREATE_UPDATE_DATE_TABLE);
        db.execSQL(QueueTable.CREATE_QUEUE_TABLE);
        db.execSQL(DeviceTable.CREATE_DEVICE_TABLE);
        db.execSQL(ClientMetricTable.CREATE_METRIC_TABLE);

        //Map Table
        db.execSQL(GroupTable.CREATE_GROUP_TABLE);
        // Partner group is created after group and group translation, but before the map and poi
        // tables.
        db.execSQL(GroupTranslationTable.CREATE_GROUP_TRANSLATION_TABLE);
        db.execSQL(PartnerGroupTable.CREATE_PARTNER_GROUP_TABLE);
        db.execSQL(MapTable.CREATE_MAP_TABLE);
        db.execSQL(MapTranslationTable.CREATE_MAP_TRANSLATION_TABLE);
        db.execSQL(PoiTable.CREATE_POI_TABLE);
        db.execSQL(PoiTranslationTable.CREATE_POI_TRANSLATION_TABLE);
        db.execSQL(PoiGroupTable.CREATE_POI_GROUP_TABLE);
        db.execSQL(PoiGroupTranslationTable.CREATE_POI_GROUP_TRANSLATION_TABLE);
        // The poi group relation table follows both poi and poi group.
        db.execSQL(PoiGroupRelationTable.CREATE_POI_GROUP_RELATION_TABLE);
        db.execSQL(GeoAreaTable.CREATE_GEO_AREA_TABLE);
        db.execSQL(GeoAreaTranslationTable.CREATE_GEO_AREA_TRANSLATION_TABLE);
        // Partner geo area is created last, after geo area and its translation.
        db.execSQL(PartnerGeoAreaTable.CREATE_PARTNER_GEO_AREA_TABLE);
    }

    /**
     * The two version numbers feed only the log text and never choose a path, so an upgrade from 3
     * to 4 and one from 3 to 9 run the same full drop-and-recreate, and a downgrade cannot reach
     * this method.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        // Logged at warning level under the full class name as tag, because every row in every
        // table is about to be lost.
        Log.w(DatabaseTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        //Business card Entry
        db.execSQL(BusinessCardTable.DROP_BCARD_TABLE);
        // Drops run in roughly the order the tables were created, not the reverse.
        db.execSQL(MediaTable.DROP_MEDIA_TABLE);
        db.execSQL(BusinessCardHandleTable.DROP_BCARD_HANDLE_TABLE);

        //Event Entity
        db.execSQL(EventTable.DROP_EVENT_TABLE);
        db.execSQL(EventTranslationTable.DROP_EVENT_TRANSLATION_TABLE);
        db.execSQL(EventModuleTable.DROP_EVENT_MODULE_TABLE);
        db.execSQL(PageTable.DROP_PAGE_TABLE);
        // This constant and the partner translation and pavillion translation constants below
        // carry spelling differences from their create counterparts; each is referenced by its
        // exact declared name.
        db.execSQL(PageTranslationTable.DROP_PAGE_TRANSLATIONE_TABLE);
        db.execSQL(PavillionTable.DROP_PAVILLION_TABLE);
        db.execSQL(PavillionTranslationTable.DROP_PAVILLION_TRANSLATION__TABLE);
        db.execSQL(StandTable.DROP_STAND_TABLE);
        db.execSQL(EventUGCDataTable.DROP_EVENT_UGC_DATA_TABLE);
        db.execSQL(PartnerTable.DROP_PARTNER_TABLE);
        db.execSQL(PartnerTranslationTable.DROP_PARTNER_TRANSLATION__TABLE);
        db.execSQL(PartnerStandTable.DROP_PARTNER_STAND_TABLE);
        db.execSQL(ScheduleTable.DROP_SCHEDULE_TABLE);
        db.execSQL(ScheduleTranslationTable.DROP_SCHEDULE_TRANSLATION_TABLE);
        db.execSQL(ScheduleTypeTable.DROP_SCHEDULE_TYPE_TABLE);
        db.execSQL(PhotoTable.DROP_PHOTO_TABLE);
        
        //Catalogue Entity
        db.execSQL(CategoryTable.DROP_CATEGORY_TABLE);
        db.execSQL(CategoryTranslationTable.DROP_CATEGORY_TRANSLATION_TABLE);
        db.execSQL(CatalogueTable.DROP_CATALOGUE_TABLE);
        db.execSQL(CatalogueTranslationTable.DROP_CATALOGUE_TRANSLATION_TABLE);
        db.execSQL(ProductTable.DROP_PRODUCT_TABLE);
        db.execSQL(ProductTranslationTable.DROP_PRODUCT_TABLE);
        db.execSQL(ProductCategoryTable.DROP_PRODUCT_CATEGORY_TABLE);
        // Drops for the catalogue group use each table class's own drop constant, named
        // differently from the create constant in some classes.
        db.execSQL(ProductImageTranslationTable.DROP_PRODUCT_IMAGE_TABLE);
        
        //Ineteraction Entity
        db.execSQL(InteractionTable.DROP_INTERACTION_TABLE);
        db.execSQL(PersonTable.DROP_PERSON_TABLE);
        // Partner category is dropped here in the interaction group, though onCreate creates it in
        // the event group; only membership in both lists matters, not which group it sits in.
        db.execSQL(PartnerCategoryTable.DROP_PARTNER_CATEGORY_TABLE);

        //Notification
        db.execSQL(NotificationTable.DROP_NOTIFICATION_TABLE);

        //Email
        db.execSQL(EmailTable.DROP_EMAIL_TABLE);

        //Basic entities
        db.execSQL(UserTable.DROP_USER_TABLE);
        db.execSQL(UpdateDateTable.DROP_UPDATE_DATE_TABLE);
        db.execSQL(QueueTable.DROP_QUEUE_TABLE);
        db.execSQL(DeviceTable.DROP_DEVICE_TABLE);
        // The metric table's constants are named for metrics rather than for the class, both here
        // and in onCreate.
        db.execSQL(ClientMetricTable.DROP_METRIC_TABLE);

        //Map Table
        db.execSQL(GroupTable.DROP_GROUP_TABLE);
        db.execSQL(GroupTranslationTable.DROP_GROUP_TRANSLATION_TABLE);
        db.execSQL(PartnerGroupTable.DROP_PARTNER_GROUP_TABLE);
        db.execSQL(MapTable.DROP_MAP_TABLE);
        db.execSQL(MapTranslationTable.DROP_MAP_TRANSLATION_TABLE);
        db.execSQL(PoiTable.DROP_POI_TABLE);
        db.execSQL(PoiTranslationTable.DROP_POI_TRANSLATION_TABLE);
        db.execSQL(PoiGroupTable.DROP_POI_GROUP_TABLE);
        db.execSQL(PoiGroupTranslationTable.DROP_POI_GROUP_TRANSLATION_TABLE);
        db.execSQL(PoiGroupRelationTable.DROP_POI_GROUP_RELATION_TABLE);
        db.execSQL(GeoAreaTable.DROP_GEO_AREA_TABLE);
        db.execSQL(GeoAreaTranslationTable.DROP_GEO_AREA_TRANSLATION_TABLE);
        // After this last drop, every table class used in onCreate has had its drop constant run
        // once.
        db.execSQL(PartnerGeoAreaTable.DROP_PARTNER_GEO_AREA_TABLE);

        // Runs the same creation code as a fresh install, so after an upgrade the database matches
        // the current table classes and holds no rows; if any drop above threw, this rebuild is
        // never reached.
        onCreate(db);
    }
}
