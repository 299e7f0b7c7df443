/*
 * Keeps the local SQLite record of business cards sent and received, with one handle row per
 * transfer keyed by card id, local revision, revision number and a root id. The local add methods
 * take BusinessCard values, and the web methods take server-shaped utility objects. Methods that
 * store a card also save its attached media through MediaTable and write the card table before
 * adding the handle row. Some methods also record an Interaction. The web methods upsert by trying
 * an update first and inserting only when nothing matched. Other calls look rows up, change their
 * root, or soft-delete them through the DELETED flag.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Interaction;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.service.utils.entities.BCardUtils;
import co.belrerix.lib.service.utils.entities.ReceivedBCardUtils;
import co.belrerix.lib.service.utils.entities.SentBCardUtils;
import co.belrerix.lib.utils.DateUtils;

import java.util.Date;
import java.util.UUID;

public class BusinessCardHandleTable {
    /**
     * Schema for the handle table. The composite primary key lets one card have many rows as long
     * as its local revision, revision number or root differs, so a new random root is enough to
     * make a second send of the same card version a distinct row. DELETED starts at 0 when a row
     * does not set it.
     */
    public static String CREATE_BCARD_HANDLE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + BusinessCardHandleSupport.TABLE_NAME + " ("
            + BusinessCardHandleSupport.ID_BCARD + " VARCHAR(36),"
            + BusinessCardHandleSupport.ROOT + " VARCHAR(36),"
            + BusinessCardHandleSupport.LOCAL_REVISION + " INTEGER,"
            + BusinessCardHandleSupport.REVISION_NUMBER + " VARCHAR(32),"
            + BusinessCardHandleSupport.SEND_TO + " VARCHAR(100),"
            + BusinessCardHandleSupport.MESSAGE + " VARCHAR(500),"
            + BusinessCardHandleSupport.IMAGE_BCARD + " VARCHAR(36),"
            + BusinessCardHandleSupport.DATE + " DATE,"
            + BusinessCardHandleSupport.DELETED + " INTEGER DEFAULT 0,"
            + BusinessCardHandleSupport.SOURCE + " varchar(10), "
            + "PRIMARY KEY("
            + BusinessCardHandleSupport.ID_BCARD + ","
            + BusinessCardHandleSupport.LOCAL_REVISION + ","
            + BusinessCardHandleSupport.REVISION_NUMBER + ","
            + BusinessCardHandleSupport.ROOT +"));";

    /**
     * IF EXISTS keeps the drop from failing when the table was never created; it removes every
     * handle row with it.
     */
    public static String DROP_BCARD_HANDLE_TABLE = "DROP TABLE IF EXISTS "
            + BusinessCardHandleSupport.TABLE_NAME;

    /**
     * Shared helper fetched per instance; every insert, update and query in this class goes
     * through it, and instances hold no other state.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null becomes "null" as before.
    private static String escape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Records that a card version was sent to one person and logs a matching sentBCard
     * interaction. Returns the random root that makes the new row unique. person must be non-null
     * because its email is read for both the row and the interaction.
     */
    public String addSentBusinessCard(String idBCard, String rev, int localRevision, Person person, String message, String bCardName, Media bcardImage, String idEvent) {
        // A fresh root per call keeps the primary key distinct, so sending the same id, revision
        // and local revision twice gives two rows instead of a key clash.
        String root = UUID.randomUUID().toString();
        Date d = new Date();
        ContentValues cv = new ContentValues();
        cv.put(BusinessCardHandleSupport.ID_BCARD, idBCard);
        cv.put(BusinessCardHandleSupport.ROOT, root);
        cv.put(BusinessCardHandleSupport.LOCAL_REVISION, localRevision);
        cv.put(BusinessCardHandleSupport.REVISION_NUMBER, rev);
        cv.put(BusinessCardHandleSupport.SEND_TO, person.getEmail());
        // Without an image the IMAGE_BCARD column stays null on the new row.
        if (bcardImage != null) {
            cv.put(BusinessCardHandleSupport.IMAGE_BCARD, bcardImage.getId());
        }
        cv.put(BusinessCardHandleSupport.MESSAGE, message);
        // The single Date d is both formatted into the row and set on the interaction below, so
        // both carry the same instant.
        cv.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(d));
        cv.put(BusinessCardHandleSupport.SOURCE, BusinessCardHandleSupport.BCARD_SENT);
        // DELETED is not put, so the new row takes the column default 0 and is visible to getRoot
        // and getRevision.
        db.insert(BusinessCardHandleSupport.TABLE_NAME, cv);

        // The interaction refers to the card table and the card id with its local revision, not to
        // the handle row or its root.
        Interaction interaction = new Interaction();
        interaction.setInteractionModule(BusinessCardSupport.TABLE_NAME);
        interaction.setInteractionIdModule(idBCard);
        interaction.setInteractionLocalRevisionModule(localRevision);
        interaction.setInteractionType("sentBCard");
        interaction.setInteractionValue(person.getEmail());
        interaction.setDateTime(d);
        interaction.setIdEvent(idEvent);
        InteractionTable interactionTable = new InteractionTable();
        interactionTable.addInteraction(interaction, false);
        // Callers need this root to address the row later, for example in updateBusinessCardRoot
        // or deleteBusinessCard.
        return root;
    }


    /**
     * Saves an incoming card locally. It stores the card's media, writes the card row, then adds a
     * handle row with a fresh root, and logs a revicedBCard interaction when the card's state
     * equals BCARD_RECEIVED ignoring case. Returns the card id used for all of these, which is the
     * card's own id or a generated one.
     */
    public String addReceivedBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media imageBcard, Person person) {
        String id = UUID.randomUUID().toString();
        ContentValues cv = new ContentValues();
        // A null or empty card id is replaced by the UUID made above; for example an id of ""
        // leads to every row and media item being keyed by that new UUID.
        if (bCard.getIdBusinessCard() != null && !bCard.getIdBusinessCard().equalsIgnoreCase("")) {
            cv.put(BusinessCardSupport.ID_BCARD, bCard.getIdBusinessCard());
            id = bCard.getIdBusinessCard();
        } else cv.put(BusinessCardSupport.ID_BCARD, id);
        MediaTable mediaTable = new MediaTable();
        // Each media item is stored only when it has a path; a missing id is generated first, and
        // idModule links the item to the card id. The three blocks follow the same rule.
        if (companyLogo != null && companyLogo.getPath() != null) {
            if (companyLogo.getId() == null) companyLogo.setId(UUID.randomUUID().toString());
            companyLogo.setIdModule(id);
            mediaTable.addMedia(companyLogo, BusinessCardSupport.TABLE_NAME);
        }

        if (userImage != null && userImage.getPath() != null) {
            if (userImage.getId() == null) userImage.setId(UUID.randomUUID().toString());
            userImage.setIdModule(id);
            mediaTable.addMedia(userImage, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBcard != null && imageBcard.getPath() != null) {
            if (imageBcard.getId() == null) imageBcard.setId(UUID.randomUUID().toString());
            imageBcard.setIdModule(id);
            mediaTable.addMedia(imageBcard, BusinessCardSupport.TABLE_NAME);
        }

        // A null revision number is stored as an empty string rather than SQL NULL, so later
        // equality lookups with '' can match it.
        if (bCard.getRevisionNumber() != null) {
            cv.put(BusinessCardSupport.REVISION_NUMBER, bCard.getRevisionNumber());
        } else {
            cv.put(BusinessCardSupport.REVISION_NUMBER, "");
        }
        cv.put(BusinessCardSupport.BCARD_NAME, bCard.getBusinessCardName());
        cv.put(BusinessCardSupport.LOCAL_REVISION, bCard.getLocalRevision());
        cv.put(BusinessCardSupport.COMPANY, bCard.getCompany());
        cv.put(BusinessCardSupport.NAME, bCard.getName());
        cv.put(BusinessCardSupport.SURNAME, bCard.getSurname());
        cv.put(BusinessCardSupport.JOB, bCard.getJob());
        cv.put(BusinessCardSupport.MOBILE, bCard.getMobile());
        cv.put(BusinessCardSupport.WEB_SITE, bCard.getWebSite());
        cv.put(BusinessCardSupport.TWITTER, bCard.getTwitter());
        cv.put(BusinessCardSupport.FACEBOOK, bCard.getFacebook());
        cv.put(BusinessCardSupport.LINKED_IN, bCard.getLinkedIn());
        cv.put(BusinessCardSupport.OFFICE, bCard.getOffice());
        cv.put(BusinessCardSupport.EMAIL, bCard.getEmail());
        cv.put(BusinessCardSupport.FAX, bCard.getFax());
        cv.put(BusinessCardSupport.ADDRESS, bCard.getAddress());
        cv.put(BusinessCardSupport.ZIP_CODE, bCard.getZipCode());
        cv.put(BusinessCardSupport.CITY, bCard.getCity());
        cv.put(BusinessCardSupport.PROVINCE_STATE, bCard.getProvinceState());
        cv.put(BusinessCardSupport.COUNTRY, bCard.getCountry());
        cv.put(BusinessCardSupport.TEXT_COLOR, bCard.getTextColor());
        cv.put(BusinessCardSupport.BACKGROUND_COLOR, bCard.getBackgroundColor());
        // These columns are filled whenever the media object is non-null, using whatever id it
        // holds; an id is generated only when the path check above passed.
        if (userImage != null) cv.put(BusinessCardSupport.USER_IMAGE, userImage.getId());
        if (companyLogo != null) cv.put(BusinessCardSupport.COMPANY_LOGO, companyLogo.getId());
        cv.put(BusinessCardSupport.DELETED, 0);
        cv.put(BusinessCardSupport.IS_MINE, 0);
        // Received cards are stored as not owned (IS_MINE 0) and marked as the current local
        // revision.
        cv.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);

        // This call runs before the insert, so the row written below is not yet in the card table
        // when it runs.
        BusinessCardTable businessCardTable = new BusinessCardTable();
        businessCardTable.setCurrentLocalRevision(id);

        db.insert(BusinessCardSupport.TABLE_NAME, cv);
        // A new ContentValues is needed because the handle table has its own columns; reusing cv
        // would send card columns into the handle insert.
        cv = new ContentValues();
        if (bCard.getIdBusinessCard() != null && !bCard.getIdBusinessCard().equalsIgnoreCase(""))
            cv.put(BusinessCardHandleSupport.ID_BCARD, bCard.getIdBusinessCard());
        else cv.put(BusinessCardHandleSupport.ID_BCARD, id);

        if (bCard.getRevisionNumber() != null) {
            cv.put(BusinessCardHandleSupport.REVISION_NUMBER, bCard.getRevisionNumber());
        } else {
            cv.put(BusinessCardHandleSupport.REVISION_NUMBER, "");
        }
        cv.put(BusinessCardHandleSupport.LOCAL_REVISION, bCard.getLocalRevision());
        if (imageBcard != null) cv.put(BusinessCardHandleSupport.IMAGE_BCARD, imageBcard.getId());
        cv.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(new Date()));
        // SOURCE takes the card's state, the same value tested below to decide on the interaction.
        cv.put(BusinessCardHandleSupport.SOURCE, bCard.getState());
        // This root is random and not returned; getRoot can find it again using the card id,
        // revision and the date stored here.
        cv.put(BusinessCardHandleSupport.ROOT,UUID.randomUUID().toString());
        cv.put(BusinessCardHandleSupport.MESSAGE,bCard.getMessage());
        db.insert(BusinessCardHandleSupport.TABLE_NAME, cv);

        // Only a state equal to BCARD_RECEIVED, ignoring case, records an interaction; any other
        // state leaves just the media, card and handle rows.
        if (bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)) {
            Interaction interaction = new Interaction();
            interaction.setInteractionModule(BusinessCardSupport.TABLE_NAME);
            interaction.setInteractionIdModule(id);
            interaction.setInteractionType("revicedBCard");
            interaction.setInteractionLocalRevisionModule(bCard.getLocalRevision());
            interaction.setInteractionValue(person.getEmail());
            interaction.setDateTime(new Date());
            interaction.setIdEvent("");
            InteractionTable interactionTable = new InteractionTable();
            interactionTable.addInteraction(interaction, false);
        }
        return id;
    }

    /**
     * Mirrors a sent card reported by the web. The root comes from the server and the local
     * revision is fixed at 0. A row with the same id, revision and root is updated in place, and
     * otherwise the row is inserted. When the sender has not deleted the send, an interaction
     * dated at the server's creation time is added after the removal call for this card id.
     */
    public void addSentBusinessCardFromWeb(SentBCardUtils bCard, Person person, Media bcardImage) {
        ContentValues cv = new ContentValues();

        cv.put(BusinessCardHandleSupport.ID_BCARD, bCard.getbCardUtils().getIdBCard());
        cv.put(BusinessCardHandleSupport.ROOT, bCard.getIdRoot());
        cv.put(BusinessCardHandleSupport.LOCAL_REVISION, 0);
        cv.put(BusinessCardHandleSupport.REVISION_NUMBER, bCard.getbCardUtils().getRevisionNumber());
        cv.put(BusinessCardHandleSupport.SEND_TO, person.getEmail());
        if (bcardImage != null) {
            cv.put(BusinessCardHandleSupport.IMAGE_BCARD, bcardImage.getId());
        }
        cv.put(BusinessCardHandleSupport.MESSAGE, bCard.getMessage());
        cv.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(bCard.getCreatedAt()));
        cv.put(BusinessCardHandleSupport.SOURCE, BusinessCardHandleSupport.BCARD_SENT);
        // The sender's deleted flag becomes the row's DELETED value, so a send the sender removed
        // is stored already soft-deleted and is skipped by getRoot and getRevision.
        cv.put(BusinessCardHandleSupport.DELETED, bCard.isSenderDeleted());
        // The match covers all four key columns with local revision 0, so the update touches at
        // most the one row whose key equals the values being written.
        String where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(bCard.getbCardUtils().getIdBCard()) + "'"
                + " AND " + BusinessCardHandleSupport.REVISION_NUMBER + " = '" + escape(bCard.getbCardUtils().getRevisionNumber()) + "'"
                + " AND " + BusinessCardHandleSupport.LOCAL_REVISION + " = 0"
                + " AND " + BusinessCardHandleSupport.ROOT + " ='" + escape(bCard.getIdRoot()) + "'";
        // The update result is treated as the number of rows changed: 0 means no existing row, so
        // the same values are inserted instead.
        if (db.update(BusinessCardHandleSupport.TABLE_NAME, cv, where) == 0)
            db.insert(BusinessCardHandleSupport.TABLE_NAME, cv);
        if (!bCard.isSenderDeleted()) {
            Interaction interaction = new Interaction();
            interaction.setInteractionModule(BusinessCardSupport.TABLE_NAME);
            interaction.setInteractionIdModule(bCard.getbCardUtils().getIdBCard());
            interaction.setInteractionLocalRevisionModule(0);
            interaction.setInteractionType("sentBCard");
            interaction.setInteractionValue(person.getEmail());
            interaction.setDateTime(bCard.getCreatedAt());
            interaction.setIdEvent(null);

            InteractionTable interactionTable = new InteractionTable();
            // The removal for this card id runs before the add, so the interaction added next is
            // not affected by it.
            interactionTable.removeInteractionFromLocal(bCard.getbCardUtils().getIdBCard());
            interactionTable.addInteraction(interaction, true);
        }
    }


    /**
     * Mirrors a card received through the web. It stores the card's media, writes the card row,
     * upserts a handle row under the server's root with local revision 0, and for a received state
     * adds an interaction dated at the server's creation time after the removal call for this card
     * id. The card id always comes from the server object; only media ids are generated.
     */
    public void addReceivedBusinessCardFrowWeb(ReceivedBCardUtils bCard, Media userImage, Media companyLogo, Media imageBcard) {
        ContentValues cv = new ContentValues();
        cv.put(BusinessCardSupport.ID_BCARD, bCard.getbCardUtils().getIdBCard());
        MediaTable mediaTable = new MediaTable();
        if (companyLogo != null && companyLogo.getPath() != null) {
            if (companyLogo.getId() == null) companyLogo.setId(UUID.randomUUID().toString());
            companyLogo.setIdModule(bCard.getbCardUtils().getIdBCard());
            mediaTable.addMedia(companyLogo, BusinessCardSupport.TABLE_NAME);
        }

        if (userImage != null && userImage.getPath() != null) {
            if (userImage.getId() == null) userImage.setId(UUID.randomUUID().toString());
            userImage.setIdModule(bCard.getbCardUtils().getIdBCard());
            mediaTable.addMedia(userImage, BusinessCardSupport.TABLE_NAME);
        }

        if (imageBcard != null && imageBcard.getPath() != null) {
            if (imageBcard.getId() == null) imageBcard.setId(UUID.randomUUID().toString());
            imageBcard.setIdModule(bCard.getbCardUtils().getIdBCard());
            mediaTable.addMedia(imageBcard, BusinessCardSupport.TABLE_NAME);
        }

        // A null revision number is put as is here, not turned into an empty string as in
        // addReceivedBusinessCard.
        cv.put(BusinessCardSupport.REVISION_NUMBER, bCard.getbCardUtils().getRevisionNumber());
        cv.put(BusinessCardSupport.BCARD_NAME, bCard.getbCardUtils().getNameBCard());
        cv.put(BusinessCardSupport.LOCAL_REVISION, 0);
        cv.put(BusinessCardSupport.COMPANY, bCard.getbCardUtils().getCompany());
        cv.put(BusinessCardSupport.NAME, bCard.getbCardUtils().getName());
        cv.put(BusinessCardSupport.SURNAME, bCard.getbCardUtils().getSurname());
        cv.put(BusinessCardSupport.JOB, bCard.getbCardUtils().getJob());
        cv.put(BusinessCardSupport.MOBILE, bCard.getbCardUtils().getMobile());
        cv.put(BusinessCardSupport.WEB_SITE, bCard.getbCardUtils().getWebSite());
        cv.put(BusinessCardSupport.TWITTER, bCard.getbCardUtils().getTwitter());
        cv.put(BusinessCardSupport.FACEBOOK, bCard.getbCardUtils().getFacebook());
        cv.put(BusinessCardSupport.LINKED_IN, bCard.getbCardUtils().getLinkedIn());
        cv.put(BusinessCardSupport.OFFICE, bCard.getbCardUtils().getOffice());
        cv.put(BusinessCardSupport.EMAIL, bCard.getbCardUtils().getEmail());
        cv.put(BusinessCardSupport.FAX, bCard.getbCardUtils().getFax());
        cv.put(BusinessCardSupport.ADDRESS, bCard.getbCardUtils().getAddress());
        cv.put(BusinessCardSupport.ZIP_CODE, bCard.getbCardUtils().getZipCode());
        cv.put(BusinessCardSupport.CITY, bCard.getbCardUtils().getCity());
        cv.put(BusinessCardSupport.PROVINCE_STATE, bCard.getbCardUtils().getProvinceState());
        cv.put(BusinessCardSupport.COUNTRY, bCard.getbCardUtils().getCountry());
        // A '#' is prefixed to each color as received, for example FF0000 is stored as #FF0000.
        cv.put(BusinessCardSupport.TEXT_COLOR, "#" + bCard.getbCardUtils().getTextColor());
        cv.put(BusinessCardSupport.BACKGROUND_COLOR, "#" + bCard.getbCardUtils().getBackgroundColor());
        if (userImage != null) cv.put(BusinessCardSupport.USER_IMAGE, userImage.getId());
        if (companyLogo != null) cv.put(BusinessCardSupport.COMPANY_LOGO, companyLogo.getId());
        cv.put(BusinessCardSupport.DELETED, 0);
        cv.put(BusinessCardSupport.IS_MINE, 0);
        cv.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);

        BusinessCardTable businessCardTable = new BusinessCardTable();
        businessCardTable.setCurrentLocalRevision(bCard.getbCardUtils().getIdBCard());

        // The helper's conflict-replace insert is used here, where addReceivedBusinessCard uses
        // the plain insert.
        db.insertWithOnConflictReplace(BusinessCardSupport.TABLE_NAME, cv);

        ContentValues cv1 = new ContentValues();
        cv1.put(BusinessCardHandleSupport.ID_BCARD, bCard.getbCardUtils().getIdBCard());
        cv1.put(BusinessCardHandleSupport.REVISION_NUMBER, bCard.getbCardUtils().getRevisionNumber());
        cv1.put(BusinessCardHandleSupport.LOCAL_REVISION, 0);
        // The server's root is stored unchanged, so it equals the root in the where clause below
        // and later syncs of the same transfer find this row.
        cv1.put(BusinessCardHandleSupport.ROOT, bCard.getIdRoot());
        if (imageBcard != null) cv1.put(BusinessCardHandleSupport.IMAGE_BCARD, imageBcard.getId());
        cv1.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(bCard.getCreatedAt()));
        cv1.put(BusinessCardHandleSupport.SOURCE, bCard.getState());
        cv1.put(BusinessCardHandleSupport.MESSAGE, bCard.getMessage());

        // Same four-column match as in addSentBusinessCardFromWeb; this handle row has no SEND_TO,
        // so an update never changes that column.
        String where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(bCard.getbCardUtils().getIdBCard()) + "'"
                + " AND " + BusinessCardHandleSupport.REVISION_NUMBER + " = '" + escape(bCard.getbCardUtils().getRevisionNumber()) + "'"
                + " AND " + BusinessCardHandleSupport.LOCAL_REVISION + " = 0"
                + " AND " + BusinessCardHandleSupport.ROOT + " ='" + escape(bCard.getIdRoot()) + "'";
        if (db.update(BusinessCardHandleSupport.TABLE_NAME, cv1, where) == 0)
            db.insert(BusinessCardHandleSupport.TABLE_NAME, cv1);

        if (bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)) {
            Interaction interaction = new Interaction();
            interaction.setInteractionModule(BusinessCardSupport.TABLE_NAME);
            interaction.setInteractionIdModule(bCard.getbCardUtils().getIdBCard());
            interaction.setInteractionType("revicedBCard");
            interaction.setInteractionLocalRevisionModule(0);
            // The counterpart's email comes from the server object here, not from a Person
            // argument as in addReceivedBusinessCard.
            interaction.setInteractionValue(bCard.getPerson().getEmail());
            interaction.setDateTime(bCard.getCreatedAt());
            interaction.setIdEvent(null);

            InteractionTable interactionTable = new InteractionTable();
            interactionTable.removeInteractionFromLocal(bCard.getbCardUtils().getIdBCard());
            interactionTable.addInteraction(interaction, true);
        }
    }

    /**
     * Stores a card the user captured (a local card) from the web. The handle row always gets an empty message,
     * and its DELETED flag comes from the card.
     */
    public void addReceivedLocalBusinessCardFrowWeb(BCardUtils bCard, Media imageBcard) {
        // Every row written here uses local revision 0, and no interaction is recorded.
        ContentValues cv = new ContentValues();
        cv.put(BusinessCardSupport.ID_BCARD, bCard.getIdBCard());
        MediaTable mediaTable = new MediaTable();

        if (imageBcard != null && imageBcard.getPath() != null) {
            if (imageBcard.getId() == null) imageBcard.setId(UUID.randomUUID().toString());
            imageBcard.setIdModule(bCard.getIdBCard());
            mediaTable.addMedia(imageBcard, BusinessCardSupport.TABLE_NAME);
        }

        cv.put(BusinessCardSupport.REVISION_NUMBER, bCard.getRevisionNumber());
        cv.put(BusinessCardSupport.BCARD_NAME, bCard.getNameBCard());
        cv.put(BusinessCardSupport.LOCAL_REVISION, 0);
        cv.put(BusinessCardSupport.COMPANY, bCard.getCompany());
        cv.put(BusinessCardSupport.NAME, bCard.getName());
        cv.put(BusinessCardSupport.SURNAME, bCard.getSurname());
        cv.put(BusinessCardSupport.JOB, bCard.getJob());
        cv.put(BusinessCardSupport.MOBILE, bCard.getMobile());
        cv.put(BusinessCardSupport.WEB_SITE, bCard.getWebSite());
        cv.put(BusinessCardSupport.TWITTER, bCard.getTwitter());
        cv.put(BusinessCardSupport.FACEBOOK, bCard.getFacebook());
        cv.put(BusinessCardSupport.LINKED_IN, bCard.getLinkedIn());
        cv.put(BusinessCardSupport.OFFICE, bCard.getOffice());
        cv.put(BusinessCardSupport.EMAIL, bCard.getEmail());
        cv.put(BusinessCardSupport.FAX, bCard.getFax());
        cv.put(BusinessCardSupport.ADDRESS, bCard.getAddress());
        cv.put(BusinessCardSupport.ZIP_CODE, bCard.getZipCode());
        cv.put(BusinessCardSupport.CITY, bCard.getCity());
        cv.put(BusinessCardSupport.PROVINCE_STATE, bCard.getProvinceState());
        cv.put(BusinessCardSupport.COUNTRY, bCard.getCountry());
        cv.put(BusinessCardSupport.TEXT_COLOR, "#" + bCard.getTextColor());
        cv.put(BusinessCardSupport.BACKGROUND_COLOR, "#" + bCard.getBackgroundColor());
        // DELETED is set on the card row from the card's flag; the handle row below does not set
        // DELETED, so a new handle row gets the default 0 and an updated one keeps its value.
        cv.put(BusinessCardSupport.DELETED, bCard.isDeleted());
        cv.put(BusinessCardSupport.IS_MINE, 0);
        cv.put(BusinessCardSupport.CURRENT_LOCAL_REVISION, 1);

        BusinessCardTable businessCardTable = new BusinessCardTable();
        businessCardTable.setCurrentLocalRevision(bCard.getIdBCard());

        db.insertWithOnConflictReplace(BusinessCardSupport.TABLE_NAME, cv);

        ContentValues cv1 = new ContentValues();
        cv1.put(BusinessCardHandleSupport.ID_BCARD, bCard.getIdBCard());
        cv1.put(BusinessCardHandleSupport.REVISION_NUMBER, bCard.getRevisionNumber());
        cv1.put(BusinessCardHandleSupport.LOCAL_REVISION, 0);
        if (imageBcard != null) cv1.put(BusinessCardHandleSupport.IMAGE_BCARD, imageBcard.getId());
        cv1.put(BusinessCardHandleSupport.DATE, DateUtils.FORMAT_DATE_TIME.format(bCard.getCreatedAt()));
        cv1.put(BusinessCardHandleSupport.SOURCE, bCard.getSource());
        // The message is always empty; SEND_TO and ROOT are left unset, so a newly inserted handle
        // row has a null root.
        cv1.put(BusinessCardHandleSupport.MESSAGE, "");

        // Unlike the other web upserts, the match ignores ROOT, so an update keeps whatever root a
        // matching row already has, and every matching row is updated if there are several.
        String where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(bCard.getIdBCard()) + "'"
                + " AND " + BusinessCardHandleSupport.REVISION_NUMBER + " = '" + escape(bCard.getRevisionNumber()) + "'"
                + " AND " + BusinessCardHandleSupport.LOCAL_REVISION + " = 0";
        if (db.update(BusinessCardHandleSupport.TABLE_NAME, cv1, where) == 0)
            db.insert(BusinessCardHandleSupport.TABLE_NAME, cv1);
    }

    /**
     * Replaces the root of the handle rows for one card and local revision that currently carry
     * oldRoot. A non-empty rev narrows the match to that revision, while a null or empty rev
     * matches rows of any revision number. Rows of the same card under other roots are left as
     * they are.
     */
    public void updateBusinessCardRoot(String id, int localRevision, String rev, String oldRoot, String root) {
        ContentValues cv = new ContentValues();
        cv.put(BusinessCardHandleSupport.ROOT, root);
        String where;
        if (rev != null && !rev.equalsIgnoreCase("")) {
            where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(id) + "' AND "
                    + BusinessCardHandleSupport.REVISION_NUMBER + " = '" + escape(rev) + "' AND "
                    + BusinessCardHandleSupport.ROOT + " = '" + escape(oldRoot) + "' AND "
                    + BusinessCardHandleSupport.LOCAL_REVISION + " = " + localRevision;
        } else
            where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(id) + "' AND "
                    + BusinessCardHandleSupport.ROOT + " = '" + escape(oldRoot) + "' AND "
                    + BusinessCardHandleSupport.LOCAL_REVISION + " = " + localRevision;
        // The update result is ignored, so an oldRoot that matches nothing leaves the table
        // unchanged without any signal to the caller.
        db.update(BusinessCardHandleSupport.TABLE_NAME, cv, where);
    }

    /**
     * Soft-deletes handle rows by setting DELETED to 1. The where clause always checks the card id
     * and adds revision and root checks only when those are non-empty. For example,
     * deleteBusinessCard(id, null, null) marks every row for that card across all revisions and
     * roots.
     */
    public void deleteBusinessCard(String idBCard, String rev, String root) {
        ContentValues cv = new ContentValues();
        cv.put(BusinessCardHandleSupport.DELETED, 1);
        String where = BusinessCardHandleSupport.ID_BCARD + " = '" + escape(idBCard) + "'";
        if (rev != null && !rev.equalsIgnoreCase("")) {
            where += " AND " + BusinessCardHandleSupport.REVISION_NUMBER + " ='" + escape(rev) + "'";
        }
        if (root != null && !root.equalsIgnoreCase("")) {
            where += " AND " + BusinessCardHandleSupport.ROOT + " ='" + escape(root) + "'";
        }
        // The built where clause is logged before the update runs.
        Log.i("BusinessCardHandle", where);
        db.update(BusinessCardHandleSupport.TABLE_NAME, cv, where);
    }

    /**
     * Returns the root of a row with DELETED = 0 for the given card id, revision and date, or an
     * empty string when none matches. Both the stored value and the argument pass through SQLite's
     * datetime(), so they are normalized before comparing; an argument datetime() cannot parse
     * gives NULL, and then no row matches. If several rows match, the loop keeps the root of the
     * last row read.
     */
    public String getRoot(String idBCard, String rev, String date) {
        String res = "";
        String query = "SELECT " + BusinessCardHandleSupport.ROOT + " FROM " + BusinessCardHandleSupport.TABLE_NAME
                + " WHERE " + BusinessCardHandleSupport.DELETED + " = 0 AND "
                + BusinessCardHandleSupport.ID_BCARD + " = '" + escape(idBCard) + "' AND "
                + BusinessCardHandleSupport.REVISION_NUMBER + " ='" + escape(rev) + "' AND datetime(" + BusinessCardHandleSupport.DATE + ") = datetime('" + escape(date) + "')";
        Log.i("BusinessCardHandle", query);
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                res = c.getString(c.getColumnIndex(BusinessCardHandleSupport.ROOT));
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Returns the revision number of a row with DELETED = 0 for the card, local revision and date,
     * or "" when none matches, keeping the last match as getRoot does. The local revision arrives
     * as a string and is quoted, but SQLite applies the column's INTEGER affinity to it, so '2'
     * matches a stored 2.
     */
    public String getRevision(String idBCard, String idLocal, String date) {
        String res = "";
        String query = "SELECT " + BusinessCardHandleSupport.REVISION_NUMBER + " FROM " + BusinessCardHandleSupport.TABLE_NAME
                + " WHERE " + BusinessCardHandleSupport.DELETED + " = 0 AND "
                + BusinessCardHandleSupport.ID_BCARD + " = '" + escape(idBCard) + "' AND "
                + BusinessCardHandleSupport.LOCAL_REVISION + " = '" + escape(idLocal) + "' AND datetime(" + BusinessCardHandleSupport.DATE + ") = datetime('" + escape(date) + "')";
        Log.i("BusinessCardHandle", query);
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                res = c.getString(c.getColumnIndex(BusinessCardHandleSupport.REVISION_NUMBER));
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }
}
