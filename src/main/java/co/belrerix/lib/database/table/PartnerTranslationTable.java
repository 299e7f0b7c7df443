/*
 * Defines the partner translation table, which holds one name and description per partner and
 * language, and writes its rows. PartnerTable.addPartner calls addPartnerLanguageField once per
 * translation, and PartnerTable's read queries join this table on the partner id and the current
 * language.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PartnerTranslation;
import co.belrerix.lib.entities.support.PartnerSupport;

public class PartnerTranslationTable {
	
	/**
	 * The composite primary key allows one row per partner and language code.
	 */
	public static String CREATE_PARTNER_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ PartnerSupport.TABLE_NAME_TRANSLATION + " ("
			+ PartnerSupport.ID_PARTNER + " VARCHAR(36)," 
			+ PartnerSupport.LANGUAGE + " VARCHAR(10)," 
			+ PartnerSupport.NAME + " VARCHAR(150)," 
			+ PartnerSupport.DESCRIPTION + " VARCHAR(150)," 
			+ "PRIMARY KEY ("+PartnerSupport.ID_PARTNER + "," + PartnerSupport.LANGUAGE + "))";
	public static String DROP_PARTNER_TRANSLATION__TABLE = "DROP TABLE IF EXISTS "+PartnerSupport.TABLE_NAME_TRANSLATION;

	SQLdataHelper db;

	public PartnerTranslationTable() {
		db = SQLdataHelper.getInstance();
	}

	/**
	 * Writes one translation row through insertWithOnConflictReplace. The id, language, name and
	 * description are copied from the argument, which must not be null.
	 */
	public void addPartnerLanguageField(PartnerTranslation partnerTranslation) {
		ContentValues values = new ContentValues();
		values.put(PartnerSupport.ID_PARTNER, partnerTranslation.getId());
		values.put(PartnerSupport.LANGUAGE, partnerTranslation.getLanguage());
		values.put(PartnerSupport.NAME, partnerTranslation.getName());
		values.put(PartnerSupport.DESCRIPTION, partnerTranslation.getDescription());
		db.insertWithOnConflictReplace(PartnerSupport.TABLE_NAME_TRANSLATION, values);
	}
}
