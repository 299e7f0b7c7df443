/*
 * Keeps business cards in a local SQLite table with one row per card id, local revision and
 * revision number, where CURRENT_LOCAL_REVISION = 1 marks the row most readers treat as current.
 * The add and update methods save attached images through MediaTable, clear the current flag on
 * all of the card's rows, insert the new row flagged current, and then clear DEFAULT on other
 * cards when needed. A handle table records sends, receipts and other handlings, and its rows join
 * a card row on the three key columns. Readers build SQL by concatenation, doubling quotes in ids
 * and filters, and map each cursor row to a BusinessCard.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.service.utils.entities.BCardUtils;
import co.belrerix.lib.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Holds no state besides the helper reference set in the constructor. Each method builds and runs
 * its own statements, so the ordering rules that matter are the ones inside the add and update
 * methods, not between calls on one instance.
 */
public class BusinessCardTable {
    /**
     * The primary key spans the card id, LOCAL_REVISION and REVISION_NUMBER, so one card may own
     * many rows, one per revision pair, and an insert whose three values match an existing row
     * collides with it. LOCAL_REVISION defaults to 0, which is the value the old-revision inserts
     * end up with because they never set it. DELETED, DEFAULT and CURRENT_LOCAL_REVISION are
     * written as 0 or 1 by this class. SQLite does not enforce the VARCHAR lengths, so the
     * seven-character colour columns are only a declared size for a hash sign plus six hex digits.
     */
    public static String CREATE_BCARD_TABLE = "CREATE TABLE IF NOT EXISTS " + BusinessCardSupport.TABLE_NAME + " (" +
            BusinessCardSupport.ID_BCARD + " VARCHAR(36)," +
            BusinessCardSupport.BCARD_NAME + " VARCHAR(50)," +
            BusinessCardSupport.COMPANY + " VARCHAR(100)," +
            BusinessCardSupport.NAME + " TEXT," +
            BusinessCardSupport.SURNAME + " TEXT," +
            BusinessCardSupport.JOB + " VARCHAR(100)," +
            BusinessCardSupport.MOBILE + " VARCHAR(50)," +
            BusinessCardSupport.WEB_SITE + " VARCHAR(150)," +
            BusinessCardSupport.TWITTER + " VARCHAR(150)," +
            BusinessCardSupport.FACEBOOK + " VARCHAR(150)," +
            BusinessCardSupport.LINKED_IN + " VARCHAR(150)," +
            BusinessCardSupport.OFFICE + " VARCHAR(50)," +
            BusinessCardSupport.EMAIL + " VARCHAR(100)," +
            BusinessCardSupport.FAX + " VARCHAR(50)," +
            BusinessCardSupport.ADDRESS + " VARCHAR(100)," +
            BusinessCardSupport.ZIP_CODE + " VARCHAR(100)," +
            BusinessCardSupport.CITY + " VARCHAR(150)," +
            BusinessCardSupport.PROVINCE_STATE + " VARCHAR(100)," +
            BusinessCardSupport.COUNTRY + " VARCHAR(50)," +
            BusinessCardSupport.DELETED + " INTEGER," +
            BusinessCardSupport.DEFAULT + " INTEGER," +
            BusinessCardSupport.IS_MINE + " INTEGER," +
            BusinessCardSupport.CURRENT_LOCAL_REVISION + " INTEGER," +
            BusinessCardSupport.TEXT_COLOR + " VARCHAR(7)," +
            BusinessCardSupport.BACKGROUND_COLOR + " VARCHAR(7)," +
            BusinessCardSupport.REVISION_NUMBER + " VARCHAR(32)," +
            BusinessCardSupport.LOCAL_REVISION + " INTEGER DEFAULT 0," +
            BusinessCardSupport.USER_IMAGE + " VARCHAR(36)," +
            BusinessCardSupport.COMPANY_LOGO + " VARCHAR(36)," +
            BusinessCardSupport.NOTE + " TEXT," +
            BusinessCardSupport.REVISION_NUMBER_NOTE + " VARCHAR(32)," +
            BusinessCardSupport.NOTE_ID + " VARCHAR(36), PRIMARY KEY (" +
            BusinessCardSupport.ID_BCARD + ", " +
            BusinessCardSupport.LOCAL_REVISION + ", " + BusinessCardSupport.REVISION_NUMBER + "))";
    /**
     * Drops the table with every revision and flag; media rows referenced by USER_IMAGE or
     * COMPANY_LOGO and the handle table are not touched by this statement.
     */
    public static String DROP_BCARD_TABLE = "DROP TABLE IF EXISTS " + BusinessCardSupport.TABLE_NAME;

    // Access to the database
    SQLdataHelper db;

    /**
     * Captures the helper returned by SQLdataHelper.getInstance once, and every later call on this
     * object keeps using that same reference.
     */
    public BusinessCardTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * Add a new view of my business card
     * @param bcard Object business card
     * @param logoMedia The logo image of company
     * @param userImageMedia The image of user
     * @param imageBCard The image of business card
     * @param journal True to store the business card as deleted
     * @return The identifier of business card
     */

    public String addMyBusinessCardFromJson(BCardUtils bcard, Media logoMedia, Media userImageMedia, Media imageBCard, boolean journal) {
        // A random UUID is prepared as a fallback and replaced below when the incoming card
        // already carries a non-empty id, so re-adding a card with a known id targets that id's
        // existing rows.
        String bcardId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();

        // Null and the empty string are treated alike here; either one makes the method keep the
        // generated UUID, so the returned value is the only place the caller learns the new id.
        if (bcard.getIdBCard()!= null && !bcard.getIdBCard().equalsIgnoreCase("")) {
            values.put(BusinessCardSupport.ID_BCARD, bcard.getIdBCard());
            bcardId = bcard.getIdBCard();
        } else {
            values.put(BusinessCardSupport.ID_BCARD, bcardId);
        }
        MediaTable mTable = new MediaTable();

        // Each image is saved only when it has a path. Before saving it gets a fresh UUID if it
        // has none, and its module id is pointed at bcardId so the media row links back to this
        // card.
        if (logoMedia != null && logoMedia.getPath() != null) {
            if (logoMedia.getId() == null)
                logoMedia.setId(UUID.randomUUID().toString());

            logoMedia.setIdModule(bcardId);

            // MediaTable is told the owner is the business card table. The image passed as
            // imageBCard is also saved this way, but no column of the card row written below
            // refers to it.
            mTable.addMedia(logoMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (userImageMedia != null && userImageMedia.getPath() != null) {
            if (userImageMedia.getId() == null)
                userImageMedia.setId(UUID.randomUUID().toString());

            userImageMedia.setIdModule(bcardId);

            mTable.addMedia(userImageMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBCard != null && imageBCard.getPath() != null) {
            if (imageBCard.getId() == null)
                imageBCard.setId(UUID.randomUUID().toString());

            imageBCard.setIdModule(bcardId);

            mTable.addMedia(imageBCard, BusinessCardSupport.TABLE_NAME);
        }

        // An empty string is stored for a missing revision number because the list readers join
        // card and handle rows with = on REVISION_NUMBER, and NULL never compares equal to
        // anything.
        if(bcard.getRevisionNumber() != null)
            values.put(BusinessCardSupport.REVISION_NUMBER, bcard.getRevisionNumber());
        else
            values.put(BusinessCardSupport.REVISION_NUMBER, "");

        // LOCAL_REVISION reuses the value getLocalRevision reports for this id, 0 when the card
        // has no undeleted rows; unlike updateBusinessCard it does not add one. Example: a card
        // whose returned row sits at local revision 2 with revision number r5, re-added with r5,
        // produces the key (id, 2, r5), which collides with that existing row.
        values.put(BusinessCardSupport.LOCAL_REVISION, getLocalRevision(bcardId));
        values.put(BusinessCardSupport.BCARD_NAME, bcard.getNameBCard());
        values.put(BusinessCardSupport.COMPANY, bcard.getCompany());
        values.put(BusinessCardSupport.NAME, bcard.getName());
        values.put(BusinessCardSupport.SURNAME, bcard.getSurname());
        values.put(BusinessCardSupport.JOB, bcard.getJob());
        values.put(BusinessCardSupport.MOBILE, bcard.getMobile());
        values.put(BusinessCardSupport.WEB_SITE, bcard.getWebSite());
        values.put(BusinessCardSupport.TWITTER, bcard.getTwitter());
        values.put(BusinessCardSupport.FACEBOOK, bcard.getFacebook());
        values.put(BusinessCardSupport.LINKED_IN, bcard.getLinkedIn());
        values.put(BusinessCardSupport.OFFICE, bcard.getOffice());
        values.put(BusinessCardSupport.EMAIL, bcard.getEmail());
        values.put(BusinessCardSupport.FAX, bcard.getFax());
        values.put(BusinessCardSupport.ADDRESS, bcard.getAddress());
        values.put(BusinessCardSupport.ZIP_CODE, bcard.getZipCode());
        values.put(BusinessCardSupport.CITY, bcard.getCity());
        values.put(BusinessCardSupport.PROVINCE_STATE, bcard.getProvinceState());
        values.put(BusinessCardSupport.COUNTRY, bcard.getCountry());
        // A hash sign is prefixed to each colour from this input, while addMyBusinessCard stores
        // BusinessCard colours as given. A null colour turns into the text #null, since Java
        // string concatenation renders null that way.
        values.put(BusinessCardSupport.TEXT_COLOR, "#"+bcard.getTextColor());
        values.put(BusinessCardSupport.BACKGROUND_COLOR, "#"+bcard.getBackgroundColor());

        // The image columns record the media id whenever the object is passed, even without a
        // path; in that case the media was not saved above and its id may still be null.
        if (userImageMedia != null)
            values.put(BusinessCardSupport.USER_IMAGE, userImageMedia.getId());
        if (logoMedia != null)
            values.put(BusinessCardSupport.COMPANY_LOGO, logoMedia.getId());

        // With journal true the row is written already marked deleted, so it still occupies its
        // key but is skipped by the readers that filter B.DELETED = 0; getSentBusinessCard and
        // getSentBCardsCSV do not filter on it.
        values.put(BusinessCardSupport.DELETED, (journal ? 1 : 0));
        // Rows added by this method are always flagged as the user's own, which is what
        // getAllMyBusinessCard and deleteMyBusinessCard select on.
        values.put(BusinessCardSupport.IS_MINE, 1);

        values.put(BusinessCardSupport.DEFAULT, (bcard.isDefaultBCard() ? 1 : 0));

        // The new row is marked current; together with the clearing call just below and the insert
        // after it, the card ends with this row as its only flagged one once the insert succeeds.
        values.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);

        // Must run before the insert: it sets CURRENT_LOCAL_REVISION to 0 on every row of this id,
        // so running it afterwards would also clear the new row and hide the card from every
        // reader that requires the flag.
        setCurrentLocalRevision(bcardId);

        // This is the helper's replace-on-conflict insert, whereas the old-revision inserts use
        // the ignore variant; the choice decides which row survives when id, local revision and
        // revision number all match an existing row.
        db.insertWithOnConflictReplace(BusinessCardSupport.TABLE_NAME, values);

        // setNotDefaultBCard clears DEFAULT only on rows of other ids, so earlier rows of this
        // same card keep their own flag, and getMyBusinessCard, which does not check the current
        // flag, can match them too.
        if (bcard.isDefaultBCard()) {
            // Set this as default and remove default from others business card
            setNotDefaultBCard(bcardId);
        }

        // Returns the id actually used: the incoming one when it was non-empty, otherwise the
        // generated UUID.
        return bcardId;
    }

    /**
     * Same flow as addMyBusinessCardFromJson but reading a BusinessCard: the id comes from
     * getIdBusinessCard, the name from getBusinessCardName, colours are stored exactly as the
     * object holds them, and the values are logged before the insert.
     */
    public String addMyBusinessCard(BusinessCard bcard, Media logoMedia, Media userImageMedia, Media imageBCard, boolean journal) {
        String bcardId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();

        // A null or empty id again falls back to the UUID generated above, and every later step,
        // the media links included, uses bcardId so the media rows and the card row agree on the
        // owner.
        if (bcard.getIdBusinessCard() != null && !bcard.getIdBusinessCard().equalsIgnoreCase("")) {
            values.put(BusinessCardSupport.ID_BCARD, bcard.getIdBusinessCard());
            bcardId = bcard.getIdBusinessCard();
        } else {
            values.put(BusinessCardSupport.ID_BCARD, bcardId);
        }
        MediaTable mTable = new MediaTable();

        if (logoMedia != null && logoMedia.getPath() != null) {
            if (logoMedia.getId() == null)
                logoMedia.setId(UUID.randomUUID().toString());

            logoMedia.setIdModule(bcardId);

            mTable.addMedia(logoMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (userImageMedia != null && userImageMedia.getPath() != null) {
            if (userImageMedia.getId() == null)
                userImageMedia.setId(UUID.randomUUID().toString());

            userImageMedia.setIdModule(bcardId);

            mTable.addMedia(userImageMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBCard != null && imageBCard.getPath() != null) {
            if (imageBCard.getId() == null)
                imageBCard.setId(UUID.randomUUID().toString());

            imageBCard.setIdModule(bcardId);

            mTable.addMedia(imageBCard, BusinessCardSupport.TABLE_NAME);
        }

        // As in the JSON variant, an empty string rather than NULL keeps the row matchable by the
        // equality join on REVISION_NUMBER.
        if(bcard.getRevisionNumber() != null)
            values.put(BusinessCardSupport.REVISION_NUMBER, bcard.getRevisionNumber());
        else
            values.put(BusinessCardSupport.REVISION_NUMBER, "");

        // The local revision is the one already reported for the id, not one higher, so the same
        // key collision rule as in the JSON variant applies.
        values.put(BusinessCardSupport.LOCAL_REVISION, getLocalRevision(bcardId));
        values.put(BusinessCardSupport.BCARD_NAME, bcard.getBusinessCardName());
        values.put(BusinessCardSupport.COMPANY, bcard.getCompany());
        values.put(BusinessCardSupport.NAME, bcard.getName());
        values.put(BusinessCardSupport.SURNAME, bcard.getSurname());
        values.put(BusinessCardSupport.JOB, bcard.getJob());
        values.put(BusinessCardSupport.MOBILE, bcard.getMobile());
        values.put(BusinessCardSupport.WEB_SITE, bcard.getWebSite());
        values.put(BusinessCardSupport.TWITTER, bcard.getTwitter());
        values.put(BusinessCardSupport.FACEBOOK, bcard.getFacebook());
        values.put(BusinessCardSupport.LINKED_IN, bcard.getLinkedIn());
        values.put(BusinessCardSupport.OFFICE, bcard.getOffice());
        values.put(BusinessCardSupport.EMAIL, bcard.getEmail());
        values.put(BusinessCardSupport.FAX, bcard.getFax());
        values.put(BusinessCardSupport.ADDRESS, bcard.getAddress());
        values.put(BusinessCardSupport.ZIP_CODE, bcard.getZipCode());
        values.put(BusinessCardSupport.CITY, bcard.getCity());
        values.put(BusinessCardSupport.PROVINCE_STATE, bcard.getProvinceState());
        values.put(BusinessCardSupport.COUNTRY, bcard.getCountry());
        // No hash sign is added on this path; a colour that already carries one is stored with it
        // and one without is stored bare, and the readers pad only values shorter than six
        // characters.
        values.put(BusinessCardSupport.TEXT_COLOR, bcard.getTextColor());
        values.put(BusinessCardSupport.BACKGROUND_COLOR, bcard.getBackgroundColor());

        if (userImageMedia != null)
            values.put(BusinessCardSupport.USER_IMAGE, userImageMedia.getId());
        if (logoMedia != null)
            values.put(BusinessCardSupport.COMPANY_LOGO, logoMedia.getId());

        values.put(BusinessCardSupport.DELETED, (journal ? 1 : 0));
        values.put(BusinessCardSupport.IS_MINE, 1);

        values.put(BusinessCardSupport.DEFAULT, (bcard.isDefaultBCard() ? 1 : 0));

        values.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);

        setCurrentLocalRevision(bcardId);

        // Writes every column value, personal details included, to the log at info level under the
        // tag BCardDebug before the insert.
        Log.i("BCardDebug", values.toString());

        // Same replace-on-conflict insert as the JSON variant, preceded by setCurrentLocalRevision
        // for the same ordering reason.
        db.insertWithOnConflictReplace(BusinessCardSupport.TABLE_NAME, values);

        if (bcard.isDefaultBCard()) {
            // Set this as default and remove default from others business card
            setNotDefaultBCard(bcardId);
        }

        return bcardId;
    }

    /**
     * Stores a past revision of the user's own card without making it current: LOCAL_REVISION,
     * CURRENT_LOCAL_REVISION and DEFAULT are never put, so the row gets the schema default 0 for
     * LOCAL_REVISION and NULL for the other two. Readers that require CURRENT_LOCAL_REVISION = 1
     * never return it; only lookups that skip that flag, such as getSentBusinessCard and
     * getGenericBusinessCard, can reach it.
     */
    public void addMyOldRevisionBusinessCardFromWeb(BCardUtils bcard, Media userImageMedia, Media imageBCard) {
        ContentValues values = new ContentValues();

        // The id is taken as given with no UUID fallback, so the caller has to supply the id of an
        // existing card for the row and its media to line up.
        values.put(BusinessCardSupport.ID_BCARD, bcard.getIdBCard());

        MediaTable mTable = new MediaTable();

        if (userImageMedia != null && userImageMedia.getPath() != null) {
            if (userImageMedia.getId() == null)
                userImageMedia.setId(UUID.randomUUID().toString());

            userImageMedia.setIdModule(bcard.getIdBCard());

            mTable.addMedia(userImageMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBCard != null && imageBCard.getPath() != null) {
            if (imageBCard.getId() == null)
                imageBCard.setId(UUID.randomUUID().toString());

            imageBCard.setIdModule(bcard.getIdBCard());

            mTable.addMedia(imageBCard, BusinessCardSupport.TABLE_NAME);
        }

        // The revision number is written as given, so a null here is stored as NULL, unlike the
        // add methods that substitute an empty string.
        values.put(BusinessCardSupport.REVISION_NUMBER, bcard.getRevisionNumber());
        // Only a subset of columns is copied: card name, company, name, surname, job, email and
        // colours; mobile, web, social, office, fax and address columns stay NULL on this past
        // revision.
        values.put(BusinessCardSupport.BCARD_NAME, bcard.getNameBCard());
        values.put(BusinessCardSupport.COMPANY, bcard.getCompany());
        values.put(BusinessCardSupport.NAME, bcard.getName());
        values.put(BusinessCardSupport.SURNAME, bcard.getSurname());
        values.put(BusinessCardSupport.JOB, bcard.getJob());
        values.put(BusinessCardSupport.EMAIL, bcard.getEmail());
        // The hash sign is prefixed as in addMyBusinessCardFromJson.
        values.put(BusinessCardSupport.TEXT_COLOR, "#"+bcard.getTextColor());
        values.put(BusinessCardSupport.BACKGROUND_COLOR, "#"+bcard.getBackgroundColor());

        if (userImageMedia != null)
            values.put(BusinessCardSupport.USER_IMAGE, userImageMedia.getId());

        // Past revisions are always stored undeleted and as the user's own, whatever the web data
        // says.
        values.put(BusinessCardSupport.DELETED, 0);
        values.put(BusinessCardSupport.IS_MINE, 1);

        // Ignore-on-conflict insert: the key is (id, 0, revision number) because LOCAL_REVISION
        // takes its default, so if that row already exists it is kept and this one is dropped, and
        // repeated syncs of the same old revision neither duplicate nor overwrite it.
        db.insertWithOnConflictIgnore(BusinessCardSupport.TABLE_NAME, values);
    }

    /**
     * BusinessCard counterpart of addMyOldRevisionBusinessCardFromWeb: the same subset of columns
     * and the same ignore-on-conflict insert, with colours stored as held rather than prefixed.
     */
    public void addMyOldRevisionBusinessCard(BusinessCard bcard, Media userImageMedia, Media imageBCard) {
        ContentValues values = new ContentValues();

        values.put(BusinessCardSupport.ID_BCARD, bcard.getIdBusinessCard());

        MediaTable mTable = new MediaTable();

        if (userImageMedia != null && userImageMedia.getPath() != null) {
            if (userImageMedia.getId() == null)
                userImageMedia.setId(UUID.randomUUID().toString());

            userImageMedia.setIdModule(bcard.getIdBusinessCard());

            mTable.addMedia(userImageMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBCard != null && imageBCard.getPath() != null) {
            if (imageBCard.getId() == null)
                imageBCard.setId(UUID.randomUUID().toString());

            imageBCard.setIdModule(bcard.getIdBusinessCard());

            mTable.addMedia(imageBCard, BusinessCardSupport.TABLE_NAME);
        }

        values.put(BusinessCardSupport.REVISION_NUMBER, bcard.getRevisionNumber());
        values.put(BusinessCardSupport.BCARD_NAME, bcard.getBusinessCardName());
        values.put(BusinessCardSupport.COMPANY, bcard.getCompany());
        values.put(BusinessCardSupport.NAME, bcard.getName());
        values.put(BusinessCardSupport.SURNAME, bcard.getSurname());
        values.put(BusinessCardSupport.JOB, bcard.getJob());
        values.put(BusinessCardSupport.EMAIL, bcard.getEmail());
        values.put(BusinessCardSupport.TEXT_COLOR, bcard.getTextColor());
        values.put(BusinessCardSupport.BACKGROUND_COLOR, bcard.getBackgroundColor());

        if (userImageMedia != null)
            values.put(BusinessCardSupport.USER_IMAGE, userImageMedia.getId());

        values.put(BusinessCardSupport.DELETED, 0);
        values.put(BusinessCardSupport.IS_MINE, 1);

        // Every old revision lands at local revision 0, so two old revisions with different
        // revision numbers coexist, while a second one with the same revision number leaves the
        // first in place.
        db.insertWithOnConflictIgnore(BusinessCardSupport.TABLE_NAME, values);
    }



    /**
    * Update the revision number of a business card and of its handles
    * @param idBCard Object identifier of the business card
    * @param localRevision Object business card local revision
    * @param revisionNumber Object revision number
    * */
    public void updateBusinessCardRevision(String idBCard, int localRevision, String revisionNumber) {
        // Rewrites the revision number on the card rows and the handle rows from localRevision
        // upwards. Example: rows at local revisions 1, 2 and 3 with localRevision 2 get the new
        // number on 2 and 3 only; row 1 keeps its old number.
        ContentValues values = new ContentValues();

        // The same ContentValues is reused for the handle table, so card and handle rows keep
        // agreeing on revision number, which the three-column join in the list readers depends on.
        values.put(BusinessCardSupport.REVISION_NUMBER, revisionNumber);
        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "' AND " + BusinessCardSupport.LOCAL_REVISION +" >= " + localRevision;
        // Update element
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);

        // Add where condition
        whereClause = BusinessCardHandleSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "' AND " + BusinessCardHandleSupport.LOCAL_REVISION +" >= " + localRevision;
        // Update element
        db.update(BusinessCardHandleSupport.TABLE_NAME, values, whereClause);
    }



    /**
     * Writes note text, note revision and note id on every row of the card, whatever its revision,
     * so all existing revision rows show the same note; rows inserted afterwards do not inherit
     * it. addPersonalNote, by contrast, can narrow the update to one row.
     */
    public void updateBusinessCardRevisionNote(String idBCard, String note, String idNote, String notRev) {
        ContentValues values = new ContentValues();

        values.put(BusinessCardSupport.NOTE, note);
        values.put(BusinessCardSupport.REVISION_NUMBER_NOTE, notRev);
        values.put(BusinessCardSupport.NOTE_ID, idNote);
        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "'";
        // Update element
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Update my business card details
     * @param bcard Object business card
     * @param logoMedia The logo image of company
     * @param userImageMedia The image of user
     * @param imageBcard The image of business card
     * @return The new local revision
     */
    public int updateBusinessCard(BusinessCard bcard, Media logoMedia, Media userImageMedia, Media imageBcard) {

        // The new local revision is one past the value getLocalRevision returns. Example: a card
        // whose returned row has local revision 2 gets a new row at 3, and a card with no
        // undeleted rows gets 1.
        int localRevision = getLocalRevision(bcard.getIdBusinessCard());
        localRevision ++;

        MediaTable mTable = new MediaTable();

        if (logoMedia != null && logoMedia.getPath() != null) {
            if (logoMedia.getId() == null)
                logoMedia.setId(UUID.randomUUID().toString());

            logoMedia.setIdModule(bcard.getIdBusinessCard());

            mTable.addMedia(logoMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (userImageMedia != null && userImageMedia.getPath() != null) {
            if (userImageMedia.getId() == null)
                userImageMedia.setId(UUID.randomUUID().toString());

            userImageMedia.setIdModule(bcard.getIdBusinessCard());

            mTable.addMedia(userImageMedia, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBcard != null && imageBcard.getPath() != null) {
            if (imageBcard.getId() == null)
                imageBcard.setId(UUID.randomUUID().toString());

            imageBcard.setIdModule(bcard.getIdBusinessCard());

            mTable.addMedia(imageBcard, BusinessCardSupport.TABLE_NAME);
        }

        // A fresh row is inserted rather than the old one updated, so earlier revisions stay in
        // the table for the handle rows that reference them by local revision and revision number.
        ContentValues values = new ContentValues();

        // Set all details
        values.put(BusinessCardSupport.ID_BCARD, bcard.getIdBusinessCard());
        values.put(BusinessCardSupport.BCARD_NAME, bcard.getBusinessCardName());
        values.put(BusinessCardSupport.REVISION_NUMBER, bcard.getRevisionNumber());
        values.put(BusinessCardSupport.LOCAL_REVISION, localRevision);
        values.put(BusinessCardSupport.COMPANY, bcard.getCompany());
        values.put(BusinessCardSupport.NAME, bcard.getName());
        values.put(BusinessCardSupport.SURNAME, bcard.getSurname());
        values.put(BusinessCardSupport.JOB, bcard.getJob());
        values.put(BusinessCardSupport.MOBILE, bcard.getMobile());
        values.put(BusinessCardSupport.WEB_SITE, bcard.getWebSite());
        values.put(BusinessCardSupport.TWITTER, bcard.getTwitter());
        values.put(BusinessCardSupport.FACEBOOK, bcard.getFacebook());
        values.put(BusinessCardSupport.LINKED_IN, bcard.getLinkedIn());
        values.put(BusinessCardSupport.OFFICE, bcard.getOffice());
        values.put(BusinessCardSupport.EMAIL, bcard.getEmail());
        values.put(BusinessCardSupport.FAX, bcard.getFax());
        values.put(BusinessCardSupport.ADDRESS, bcard.getAddress());
        values.put(BusinessCardSupport.ZIP_CODE, bcard.getZipCode());
        values.put(BusinessCardSupport.CITY, bcard.getCity());
        values.put(BusinessCardSupport.PROVINCE_STATE, bcard.getProvinceState());
        values.put(BusinessCardSupport.COUNTRY, bcard.getCountry());
        values.put(BusinessCardSupport.TEXT_COLOR, bcard.getTextColor());
        values.put(BusinessCardSupport.BACKGROUND_COLOR, bcard.getBackgroundColor());

        // A null image object stores NULL, so a revision saved without a user image or logo shows
        // none even when the previous revision had one.
        if (userImageMedia != null)
            values.put(BusinessCardSupport.USER_IMAGE, userImageMedia.getId());
        else
            values.putNull(BusinessCardSupport.USER_IMAGE);

        if (logoMedia != null)
            values.put(BusinessCardSupport.COMPANY_LOGO, logoMedia.getId());
        else
            values.putNull(BusinessCardSupport.COMPANY_LOGO);

        values.put(BusinessCardSupport.DEFAULT, (bcard.isDefaultBCard() ? 1 : 0));
        values.put(BusinessCardSupport.DELETED, 0);
        // The new row becomes current. IS_MINE is copied from the object instead of being forced
        // to 1, so the row keeps whatever ownership flag the object carries.
        values.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);
        values.put(BusinessCardSupport.IS_MINE, bcard.getIsMine());

        // Clears the flag on all earlier rows of this card before the insert, for the same
        // ordering reason as in the add methods.
        setCurrentLocalRevision(bcard.getIdBusinessCard());

        // Plain insert with no conflict handling chosen here; the incremented local revision is
        // what keeps the key different from the row getLocalRevision reported.
        db.insert(BusinessCardSupport.TABLE_NAME, values);



        // Called after the insert, so the new row already holds DEFAULT = 1 when the other ids are
        // cleared.
        if (bcard.isDefaultBCard()) {
            // Set this business card as default and remove default from others
            setNotDefaultBCard(bcard.getIdBusinessCard());
        }

        // A non-empty state also records a handle row tied to the new revision by id, local
        // revision and revision number, so the received, local and sent readers can join it. The
        // state is stored as SOURCE, which those readers compare with BCARD_SENT and
        // BCARD_RECEIVED.
        if (bcard.getState() != null && !bcard.getState().equalsIgnoreCase("")) {
            values = new ContentValues();

            // Set all details of handle
            values.put(BusinessCardHandleSupport.ID_BCARD, bcard.getIdBusinessCard());
            values.put(BusinessCardHandleSupport.REVISION_NUMBER, bcard.getRevisionNumber());
            values.put(BusinessCardHandleSupport.LOCAL_REVISION, localRevision);
            // The date is stored as text in DateUtils.FORMAT_DATE_TIME; the readers parse it back
            // with that same format and sort and filter it through SQLite datetime(), so the
            // format has to stay one that datetime() can read.
            values.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(new Date()));
            values.put(BusinessCardHandleSupport.SOURCE, bcard.getState());
            // Each handle row gets its own fresh UUID as ROOT.
            values.put(BusinessCardHandleSupport.ROOT, UUID.randomUUID().toString());
            values.put(BusinessCardHandleSupport.MESSAGE, bcard.getMessage());
            if (imageBcard != null)
                values.put(BusinessCardHandleSupport.IMAGE_BCARD, imageBcard.getId());
            else
                values.putNull(BusinessCardHandleSupport.IMAGE_BCARD);

            db.insert(BusinessCardHandleSupport.TABLE_NAME, values);
        }

        // The local revision of the row just inserted, the same value written on the handle row
        // when one was added.
        return localRevision;
    }

    /**
     * Mark my business card as deleted
     * @param idBCard The identifier of my business card
     */
    public void deleteMyBusinessCard(String idBCard) {
        // Soft delete: every row of the card with IS_MINE = 1 gets DELETED = 1 across all
        // revisions, while rows with another IS_MINE value and all handle rows stay as they are.
        // Afterwards getLocalRevision returns 0 for the id, since it skips deleted rows.
        ContentValues values = new ContentValues();

        values.put(BusinessCardSupport.DELETED, 1);

        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "' AND " + BusinessCardSupport.IS_MINE + " = 1";

        // Remove element
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Get all my business cards
     * @return My business cards
     */
    public ArrayList<BusinessCard> getAllMyBusinessCard() {
        // Lists the current rows of the user's undeleted cards, with image paths resolved through
        // correlated subqueries and a count of sent handlings per card.
        ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();
        // Execute sql query
        String query = "SELECT ";
        // Load the image path of the user
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = B." + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // Load the image path of the company
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = B." + BusinessCardSupport.COMPANY_LOGO + ") as LOGO,";
        // The subqueries refer to the outer row through the alias B, so each resolves the media of
        // its own card; their aliases USER_IMAGE, LOGO and SENT are what the loop reads by name.
        query += "*,";
        // Count the number of sent of the business card
        query += "(SELECT COUNT(*) FROM " + BusinessCardHandleSupport.TABLE_NAME + " WHERE " + BusinessCardHandleSupport.TABLE_NAME + "." + BusinessCardHandleSupport.ID_BCARD + " = B." + BusinessCardSupport.ID_BCARD + " AND " + BusinessCardHandleSupport.TABLE_NAME + "." + BusinessCardHandleSupport.SOURCE + " = '" + BusinessCardHandleSupport.BCARD_SENT + "') as SENT ";

        // SENT counts handle rows with this card id and SOURCE equal to BCARD_SENT over every
        // revision, deleted handle rows included. The condition that follows keeps undeleted, own,
        // current rows and sorts by DEFAULT descending, so the default card comes first.
        query += "FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        // Add the where condition
        query += "WHERE " + BusinessCardSupport.DELETED + " = 0 AND " + BusinessCardSupport.IS_MINE + " = 1 AND " + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 ORDER BY " + BusinessCardSupport.DEFAULT + " DESC";


        // The cursor is closed in the finally block, so it is released even when a getter throws.
        Cursor c = db.rawQuery(query);
        try {

        if (c.moveToFirst()) {
            do {
                BusinessCard bCard = new BusinessCard();
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex(BusinessCardSupport.ID_BCARD)));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setMobile(c.getString(c.getColumnIndex(BusinessCardSupport.MOBILE)));
                bCard.setWebSite(c.getString(c.getColumnIndex(BusinessCardSupport.WEB_SITE)));
                bCard.setTwitter(c.getString(c.getColumnIndex(BusinessCardSupport.TWITTER)));
                bCard.setFacebook(c.getString(c.getColumnIndex(BusinessCardSupport.FACEBOOK)));
                bCard.setLinkedIn(c.getString(c.getColumnIndex(BusinessCardSupport.LINKED_IN)));
                bCard.setOffice(c.getString(c.getColumnIndex(BusinessCardSupport.OFFICE)));
                bCard.setEmail(c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL)));
                bCard.setFax(c.getString(c.getColumnIndex(BusinessCardSupport.FAX)));
                bCard.setAddress(c.getString(c.getColumnIndex(BusinessCardSupport.ADDRESS)));
                bCard.setZipCode(c.getString(c.getColumnIndex(BusinessCardSupport.ZIP_CODE)));
                bCard.setProvinceState(c.getString(c.getColumnIndex(BusinessCardSupport.PROVINCE_STATE)));
                bCard.setCity(c.getString(c.getColumnIndex(BusinessCardSupport.CITY)));
                bCard.setCountry(c.getString(c.getColumnIndex(BusinessCardSupport.COUNTRY)));
                // After all fields are read, a text colour shorter than six characters is rebuilt
                // as #66 plus the value without hash signs and a short background as #ff plus it;
                // a NULL colour column makes length() throw, so stored rows need both colours.
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                bCard.setCompanyLogo(c.getString(c.getColumnIndex("LOGO")));
                bCard.setSentCount(c.getInt(c.getColumnIndex("SENT")));
                // The DEFAULT column is checked for NULL before getInt below, so a row without a
                // DEFAULT value reads as not default.
                bCard.setIsMine(c.getInt(c.getColumnIndex(BusinessCardSupport.IS_MINE)));

                // Check if the text color is invalid
                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                // Check if the background invalid
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

                // Check if the business card is default
                if (c.getString(c.getColumnIndex(BusinessCardSupport.DEFAULT)) != null && c.getInt(c.getColumnIndex(BusinessCardSupport.DEFAULT)) == 1)
                    bCard.setDefaultBCard(true);
                else
                    bCard.setDefaultBCard(false);

                bCards.add(bCard);
            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCards;
    }

    /**
     * @Return email of business card
     * */
    public String getEmailBCard(String idBCard) {
        // Returns the email of the last row the cursor yields for the id, across all revisions and
        // deleted rows alike, or null when no row matches.
        String email = null;

        String query = "SELECT " + BusinessCardSupport.EMAIL + " FROM " + BusinessCardSupport.TABLE_NAME + " WHERE " + BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "'";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                email = c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL));
            } while (c.moveToNext());
        }

        c.close();

        return email;
    }

    /**
     * Get received business cards
     * @param filter Text used to filter
     * @param fromDate The first date used to filter
     * @param toDate The last date used to filter
     * @return A list of business card
     * @throws ParseException
     */
    public ArrayList<BusinessCard> getReceivedBCards(String filter, Date fromDate, Date toDate) throws ParseException {
        // Lists handlings of current, undeleted cards whose SOURCE is anything other than
        // BCARD_SENT, newest first, optionally narrowed by text and by an open date range.
        ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();

        // Execute query
        String query = "SELECT ";
        // Load the image of the user
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // Load the image of the company
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.COMPANY_LOGO + ") as LOGO,";
        // Load path of the other image
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardHandleSupport.IMAGE_BCARD + ") as BCARD_IMAGE,* ";


        // Implicit join: each card row pairs with the handle rows sharing its id, local revision
        // and revision number, so a card handled three times at the same revision yields three
        // entries.
        query += "FROM " + BusinessCardHandleSupport.TABLE_NAME + " BH ," + BusinessCardSupport.TABLE_NAME + " B ";

        // Set the specific where condition for received business card for this view
        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = BH." + BusinessCardHandleSupport.ID_BCARD + " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION + " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER + " AND BH." + BusinessCardHandleSupport.SOURCE + " <> '" + BusinessCardHandleSupport.BCARD_SENT + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 AND BH." + BusinessCardHandleSupport.DELETED + " = 0";

        // Check if the filter is enable
        if (filter != null && !filter.equalsIgnoreCase("")) {
            // Escape quotes so the filter stays inside the SQL literal
            String escaped = filter.replace("'", "''");
            // Quotes are doubled, but % and _ typed in the filter keep their LIKE meaning, and
            // SQLite LIKE ignores ASCII case. The match is a substring test on name, surname, job
            // and company. Example: a filter of O'Ne becomes LIKE '%O''Ne%'.
            query += " AND (B." + BusinessCardSupport.NAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.SURNAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.JOB + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.COMPANY + " LIKE '%" + escaped + "%')";
        }

        // Check if the first date is enable
        if (fromDate != null)
            query += " AND datetime(" + BusinessCardHandleSupport.DATE + ") > datetime('" + DateUtils.FORMAT_DATE_TIME.format(fromDate) + "')";

        // Check if the last date is enable
        if (toDate != null)
            query += " AND datetime(" + BusinessCardHandleSupport.DATE + ") < datetime('" + DateUtils.FORMAT_DATE_TIME.format(toDate) + "')";

        // Both date bounds above are exclusive, so a handling stamped exactly at fromDate or
        // toDate is left out; a DATE value that datetime() cannot read becomes NULL and fails
        // every bound.
        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);
        // The finally block also closes the cursor when parsing a date throws ParseException,
        // which the method passes on to its caller.
        try {

        if (c.moveToFirst()) {
            do {
                BusinessCard bCard = new BusinessCard();
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex(BusinessCardSupport.ID_BCARD)));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setMobile(c.getString(c.getColumnIndex(BusinessCardSupport.MOBILE)));
                bCard.setWebSite(c.getString(c.getColumnIndex(BusinessCardSupport.WEB_SITE)));
                bCard.setTwitter(c.getString(c.getColumnIndex(BusinessCardSupport.TWITTER)));
                bCard.setFacebook(c.getString(c.getColumnIndex(BusinessCardSupport.FACEBOOK)));
                bCard.setLinkedIn(c.getString(c.getColumnIndex(BusinessCardSupport.LINKED_IN)));
                bCard.setOffice(c.getString(c.getColumnIndex(BusinessCardSupport.OFFICE)));
                bCard.setEmail(c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL)));
                bCard.setFax(c.getString(c.getColumnIndex(BusinessCardSupport.FAX)));
                bCard.setAddress(c.getString(c.getColumnIndex(BusinessCardSupport.ADDRESS)));
                bCard.setZipCode(c.getString(c.getColumnIndex(BusinessCardSupport.ZIP_CODE)));
                bCard.setProvinceState(c.getString(c.getColumnIndex(BusinessCardSupport.PROVINCE_STATE)));
                bCard.setCity(c.getString(c.getColumnIndex(BusinessCardSupport.CITY)));
                bCard.setCountry(c.getString(c.getColumnIndex(BusinessCardSupport.COUNTRY)));
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                bCard.setCompanyLogo(c.getString(c.getColumnIndex("LOGO")));
                bCard.setNote(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE)));
                bCard.setNoteRevision(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER_NOTE)));
                bCard.setNoteId(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE_ID)));
                // BCARD_IMAGE is the media path from the third subquery, unlike
                // getSentBusinessCard, which reads the raw handle column.
                bCard.setBCardImage(c.getString(c.getColumnIndex("BCARD_IMAGE")));
                // DATE is parsed with the format used when the handle row was written; a stored
                // value in any other format throws ParseException and ends the whole listing.
                bCard.setDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(BusinessCardHandleSupport.DATE))));
                bCard.setMessage(c.getString(c.getColumnIndex(BusinessCardHandleSupport.MESSAGE)));
                bCard.setState(c.getString(c.getColumnIndex(BusinessCardHandleSupport.SOURCE)));
                bCard.setRoot(c.getString(c.getColumnIndex(BusinessCardHandleSupport.ROOT)));

                // Check if the text color is invalid
                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                // Check if the background color is invalid
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

                bCards.add(bCard);
            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCards;
    }

    /**
     * Get received business cards dated from (or before) the given date
     * */
    public ArrayList<BusinessCard> getReceivedBCards(String filter, Date fromDate, boolean enabled) throws ParseException {
        // Variant with a single date bound whose direction is chosen by enabled, and with SOURCE
        // required to equal BCARD_RECEIVED rather than merely differ from BCARD_SENT.
        ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();

        // Execute query
        String query = "SELECT ";
        // Load the image of the user
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // Load the image of the company
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.COMPANY_LOGO + ") as LOGO,";
        // Load the image of the other image
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardHandleSupport.IMAGE_BCARD + ") as BCARD_IMAGE,* ";


        query += "FROM " + BusinessCardHandleSupport.TABLE_NAME + " BH ," + BusinessCardSupport.TABLE_NAME + " B ";

        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = BH." + BusinessCardHandleSupport.ID_BCARD + " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION + " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER + " AND BH." + BusinessCardHandleSupport.SOURCE + " = '" + BusinessCardHandleSupport.BCARD_RECEIVED + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 AND BH." + BusinessCardHandleSupport.DELETED + " = 0";

        // Check if the filter is enable
        if (filter != null && !filter.equalsIgnoreCase("")) {
            // Escape quotes so the filter stays inside the SQL literal
            String escaped = filter.replace("'", "''");
            query += " AND (B." + BusinessCardSupport.NAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.SURNAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.JOB + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.COMPANY + " LIKE '%" + escaped + "%')";
        }

        // Check if the date is enable
        if (fromDate != null)
            query += " AND datetime(" + BusinessCardHandleSupport.DATE + ") " + (enabled? ">=" : "<") + " datetime('" + DateUtils.FORMAT_DATE_TIME.format(fromDate) + "')";

        // With enabled true the bound above keeps DATE >= fromDate, with false it keeps DATE <
        // fromDate, so two calls with the same date split the handlings with readable dates into
        // two lists with no overlap. Example: a handling stamped exactly at fromDate appears only
        // in the enabled=true list.
        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);
        try {

        if (c.moveToFirst()) {
            do {
                BusinessCard bCard = new BusinessCard();
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex(BusinessCardSupport.ID_BCARD)));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setMobile(c.getString(c.getColumnIndex(BusinessCardSupport.MOBILE)));
                bCard.setWebSite(c.getString(c.getColumnIndex(BusinessCardSupport.WEB_SITE)));
                bCard.setTwitter(c.getString(c.getColumnIndex(BusinessCardSupport.TWITTER)));
                bCard.setFacebook(c.getString(c.getColumnIndex(BusinessCardSupport.FACEBOOK)));
                bCard.setLinkedIn(c.getString(c.getColumnIndex(BusinessCardSupport.LINKED_IN)));
                bCard.setOffice(c.getString(c.getColumnIndex(BusinessCardSupport.OFFICE)));
                bCard.setEmail(c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL)));
                bCard.setFax(c.getString(c.getColumnIndex(BusinessCardSupport.FAX)));
                bCard.setAddress(c.getString(c.getColumnIndex(BusinessCardSupport.ADDRESS)));
                bCard.setZipCode(c.getString(c.getColumnIndex(BusinessCardSupport.ZIP_CODE)));
                bCard.setProvinceState(c.getString(c.getColumnIndex(BusinessCardSupport.PROVINCE_STATE)));
                bCard.setCity(c.getString(c.getColumnIndex(BusinessCardSupport.CITY)));
                bCard.setCountry(c.getString(c.getColumnIndex(BusinessCardSupport.COUNTRY)));
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                bCard.setCompanyLogo(c.getString(c.getColumnIndex("LOGO")));
                bCard.setNote(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE)));
                bCard.setNoteRevision(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER_NOTE)));
                bCard.setNoteId(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE_ID)));
                bCard.setBCardImage(c.getString(c.getColumnIndex("BCARD_IMAGE")));
                // Same parse rule as the other received list: a date in another format throws and
                // aborts the listing.
                bCard.setDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(BusinessCardHandleSupport.DATE))));
                bCard.setMessage(c.getString(c.getColumnIndex(BusinessCardHandleSupport.MESSAGE)));
                bCard.setState(c.getString(c.getColumnIndex(BusinessCardHandleSupport.SOURCE)));
                bCard.setRoot(c.getString(c.getColumnIndex(BusinessCardHandleSupport.ROOT)));

                // Check if the color text is invalid
                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                // Check if the background color is invalid
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

                bCards.add(bCard);
            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCards;
    }

    /**
     * @Return the business card with the user image path set
     * */
    public BusinessCard initWithLogo(BusinessCard bCard) {
        // Execute query
        String query = "SELECT ";
        // Load the image of the user
        query += MediaSupport.PATH + " ";

        // The join pairs every media row with any current, undeleted card whose USER_IMAGE points
        // at it; the id of the card passed in is not part of the condition.
        query += "FROM " + MediaSupport.TABLE_NAME + " M," + BusinessCardSupport.TABLE_NAME + " B ";

        query += "WHERE M." + MediaSupport.ID_MEDIA + " = B." + BusinessCardSupport.USER_IMAGE + " AND B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 ";

        Cursor c = db.rawQuery(query);

        // Each returned row overwrites the user image, so the path set is that of the last row the
        // cursor yields; with no match the card is returned unchanged.
        if (c.moveToFirst()) {
            do {
                // Set details of the business card
                bCard.setUserImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            } while (c.moveToNext());
        }

        c.close();

        // Returns the same object it was given, changed in place.
        return bCard;
    }

    /**
     * Get business cards that were neither received nor sent
     * */
    public ArrayList<BusinessCard> getLocalBCards(String filter, Date fromDate, boolean enabled) throws ParseException {
        // Lists handlings whose SOURCE is neither BCARD_RECEIVED nor BCARD_SENT, for current,
        // undeleted cards, with the same text filter and enabled-driven date bound as the received
        // variant.
        ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();

        // Execute query
        String query = "SELECT ";
        // Load the image of the user
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // Load the image of the company
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.COMPANY_LOGO + ") as LOGO,";
        // Load the image of the other image
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardHandleSupport.IMAGE_BCARD + ") as BCARD_IMAGE,* ";


        query += "FROM " + BusinessCardHandleSupport.TABLE_NAME + " BH ," + BusinessCardSupport.TABLE_NAME + " B ";

        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = BH." + BusinessCardHandleSupport.ID_BCARD + " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION + " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER + " AND BH." + BusinessCardHandleSupport.SOURCE + " <> '" + BusinessCardHandleSupport.BCARD_RECEIVED + "' AND BH." + BusinessCardHandleSupport.SOURCE + " <> '" + BusinessCardHandleSupport.BCARD_SENT + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 AND BH." + BusinessCardHandleSupport.DELETED + " = 0";

        // Check if the filter is enable
        if (filter != null && !filter.equalsIgnoreCase("")) {
            // Escape quotes so the filter stays inside the SQL literal
            String escaped = filter.replace("'", "''");
            query += " AND (B." + BusinessCardSupport.NAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.SURNAME + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.JOB + " LIKE '%" + escaped + "%' OR B." +
                    BusinessCardSupport.COMPANY + " LIKE '%" + escaped + "%')";
        }

        // Check if the first date is enable
        if (fromDate != null)
            query += " AND datetime(" + BusinessCardHandleSupport.DATE + ") " + (enabled? ">=" : "<") + "datetime('" + DateUtils.FORMAT_DATE_TIME.format(fromDate) + "')";

        // Same split as the received variant: enabled true keeps DATE >= fromDate, false keeps
        // DATE < fromDate.
        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);
        try {

        if (c.moveToFirst()) {
            do {
                BusinessCard bCard = new BusinessCard();
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex(BusinessCardSupport.ID_BCARD)));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setMobile(c.getString(c.getColumnIndex(BusinessCardSupport.MOBILE)));
                bCard.setWebSite(c.getString(c.getColumnIndex(BusinessCardSupport.WEB_SITE)));
                bCard.setTwitter(c.getString(c.getColumnIndex(BusinessCardSupport.TWITTER)));
                bCard.setFacebook(c.getString(c.getColumnIndex(BusinessCardSupport.FACEBOOK)));
                bCard.setLinkedIn(c.getString(c.getColumnIndex(BusinessCardSupport.LINKED_IN)));
                bCard.setOffice(c.getString(c.getColumnIndex(BusinessCardSupport.OFFICE)));
                bCard.setEmail(c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL)));
                bCard.setFax(c.getString(c.getColumnIndex(BusinessCardSupport.FAX)));
                bCard.setAddress(c.getString(c.getColumnIndex(BusinessCardSupport.ADDRESS)));
                bCard.setZipCode(c.getString(c.getColumnIndex(BusinessCardSupport.ZIP_CODE)));
                bCard.setProvinceState(c.getString(c.getColumnIndex(BusinessCardSupport.PROVINCE_STATE)));
                bCard.setCity(c.getString(c.getColumnIndex(BusinessCardSupport.CITY)));
                bCard.setCountry(c.getString(c.getColumnIndex(BusinessCardSupport.COUNTRY)));
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                bCard.setCompanyLogo(c.getString(c.getColumnIndex("LOGO")));
                bCard.setNote(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE)));
                bCard.setNoteRevision(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER_NOTE)));
                bCard.setNoteId(c.getString(c.getColumnIndex(BusinessCardSupport.NOTE_ID)));
                bCard.setBCardImage(c.getString(c.getColumnIndex("BCARD_IMAGE")));
                bCard.setDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(BusinessCardHandleSupport.DATE))));
                bCard.setMessage(c.getString(c.getColumnIndex(BusinessCardHandleSupport.MESSAGE)));
                bCard.setState(c.getString(c.getColumnIndex(BusinessCardHandleSupport.SOURCE)));
                bCard.setRoot(c.getString(c.getColumnIndex(BusinessCardHandleSupport.ROOT)));

                // A text colour under six characters gets #66 in front after its hash signs are
                // removed. Example: #3a7, four characters, becomes #663a7, while #336699 is long
                // enough and is kept.
                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                // The background uses #ff instead. Example: fff becomes #fffff. A NULL colour
                // column makes length() throw here as well.
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

                bCards.add(bCard);
            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCards;
    }

    /**
     * Returns the open cursor of the unfiltered received-list query with the columns of both
     * tables; the caller owns the cursor and has to close it.
     */
    public Cursor getReceivedBCardsCSV() {
        // Execute query
        String query = "SELECT ";
        query += "* ";

        query += "FROM " + BusinessCardHandleSupport.TABLE_NAME + " BH ," + BusinessCardSupport.TABLE_NAME + " B ";

        // Same conditions as getReceivedBCards: SOURCE other than BCARD_SENT, a current and
        // undeleted card, and an undeleted handle row.
        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = BH." + BusinessCardHandleSupport.ID_BCARD + " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION + " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER + " AND BH." + BusinessCardHandleSupport.SOURCE + " <> '" + BusinessCardHandleSupport.BCARD_SENT + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 AND BH." + BusinessCardHandleSupport.DELETED + " = 0";

        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);

        return c;
    }

    /**
     * Sent handlings joined to Person by SEND_TO equal to personEmail, so handlings whose
     * recipient has no Person row are not returned, and card rows flagged deleted are not
     * excluded. The caller closes the returned cursor.
     */
    public Cursor getSentBCardsCSV() {
        // Execute query
        String query = "SELECT ";
        // The star already returns the columns of all three tables; personEmail is selected once
        // more under its own name as an explicit column.
        query += "*,P.personEmail as personEmail ";

        query += "FROM " + BusinessCardHandleSupport.TABLE_NAME + " BH ," + BusinessCardSupport.TABLE_NAME + " B ,Person P ";

        query += "WHERE B." + BusinessCardSupport.ID_BCARD + " = BH." + BusinessCardHandleSupport.ID_BCARD + " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION + " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER + " AND BH." + BusinessCardHandleSupport.SOURCE + " = '" + BusinessCardHandleSupport.BCARD_SENT + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + "= 1 AND BH." + BusinessCardHandleSupport.DELETED + " = 0 AND BH." + BusinessCardHandleSupport.SEND_TO + " = P.personEmail";

        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);

        return c;
    }

    /**
     * Get sent business cards together with the recipient person
     * */
    public ArrayList<BusinessCard> getSentBusinessCard(String filter) throws ParseException {
        // Lists sent handlings with their recipient and, when the recipient has an image, its
        // media path, optionally filtered by text over recipient fields and card name.
        ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();

        // Execute query
        String query = "SELECT ";
        // Load the image of the user
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = " + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // The alias ID pins the card id to the card table's column, since the star also returns
        // the handle table's id column; the loop reads the id through this alias.
        query += "*,B." + BusinessCardSupport.ID_BCARD + " as ID ";

        // Person and Media are left-joined, but the WHERE clause below still requires SEND_TO to
        // equal personEmail, so a sent handling without a matching Person row is dropped and only
        // the media join stays optional. Card rows are not filtered on DELETED or
        // CURRENT_LOCAL_REVISION here.
        query += "FROM " + BusinessCardSupport.TABLE_NAME + " B," + BusinessCardHandleSupport.TABLE_NAME + " BH LEFT JOIN Person P ON BH." + BusinessCardHandleSupport.SEND_TO + " = P.personEmail LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON P.personImage = M." + MediaSupport.ID_MEDIA + " ";

        query += "WHERE BH." + BusinessCardHandleSupport.ID_BCARD + " = B." + BusinessCardSupport.ID_BCARD + " " +
                " AND BH." + BusinessCardHandleSupport.LOCAL_REVISION + " = B." + BusinessCardSupport.LOCAL_REVISION +
                " AND BH." + BusinessCardHandleSupport.REVISION_NUMBER + " = B." + BusinessCardSupport.REVISION_NUMBER +
                " AND BH." + BusinessCardHandleSupport.SOURCE + " = '" + BusinessCardHandleSupport.BCARD_SENT + "'" +
                " AND BH." + BusinessCardHandleSupport.DELETED + " = 0" +
                " AND BH." + BusinessCardHandleSupport.SEND_TO + " = P.personEmail";

        // The text filter searches recipient email, name and surname and the card name, with
        // quotes doubled as in the other lists.
        if (filter != null && !filter.equalsIgnoreCase("")) {
            // Escape quotes so the filter stays inside the SQL literal
            String escaped = filter.replace("'", "''");
            query += " AND (P.personEmail LIKE '%" + escaped + "%' OR " +
                    "P.personName LIKE '%" + escaped + "%' OR " +
                    "P.personSurname LIKE '%" + escaped + "%' OR " +
                    "B." + BusinessCardSupport.BCARD_NAME + " LIKE '%" + escaped + "%')";
        }

        query += " ORDER BY datetime(" + BusinessCardHandleSupport.DATE + ") DESC";

        Cursor c = db.rawQuery(query);
        try {

        if (c.moveToFirst()) {
            do {
                BusinessCard bCard = new BusinessCard();
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex("ID")));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                // IMAGE_BCARD is read straight from the handle row, so this holds the stored media
                // id, not a path as in the received lists.
                bCard.setBCardImage(c.getString(c.getColumnIndex(BusinessCardHandleSupport.IMAGE_BCARD)));
                bCard.setDate(DateUtils.FORMAT_DATE_TIME.parse(c.getString(c.getColumnIndex(BusinessCardHandleSupport.DATE))));
                bCard.setMessage(c.getString(c.getColumnIndex(BusinessCardHandleSupport.MESSAGE)));
                bCard.setSendTo(c.getString(c.getColumnIndex(BusinessCardHandleSupport.SEND_TO)));

                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

                Person person = new Person();
                person.setName(c.getString(c.getColumnIndex("personName")));
                person.setSurname(c.getString(c.getColumnIndex("personSurname")));
                // Person columns are addressed by literal names, personComapny included, and these
                // names have to match that table's columns for getColumnIndex to find them.
                person.setCompany(c.getString(c.getColumnIndex("personComapny")));
                person.setEmail(c.getString(c.getColumnIndex("personEmail")));
                // When personImage is non-empty, the PATH column of the left-joined Media row is
                // used, which is NULL if no media row has that id; otherwise the person image is
                // set to null.
                if (c.getString(c.getColumnIndex("personImage")) != null && !c.getString(c.getColumnIndex("personImage")).equalsIgnoreCase(""))
                    person.setImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                else
                    person.setImage(null);

                bCard.setPerson(person);

                bCards.add(bCard);
            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCards;
    }

    /**
     * Get default business card
     * @return My default business card
     */
    public BusinessCard getMyBusinessCard() {
        // Starts from an empty BusinessCard, so when no undeleted default row exists the caller
        // gets an object with no fields set rather than null.
        BusinessCard bCard = new BusinessCard();
        // Execute query
        String query = "SELECT ";
        // Load and return the path of image
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = B." + BusinessCardSupport.USER_IMAGE + ") as USER_IMAGE,";
        // Load and return the path of company logo
        query += "(SELECT " + MediaSupport.PATH + " FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MEDIA + " = B." + BusinessCardSupport.COMPANY_LOGO + ") as LOGO,* ";

        query += "FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        // Only DELETED and DEFAULT are checked, not IS_MINE or CURRENT_LOCAL_REVISION, so older
        // revisions of the default card match too; the loop fills the same object for each row and
        // leaves the values of the last row returned.
        query += "WHERE " + BusinessCardSupport.DELETED + " = 0 AND " + BusinessCardSupport.DEFAULT + " = 1 " ;


        Cursor c = db.rawQuery(query);
        try {

        if (c.moveToFirst()) {
            do {
                // Set details of the business card
                bCard.setIdBusinessCard(c.getString(c.getColumnIndex(BusinessCardSupport.ID_BCARD)));
                bCard.setRevisionNumber(c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER)));
                bCard.setLocalRevision(c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION)));
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setJob(c.getString(c.getColumnIndex(BusinessCardSupport.JOB)));
                bCard.setMobile(c.getString(c.getColumnIndex(BusinessCardSupport.MOBILE)));
                bCard.setWebSite(c.getString(c.getColumnIndex(BusinessCardSupport.WEB_SITE)));
                bCard.setTwitter(c.getString(c.getColumnIndex(BusinessCardSupport.TWITTER)));
                bCard.setFacebook(c.getString(c.getColumnIndex(BusinessCardSupport.FACEBOOK)));
                bCard.setLinkedIn(c.getString(c.getColumnIndex(BusinessCardSupport.LINKED_IN)));
                bCard.setOffice(c.getString(c.getColumnIndex(BusinessCardSupport.OFFICE)));
                bCard.setEmail(c.getString(c.getColumnIndex(BusinessCardSupport.EMAIL)));
                bCard.setFax(c.getString(c.getColumnIndex(BusinessCardSupport.FAX)));
                bCard.setAddress(c.getString(c.getColumnIndex(BusinessCardSupport.ADDRESS)));
                bCard.setZipCode(c.getString(c.getColumnIndex(BusinessCardSupport.ZIP_CODE)));
                bCard.setProvinceState(c.getString(c.getColumnIndex(BusinessCardSupport.PROVINCE_STATE)));
                bCard.setCity(c.getString(c.getColumnIndex(BusinessCardSupport.CITY)));
                bCard.setCountry(c.getString(c.getColumnIndex(BusinessCardSupport.COUNTRY)));
                bCard.setTextColor(c.getString(c.getColumnIndex(BusinessCardSupport.TEXT_COLOR)));
                bCard.setBackgroundColor(c.getString(c.getColumnIndex(BusinessCardSupport.BACKGROUND_COLOR)));
                bCard.setUserImage(c.getString(c.getColumnIndex("USER_IMAGE")));
                bCard.setCompanyLogo(c.getString(c.getColumnIndex("LOGO")));
                bCard.setIsMine(c.getInt(c.getColumnIndex(BusinessCardSupport.IS_MINE)));


                if (bCard.getTextColor().length() < 6)
                    bCard.setTextColor("#66" + bCard.getTextColor().replaceAll("#", ""));
                if (bCard.getBackgroundColor().length() < 6)
                    bCard.setBackgroundColor("#ff" + bCard.getBackgroundColor().replaceAll("#", ""));

            } while (c.moveToNext());
        }

        } finally {
            c.close();
        }

        return bCard;
    }

    /**
     * @Return the last revision number
     * */
    public String getRevisionNumberBCard(String idBCard, String localRevision) {
        // Returns the revision number of the current row at the given local revision, or null when
        // there is none.
        String rev = null;

        String query = "SELECT B." + BusinessCardSupport.REVISION_NUMBER + " FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        // localRevision arrives as a string and is compared as a quoted literal; SQLite applies
        // numeric affinity for the INTEGER column, so '3' matches 3. The current flag limits the
        // match, so a non-current local revision yields null.
        query += " WHERE B." + BusinessCardSupport.ID_BCARD + " ='" + escapeSql(idBCard) + "' AND B." + BusinessCardSupport.LOCAL_REVISION + " = '" + escapeSql(localRevision) + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + " = 1";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                //Set the revision number
                rev = c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER));
            } while (c.moveToNext());
        }

        c.close();

        return rev;
    }

    /**
     * @Return the last revision number note
     * */
    public String getRevisionNumberNote(String idBCard, String localRevision) {
        String rev = null;

        String query = "SELECT B." + BusinessCardSupport.REVISION_NUMBER_NOTE + " FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        // Same lookup as getRevisionNumberBCard, returning the note revision column instead.
        query += " WHERE B." + BusinessCardSupport.ID_BCARD + " ='" + escapeSql(idBCard) + "' AND B." + BusinessCardSupport.LOCAL_REVISION + " = '" + escapeSql(localRevision) + "' AND B." + BusinessCardSupport.CURRENT_LOCAL_REVISION + " = 1";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                //Set the revision number
                rev = c.getString(c.getColumnIndex(BusinessCardSupport.REVISION_NUMBER_NOTE));
            } while (c.moveToNext());
        }

        c.close();

        return rev;
    }

    /**
     * Remove the default flag from every other business card, only one business card can be default
     * @param idBusinessCard The identifier of the business card that keeps the default flag
     */
    public void setNotDefaultBCard(String idBusinessCard) {
        // Define the query to update a business card
        ContentValues values = new ContentValues();

        // Only other ids are cleared; the kept card's own DEFAULT is not set here, so the add and
        // update methods write DEFAULT = 1 into the new row themselves before calling this.
        values.put(BusinessCardSupport.DEFAULT, 0);

        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " <> '" + escapeSql(idBusinessCard) + "'";
        // Update element
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Sets CURRENT_LOCAL_REVISION to 0 on every row of the id, deleted rows included; the add and
     * update methods call it just before inserting the new row flagged 1, which leaves that row as
     * the card's only current one.
     */
    public void setCurrentLocalRevision(String idBCard) {
        // Define the query to update a business card
        ContentValues values = new ContentValues();

        values.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 0);

        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "'";
        // Update element
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Set the default business card
     * @param idBusinessCard The identifier of default business card
     */
    public void setDefaultBCard(String idBusinessCard) {
        // Define query to update a business card
        ContentValues values = new ContentValues();

        // Sets DEFAULT = 1 on every row of the id, all revisions, without clearing other cards;
        // pairing it with setNotDefaultBCard keeps a single default card.
        values.put(BusinessCardSupport.DEFAULT, 1);

        // Add where condition
        String whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBusinessCard) + "'";
        // Update elements
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Add a new comment to the business card
     * @param idBCard The identifier of the business card
     * @param localRevision The local revision of the business card
     * @param revNumber The revision number of the business card
     * @param note The comment of the business card
     * @param idNote The identifier of the comment
     * @param revNote The revision number of the comment
     */
    public void addPersonalNote(String idBCard, int localRevision, String revNumber, String note, String idNote, String revNote) {
        // Execute query
        ContentValues values = new ContentValues();

        // Note text and id are always written, while a null revNote leaves the stored note
        // revision untouched instead of clearing it.
        values.put(BusinessCardSupport.NOTE, note);
        values.put(BusinessCardSupport.NOTE_ID, idNote);
        if (revNote != null)
            values.put(BusinessCardSupport.REVISION_NUMBER_NOTE, revNote);

        String whereClause = "";

        // localRevision -1 together with a null revNumber selects every row of the card; any other
        // combination targets the single row with that local revision and revision number.
        // Example: (id, 2, r5) updates only the row keyed id, 2, r5, and (id, -1, null) updates
        // all of the card's rows.
        if (localRevision == -1 && revNumber == null)
            whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "'";
        else
            whereClause = BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "' AND " + BusinessCardSupport.LOCAL_REVISION + " = '" + localRevision + "' AND " + BusinessCardSupport.REVISION_NUMBER + " = '" + escapeSql(revNumber) + "'";

        // The method does not check how many rows changed, so a narrow clause that matches nothing
        // leaves the table as it was without telling the caller.
        db.update(BusinessCardSupport.TABLE_NAME, values, whereClause);
    }

    /**
     * Looks up one revision of a card, excluding deleted rows but ignoring the current flag, so it
     * also finds past revisions stored by the old-revision inserts at local revision 0.
     */
    public BusinessCard getGenericBusinessCard(String idBCard, int localRevision) {
        BusinessCard bCard = new BusinessCard();
        // Execute query
        String query = "SELECT ";
        query += "* ";

        query += "FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "' AND B." + BusinessCardHandleSupport.LOCAL_REVISION + " = " + localRevision;

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                // Set details of the business card
                bCard.setIdBusinessCard(idBCard);
                bCard.setLocalRevision(localRevision);
                bCard.setBusinessCardName(c.getString(c.getColumnIndex(BusinessCardSupport.BCARD_NAME)));
                bCard.setName(c.getString(c.getColumnIndex(BusinessCardSupport.NAME)));
                bCard.setSurname(c.getString(c.getColumnIndex(BusinessCardSupport.SURNAME)));
                bCard.setCompany(c.getString(c.getColumnIndex(BusinessCardSupport.COMPANY)));
                bCard.setIsMine(c.getInt(c.getColumnIndex(BusinessCardSupport.IS_MINE)));

            } while (c.moveToNext());
        }

        c.close();

        return bCard;
    }

    /**
     * Get the current local revision
     * @param idBCard The identifier of the business card
     * @return The local revision of the last matching row, 0 if none
     */
    public int getLocalRevision(String idBCard) {
        // Starts at 0, which is what callers get when the card has no undeleted rows, so a first
        // add writes local revision 0 and a first update writes 1.
        int localRev = 0;
        // Execute query
        String query = "SELECT ";
        query += "* ";

        query += "FROM " + BusinessCardSupport.TABLE_NAME + " B ";

        // No ORDER BY is given and SQLite promises no order without one, so the value kept is the
        // LOCAL_REVISION of whichever undeleted row the cursor yields last.
        query += "WHERE B." + BusinessCardSupport.DELETED + " = 0 AND B." + BusinessCardSupport.ID_BCARD + " = '" + escapeSql(idBCard) + "'";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                localRev = c.getInt(c.getColumnIndex(BusinessCardSupport.LOCAL_REVISION));
            } while (c.moveToNext());
        }

        c.close();

        return localRev;
    }

    /**
     * Double the single quotes of a value placed inside an SQL string literal
     * @param value The value to place inside the literal
     * @return The value with doubled quotes, null if the value is null
     */
    private static String escapeSql(String value) {
        // Doubling a quote keeps the value inside its SQL literal: O'Ne becomes O''Ne. A null
        // input returns null, and concatenating that into a clause puts the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
