/*
 * Robolectric tests of the database helper's schema lifecycle. A fresh database must hold exactly
 * the listed tables. An upgrade or a full delete must leave them all present but empty.
 * deleteUserData must clear only the user tables. Before checking, the tests put one default row
 * in every table read from sqlite_master, so a count of 0 or 1 shows which tables were cleared.
 */
package co.belrerix.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.entities.support.UpdateDateSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SQLdataHelperTest {

	/**
	 * Expected schema; it is compared as a sorted set, so the order here does not matter.
	 */
	private static final String[] TABLES = {"BusinessCard", "BusinessCardHandle", "Catalogue", "CatalogueTranslation",
			"Category", "CategoryTranslation", "ClientMetric", "Device", "Email", "Event", "EventModule",
			"EventTranslation", "EventUGCData", "GeoArea", "GeoAreaTranslation", "Groups", "GroupsTranslation",
			"Interaction", "Map", "MapTranslation", "Media", "Notification", "Page", "PageTranslation", "Partner",
			"PartnerCategory", "PartnerGeoArea", "PartnerGroup", "PartnerStand", "PartnerTranslation", "Pavillion",
			"PavillionTranslation", "Person", "Photo", "Poi", "PoiGroup", "PoiGroupRelation", "PoiGroupTranslation",
			"PoiTranslation", "Product", "ProductCategory", "ProductImageTranslation", "ProductTranslation", "Queue",
			"Schedule", "ScheduleTranslation", "ScheduleType", "Stand", "UpdateTable", "User"};

	private SQLdataHelper helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		helper = TestSetup.freshDatabase();
		db = helper.getWritableDatabase();
	}

	@Test
	public void firstUseBuildsTheWholeSchema() {
		assertEquals(new TreeSet<>(Arrays.asList(TABLES)), tables());
	}

	@Test
	public void upgradeAndFullDeleteEmptyAndRebuildEveryTable() {
		fillEveryTable();
		// Going from version 1 to 2 must leave every table present and empty.
		DatabaseTable.onUpgrade(db, 1, 2);
		assertEquals(0, rowsInAllTables());
		assertEquals(TABLES.length, tables().size());

		fillEveryTable();
		helper.deletedDatabase();
		assertEquals(0, rowsInAllTables());
		assertEquals(TABLES.length, tables().size());
	}

	@Test
	public void deleteUserDataKeepsEventDataAndTheEventUpdateDates() {
		fillEveryTable();
		// Two update-date rows, one for event data and one for my cards; only the event one must
		// survive.
		db.execSQL("INSERT INTO " + UpdateDateSupport.TABLE_NAME + " (module) VALUES ('" + UpdateDateSupport.EVENT_MODULE + "')");
		db.execSQL("INSERT INTO " + UpdateDateSupport.TABLE_NAME + " (module) VALUES ('" + UpdateDateSupport.BCARD_MY + "')");

		helper.deleteUserData();

		// Tables holding the user's own data must end empty.
		for (String user : new String[]{"BusinessCard", "BusinessCardHandle", "Person", "Email", "User", "Queue", "Device",
				"ClientMetric", "Photo", "EventUGCData", "Interaction", "Notification", "Product"}) {
			assertEquals(user, 0, rows(user));
		}
		// Event content keeps the single row that fillEveryTable put there.
		for (String event : new String[]{"Event", "Partner", "Schedule", "Page", "Map", "Poi", "GeoArea", "Media"}) {
			assertEquals(event, 1, rows(event));
		}
		assertEquals(TABLES.length, tables().size());
		// Counts only rows that carry a module, so the one left must be EVENT_MODULE.
		Cursor c = db.rawQuery("SELECT module FROM " + UpdateDateSupport.TABLE_NAME + " WHERE module IS NOT NULL", null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals(UpdateDateSupport.EVENT_MODULE, c.getString(0));
		c.close();
	}

	private Set<String> tables() {
		Set<String> names = new TreeSet<>();
		// Leaves out the Android locale table and SQLite's autoincrement table, which are not in
		// TABLES.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	private void fillEveryTable() {
		// Walks the live schema rather than TABLES, so any table the helper creates is filled too.
		for (String table : tables()) {
			// DEFAULT VALUES adds one row without naming any column.
			db.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
		}
	}

	private int rowsInAllTables() {
		int sum = 0;
		for (String table : tables()) {
			sum += rows(table);
		}
		return sum;
	}

	private int rows(String table) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
