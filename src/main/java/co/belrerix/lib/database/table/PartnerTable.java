/*
 * Stores event partners in SQLite and reads them back as Partner and PartnerLocation objects in
 * the current language. Each query is built as a string, run through the shared SQLdataHelper, and
 * copied out of the cursor column by column; the cursor is closed before the method returns.
 * Partner text comes from the translation table filtered by Const.getLanguage(), while favourites,
 * notes and their revision ids come from the user data table joined on the partner id. Deletion is
 * either soft, by setting the deleted flag that the event list queries filter on, or hard, by
 * removing every row of an event. Values placed inside quoted literals go through escapeSqlLiteral
 * first.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerLocation;
import co.belrerix.lib.entities.PartnerTranslation;
import co.belrerix.lib.entities.support.EventUGCDataSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.PavillionSupport;
import co.belrerix.lib.entities.support.PhotoSupport;
import co.belrerix.lib.entities.support.StandSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

public class PartnerTable {

	/**
	 * One row per partner id, the primary key; DELETED holds 0 for a live partner and 1 after
	 * deletePartner, and ID_EVENT ties each partner to one event.
	 */
	public static String CREATE_PARTNER_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ PartnerSupport.TABLE_NAME + " ("
			+ PartnerSupport.ID_PARTNER + " VARCHAR(36)," 
			+ PartnerSupport.PARENT + " VARCHAR(36)," 
			+ PartnerSupport.EXTERNAL_URL +" TEXT,"
			+ PartnerSupport.ADDRESS + " VARCHAR(150)," 
			+ PartnerSupport.CITY + " VARCHAR(150)," 
			+ PartnerSupport.ZIP_CODE + " VARCHAR(150)," 
			+ PartnerSupport.PROVINCE_STATE + " VARCHAR(150),"
			+ PartnerSupport.COUNTRY + " VARCHAR(150)," 
			+ PartnerSupport.REGION + " TEXT,"
			+ PartnerSupport.PHONE_NUMBER + " VARCHAR(150)," 
			+ PartnerSupport.MOBILE_NUMBER + " VARCHAR(150)," 
			+ PartnerSupport.FAX_NUMBER + " VARCHAR(150)," 
			+ PartnerSupport.EMAIL + " VARCHAR(150)," 
			+ PartnerSupport.WEB_SITE + " VARCHAR(150)," 
			+ PartnerSupport.VISIBILITY_START + " DATE," 
			+ PartnerSupport.VISIBILITY_END + " DATE," 
			+ PartnerSupport.COMPANY_LOGO + " VARCHAR(500)," 
			+ PartnerSupport.ID_EVENT + " VARCHAR(36)," 
			+ PartnerSupport.DELETED + " INTEGER,"
			+ PartnerSupport.ID_PARTNER_STAND + " INTEGER,"
			+ PartnerSupport.TWITTER + " VARCHAR(500),"
			+ PartnerSupport.FACEBOOK + " VARCHAR(500),"
			+ PartnerSupport.LINKED_IN + " VARCHAR(500)," 
			+ "PRIMARY KEY ("+PartnerSupport.ID_PARTNER
			+ "))";
	public static String DROP_PARTNER_TABLE = "DROP TABLE IF EXISTS "+PartnerSupport.TABLE_NAME;
			
	/**
	 * Helper from SQLdataHelper.getInstance() that runs every query and write in this class.
	 */
	SQLdataHelper db;

	public PartnerTable() {
		db = SQLdataHelper.getInstance();
	}

	
	/**
	 * Returns the live partners of an event that have a name in the current language, sorted by
	 * that name case-insensitively. A non-null charFilter keeps names containing it, and an empty
	 * string matches every non-null name. A non-null categoryFilter is appended after AND as raw
	 * SQL, so the caller must pass a complete condition written against the aliases used in this
	 * query.
	 */
	public ArrayList<Partner> getEventPartners (String idEvent, String charFilter, String categoryFilter) {
		ArrayList<Partner> partnerList = new ArrayList<Partner>();
		Partner partner = null;
		// P.id and PT.name are aliased because SELECT * also returns same-named columns from the
		// joined tables, and the aliases give the cursor one unambiguous column each. PhotoNum
		// counts photo rows whose module id equals the partner id. There is no GROUP BY, so a
		// partner joined to several groups or stands yields one entry per joined row.
		String sql = "SELECT P."+PartnerSupport.ID_PARTNER+" as ID_PARTNER," +
				"PT."+PartnerSupport.NAME+" as PARTNER_NAME," +
				"(SELECT Count(*) FROM "+PhotoSupport.TABLE_NAME+" Where "+PhotoSupport.TABLE_NAME+"."+
						PhotoSupport.ID_MODULE+" = P."+PartnerSupport.ID_PARTNER+") AS PhotoNum,"+
				"* FROM "+PartnerSupport.TABLE_NAME+" P " +
				"LEFT JOIN " +PartnerSupport.TABLE_NAME_TRANSLATION +" PT ON P."+PartnerSupport.ID_PARTNER+" = PT."+PartnerSupport.ID_PARTNER+
				" LEFT JOIN "+EventUGCDataSupport.TABLE_NAME+
				" ON P."+PartnerSupport.ID_PARTNER+" = "+EventUGCDataSupport.ID_MODULE +
				" LEFT JOIN PartnerGroup PG ON P."+PartnerSupport.ID_PARTNER+" = PG.idPartner LEFT JOIN Groups G ON PG.idGroup = G.id " +
				"LEFT JOIN PartnerStand PS ON P."+PartnerSupport.ID_PARTNER+" = PS.idPartner " +
				"LEFT JOIN "+StandSupport.TABLE_NAME+" S ON PS.idStand = S."+StandSupport.ID_STAND+
				" WHERE P."+PartnerSupport.ID_EVENT+" = '"+escapeSqlLiteral(idEvent)+"' AND PT."+PartnerSupport.LANGUAGE+" = '"+Const.getLanguage()+"'"+
				" AND P."+PartnerSupport.DELETED+" = 0";
		if (charFilter != null) {
			// quotes in the search text are doubled so they stay inside the SQL literal
			sql = sql+" AND PT."+PartnerSupport.NAME+" LIKE '%"+charFilter.replace("'", "''")+"%'";
		}
		if (categoryFilter != null) {
			sql = sql+" AND "+categoryFilter;
		}
		sql = sql +" ORDER BY PT."+PartnerSupport.NAME+" COLLATE NOCASE";

		Cursor c = db.rawQuery(sql);
		// moveToFirst is false on an empty result, which leaves the list empty.
		if	(c.moveToFirst()) {
			do {
				partner = new Partner();
				partner.setId(c.getString(c.getColumnIndex("ID_PARTNER")));
				partner.setName(c.getString(c.getColumnIndex("PARTNER_NAME")));
				partner.setCountry(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)));
				partner.setRegion(c.getString(c.getColumnIndex(PartnerSupport.REGION)));
				// The favourite, note and revision columns are null for a partner without a user
				// data row.
				partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));							
				
				partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				// The group colour is read by its bare column name from the joined rows.
				partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
				partner.setPhotoCount(c.getInt(c.getColumnIndex("PhotoNum")));
				partnerList.add(partner);

			} while (c.moveToNext());
		}
		c.close();					
		return partnerList;
	}
	
	/**
	 * Loads the full detail of one partner in the current language, with its logo path, user data,
	 * group colour and category list. This query does not test the deleted flag. Fields are set
	 * only while rows exist: if the joins give several rows, the last row's values win, and if
	 * there is no row the Partner keeps its defaults.
	 */
	public Partner getPartner (String partnerId) {
		// The logo column holds a media id, and the join on the media table turns it into the file
		// path read below.
		String sql = "SELECT * FROM "+PartnerSupport.TABLE_NAME+" P " +
				"LEFT JOIN " +PartnerSupport.TABLE_NAME_TRANSLATION +" PT ON P."+PartnerSupport.ID_PARTNER+" = PT."+PartnerSupport.ID_PARTNER+
				" LEFT JOIN "+EventUGCDataSupport.TABLE_NAME+" UGC "+
				" ON P."+PartnerSupport.ID_PARTNER+" = UGC."+EventUGCDataSupport.ID_MODULE +
				" LEFT JOIN "+MediaSupport.TABLE_NAME+" M ON P."+PartnerSupport.COMPANY_LOGO+" = M."+MediaSupport.ID_MEDIA+
				" LEFT JOIN PartnerGroup PG ON P."+PartnerSupport.ID_PARTNER+" = PG.idPartner LEFT JOIN Groups G ON PG.idGroup = G.id " +
				"WHERE P."+PartnerSupport.ID_PARTNER+" = '"+escapeSqlLiteral(partnerId)+"' AND PT.LANGUAGE='"+Const.getLanguage()+"'";

		Partner partner = new Partner();

		Cursor c = db.rawQuery(sql);
		if	(c.moveToFirst()) {
			do {
				partner.setId(partnerId);
				partner.setName(c.getString(c.getColumnIndex(PartnerSupport.NAME)));
				partner.setDescription(c.getString(c.getColumnIndex(PartnerSupport.DESCRIPTION)));
				partner.setParent(c.getString(c.getColumnIndex(PartnerSupport.PARENT)));
				partner.setExternalUrl(c.getString(c.getColumnIndex(PartnerSupport.EXTERNAL_URL)));
				partner.setAddress(c.getString(c.getColumnIndex(PartnerSupport.ADDRESS)));
				partner.setZipCode(c.getString(c.getColumnIndex(PartnerSupport.ZIP_CODE)));
				partner.setProvinceState(c.getString(c.getColumnIndex(PartnerSupport.PROVINCE_STATE)));
				partner.setCity(c.getString(c.getColumnIndex(PartnerSupport.CITY)));						
				partner.setRegion(c.getString(c.getColumnIndex(PartnerSupport.REGION)));
				partner.setCountry(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)));
				partner.setPhoneNumber(c.getString(c.getColumnIndex(PartnerSupport.PHONE_NUMBER)));
				partner.setFaxNumber(c.getString(c.getColumnIndex(PartnerSupport.FAX_NUMBER)));
				partner.setMobileNumber(c.getString(c.getColumnIndex(PartnerSupport.MOBILE_NUMBER)));
				partner.setEmail(c.getString(c.getColumnIndex(PartnerSupport.EMAIL)));
				partner.setWebSite(c.getString(c.getColumnIndex(PartnerSupport.WEB_SITE)));
				partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				// Only a non-empty logo id uses the joined media path; a null or empty id sets the
				// logo to null.
				if (c.getString(c.getColumnIndex(PartnerSupport.COMPANY_LOGO)) != null && !c.getString(c.getColumnIndex(PartnerSupport.COMPANY_LOGO)).equalsIgnoreCase("")) {
					partner.setCompanyLogo(c.getString(c.getColumnIndex(MediaSupport.PATH)));
				} else partner.setCompanyLogo(null);
				partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				partner.setTwitter(c.getString(c.getColumnIndex(PartnerSupport.TWITTER)));
				partner.setFacebook(c.getString(c.getColumnIndex(PartnerSupport.FACEBOOK)));
				partner.setLinkedIn(c.getString(c.getColumnIndex(PartnerSupport.LINKED_IN)));										
				partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
			} while (c.moveToNext());
		}

        
		String categories = "";
		// Category names come from a second query over the partner-category link and the category
		// translations in the current language, sorted by name.
		sql = "SELECT ct.name FROM "+PartnerSupport.TABLE_NAME+" p,PartnerCategory pc,Category c,CategoryTranslation ct " +
				"WHERE p."+PartnerSupport.ID_PARTNER+" = pc.idPartner AND pc.idCategory = c.id AND c.id= ct.id AND ct.language='"+Const.getLanguage()+"' AND p."+
				PartnerSupport.ID_PARTNER+" = '"+escapeSqlLiteral(partner.getId())+"' ORDER BY ct.name";
		// The first cursor is closed only now, after its values are copied and before c is reused
		// for the category query.
		c.close();
		c = db.rawQuery(sql);
		if	(c.moveToFirst()) {
			do {
				categories = categories+c.getString(c.getColumnIndex("name"))+",\n";
			} while (c.moveToNext());
		}
		// The last comma and newline are cut and one newline is added: names A and B build
		// "A,\nB,\n", which becomes "A,\nB\n". With no categories the string stays empty.
		if (categories.length() > 0) categories = categories.substring(0,categories.length()-2)+"\n";
		partner.setCategories(categories);
		c.close();
		return partner;
	}

	/**
	 * Returns the live partners of an event that the user marked as favourite, sorted by name
	 * case-insensitively. Testing UGC's favourite column for 1 in WHERE keeps only partners that
	 * have a user data row, despite the LEFT JOIN. Only the id, name, user data and group colour
	 * are filled.
	 */
	public ArrayList<Partner> getEventFavouritePartners (String idEvent) {
		ArrayList<Partner> partnerList = new ArrayList<Partner>();
		Partner partner = null;
		// P.id is aliased because SELECT * also returns the id columns of the joined tables.
		String sql = "SELECT P."+PartnerSupport.ID_PARTNER+" as ID_PARTNER,* FROM "+PartnerSupport.TABLE_NAME+" P " +
				"LEFT JOIN " +PartnerSupport.TABLE_NAME_TRANSLATION +" PT ON P."+PartnerSupport.ID_PARTNER+" = PT."+PartnerSupport.ID_PARTNER+
				" LEFT JOIN "+EventUGCDataSupport.TABLE_NAME+" UGC "+
				" ON P."+PartnerSupport.ID_PARTNER+" = "+EventUGCDataSupport.ID_MODULE +
				" LEFT JOIN PartnerGroup PG ON P."+PartnerSupport.ID_PARTNER+" = PG.idPartner LEFT JOIN Groups G ON PG.idGroup = G.id " +
				"WHERE P."+PartnerSupport.ID_EVENT+" = '"+escapeSqlLiteral(idEvent)+"' AND UGC."+EventUGCDataSupport.FAVOURITE+" =1 AND "+PartnerSupport.LANGUAGE+" = '"+Const.getLanguage()+"'"+
				" AND P."+PartnerSupport.DELETED+" = 0";
		sql = sql +" ORDER BY PT."+PartnerSupport.NAME+" COLLATE NOCASE";

		Cursor c = db.rawQuery(sql);
		if	(c.moveToFirst()) {
			do {
				partner = new Partner();
				partner.setId(c.getString(c.getColumnIndex("ID_PARTNER")));
				partner.setName(c.getString(c.getColumnIndex(PartnerSupport.NAME)));
				partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));							

				partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
				partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
				partnerList.add(partner);

			} while (c.moveToNext());
		}
		c.close();					
		return partnerList;
	}
	
	/**
	 * Writes one partner row for an event, then its translations and, when one is given, its logo
	 * media. deleted is stored as passed, and 0 marks a live partner for the event list queries.
	 * The visibility dates are stored as text formatted by DateUtils.FORMAT_DATE_TIME.
	 * partnerTranslations must not be null, but media may be.
	 */
	public void addPartner(Partner partner, int deleted, String idEvent,ArrayList<PartnerTranslation> partnerTranslations,Media media) {
		ContentValues values = new ContentValues();
		values.put(PartnerSupport.ID_PARTNER, partner.getId());
		values.put(PartnerSupport.PARENT, partner.getParent());
		values.put(PartnerSupport.EXTERNAL_URL, partner.getExternalUrl());
		values.put(PartnerSupport.ADDRESS, partner.getAddress());
		values.put(PartnerSupport.ZIP_CODE, partner.getZipCode());
		values.put(PartnerSupport.PROVINCE_STATE, partner.getProvinceState());
		values.put(PartnerSupport.CITY, partner.getCity());
		values.put(PartnerSupport.REGION, partner.getRegion());
		values.put(PartnerSupport.COUNTRY, partner.getCountry());
		values.put(PartnerSupport.PHONE_NUMBER, partner.getPhoneNumber());
		values.put(PartnerSupport.FAX_NUMBER, partner.getFaxNumber());
		values.put(PartnerSupport.MOBILE_NUMBER, partner.getMobileNumber());
		values.put(PartnerSupport.EMAIL, partner.getEmail());
		values.put(PartnerSupport.WEB_SITE, partner.getWebSite());
		values.put(PartnerSupport.VISIBILITY_START, DateUtils.FORMAT_DATE_TIME.format(partner.getVisibilityStart()));
		values.put(PartnerSupport.VISIBILITY_END, DateUtils.FORMAT_DATE_TIME.format(partner.getVisibilityEnd()));
		values.put(PartnerSupport.COMPANY_LOGO, partner.getCompanyLogo());
		values.put(PartnerSupport.DELETED, deleted);
		values.put(PartnerSupport.TWITTER, partner.getTwitter());
		values.put(PartnerSupport.FACEBOOK, partner.getFacebook());
		values.put(PartnerSupport.LINKED_IN, partner.getLinkedIn());
		values.put(PartnerSupport.ID_EVENT, idEvent);
		db.insertWithOnConflictReplace(PartnerSupport.TABLE_NAME, values);
		PartnerTranslationTable mPartnerTranslationTable = new PartnerTranslationTable();
		// Each entry becomes one translation row, keyed by partner id and language.
		for (int i = 0; i<partnerTranslations.size();i++){
			mPartnerTranslationTable.addPartnerLanguageField(partnerTranslations.get(i));
		}
		if (media!= null) {
			MediaTable mediaTable = new MediaTable();
			// The media row is stored under the partner table name.
			mediaTable.addMedia(media, PartnerSupport.TABLE_NAME);
		}

	}
	
	/**
	 * Removes every partner row of the event outright, unlike deletePartner. It first lists the
	 * event's partners with an empty name filter, which LIKE '%%' matches for any non-null name,
	 * and deletes the file at each non-null logo path, skipping entries whose logo is null.
	 * Translation rows are not touched here.
	 */
	public void deletePartners(String idEvent) {
		ArrayList<Partner> pL = getEventPartners(idEvent, "", null);
		for(int i=0; i<pL.size(); i++) {
			if (pL.get(i).getCompanyLogo() == null) continue;
			File f = new File(pL.get(i).getCompanyLogo());
			f.delete();
		}
		db.delete(PartnerSupport.TABLE_NAME, PartnerSupport.ID_EVENT+" = '"+escapeSqlLiteral(idEvent)+"'");
	}
	
	/**
	 * Soft delete that sets DELETED to 1 for the partner in that event, so the event list queries
	 * skip it while the row, its translations and getPartner still see it.
	 */
	public void deletePartner(String partnerId,String idEvent) {
		ContentValues values = new ContentValues();
		values.put(PartnerSupport.DELETED, 1);
		db.update(PartnerSupport.TABLE_NAME, values, PartnerSupport.ID_EVENT+" = '"+escapeSqlLiteral(idEvent)+"' AND "+PartnerSupport.ID_PARTNER+" = '"+escapeSqlLiteral(partnerId)+"'");
	}

	/**
	 * Returns the live partners of an event that are linked to any of the given category ids, one
	 * entry per partner, sorted by name case-insensitively. An empty list applies no category
	 * filter, so every live partner with at least one category link is returned. The name comes
	 * from the translation join without a language test.
	 */
	public ArrayList<Partner> getEventPartnersByCategories(String eventId,ArrayList<String> categories) {

		ArrayList<Partner> 	partnerCategoryList = new ArrayList<Partner>();
		Partner partner = null;
		
		// PartnerCategory is joined through the WHERE test on pc.idPartner, so partners with no
		// category link drop out; the GROUP BY below folds the rows of a partner with several
		// matching categories into one.
		String sql = "SELECT p."+PartnerSupport.ID_PARTNER+",pt."+PartnerSupport.NAME+",* FROM "+PartnerSupport.TABLE_NAME+" p "+
						"LEFT JOIN " +PartnerSupport.TABLE_NAME_TRANSLATION +" pt ON p."+PartnerSupport.ID_PARTNER+" = pt."+PartnerSupport.ID_PARTNER+
						" LEFT JOIN "+EventUGCDataSupport.TABLE_NAME+" ugc ON p."+PartnerSupport.ID_PARTNER+" = ugc."+EventUGCDataSupport.ID_MODULE +
						",PartnerCategory pc WHERE p."+PartnerSupport.ID_EVENT+" = '"+escapeSqlLiteral(eventId)+
						"' AND p."+PartnerSupport.ID_PARTNER+" = pc.idPartner AND p."+PartnerSupport.DELETED+" = 0";
		String idCategories = "";
		if (categories.size() > 0) {
			for(int i=0;i<categories.size();i++) {
				// Each id is quoted and followed by a comma, so ids x and y build 'x','y',.
				idCategories = idCategories +"'"+escapeSqlLiteral(categories.get(i))+"',";
			}	
			// Dropping the trailing comma gives IN ('x','y').
			sql = sql + " AND pc.idCategory IN ("+idCategories.substring(0,idCategories.length()-1)+")";
		}	
		sql = sql+" GROUP BY p."+PartnerSupport.ID_PARTNER+" ORDER BY pt."+PartnerSupport.NAME+" COLLATE NOCASE";
		Cursor c = db.rawQuery(sql);
		if	(c.moveToFirst()) {
			do {
				partner = new Partner();
				partner.setId(c.getString(c.getColumnIndex(PartnerSupport.ID_PARTNER)));
				partner.setName(c.getString(c.getColumnIndex(PartnerSupport.NAME)));
				partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
				partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
				partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
				partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
				partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
				partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));							
				partnerCategoryList.add(partner);
			} while (c.moveToNext());
		}
		c.close();
		return partnerCategoryList;
	}

	
	/**
	 * Returns the stands of a partner with the pavilion name, pavilion image path and stand
	 * coordinates, ordered by pavilion name, then stand name. The tests on PAV.DELETED and
	 * PAVT.LANGUAGE in WHERE keep only stands in a live pavilion with a translation in the current
	 * language, so a partner with no stand gives an empty list.
	 */
	public ArrayList<PartnerLocation>getPartnerLocation(String partnerId) {
		ArrayList<PartnerLocation> partnerLocationList = new ArrayList<PartnerLocation>();
		String sql = "SELECT PAVT."+PavillionSupport.NAME+" AS pavName,S."+StandSupport.NAME+" AS standName,S."+StandSupport.ID_STAND+
						" AS standId,M."+MediaSupport.PATH+" AS image,S."+StandSupport.COORDS_X+" AS coordX,S."+StandSupport.COORDS_Y+
						" AS coordY FROM "+
						PartnerSupport.TABLE_NAME+" P LEFT JOIN PartnerStand PS ON P."+PartnerSupport.ID_PARTNER+
						" = PS.idPartner LEFT JOIN "+StandSupport.TABLE_NAME+" S ON PS.idStand = S."+StandSupport.ID_STAND+
						" LEFT JOIN "+PavillionSupport.TABLE_NAME+" PAV ON S."+StandSupport.ID_PAVILLION+" = PAV."+PavillionSupport.ID_PAVILLION+
						" LEFT JOIN "+PavillionSupport.TABLE_NAME_TRANSLATION+" PAVT ON PAV."+PavillionSupport.ID_PAVILLION+" = PAVT."+PavillionSupport.ID_PAVILLION+
						" LEFT JOIN "+MediaSupport.TABLE_NAME+" M ON PAVT."+PavillionSupport.IMAGE+" = M."+MediaSupport.ID_MEDIA+
						" WHERE PAV."+PavillionSupport.DELETED+" = 0 AND P."+PartnerSupport.ID_PARTNER+" = '"+escapeSqlLiteral(partnerId)+"'"+
						" AND PAVT."+PavillionSupport.LANGUAGE+" ='"+Const.getLanguage()+"' ORDER BY pavName,standName";
		Cursor c = db.rawQuery(sql);
		if (c.moveToFirst()) {
			do {	
				PartnerLocation partnerLocation = new PartnerLocation();
				partnerLocation.setPavillionName(c.getString(c.getColumnIndex("pavName")));
				partnerLocation.setStandName(c.getString(c.getColumnIndex("standName")));
				partnerLocation.setStandId(c.getString(c.getColumnIndex("standId")));
				partnerLocation.setImage(c.getString(c.getColumnIndex("image")));
				partnerLocation.setCoordX(c.getDouble(c.getColumnIndex("coordX")));
				partnerLocation.setCoordY(c.getDouble(c.getColumnIndex("coordY")));				
				partnerLocationList.add(partnerLocation);
			} while (c.moveToNext());
		}
		c.close();
		return partnerLocationList;
	}

	// quotes are doubled so the value stays inside the SQL literal
	private static String escapeSqlLiteral(String value) {
		// A null value is returned as null; it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

}
