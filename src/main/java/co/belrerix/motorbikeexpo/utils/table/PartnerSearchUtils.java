/*
 * Builds option lists and partner results for a partner search by running raw SQL against the
 * shared SQLdataHelper instance and turning each cursor row into a PartnerSelectionObject or a
 * Partner. Each filter list (stand areas, pavilions, countries, regions, categories, search modes)
 * runs one query, copies rows in cursor order and closes the cursor before returning; some lists
 * are then re-sorted in Java with OrderName. The partner queries share one large join, count
 * photos in a subquery and group rows per partner. getEventPartnersCount mirrors getEventPartners
 * without paging, so callers can page through the same result set. Translated text is limited to
 * whatever language Const.getLanguage() reports at call time.
 */
package co.belrerix.motorbikeexpo.utils.table;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.support.EventUGCDataSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.PavillionSupport;
import co.belrerix.lib.entities.support.PhotoSupport;
import co.belrerix.lib.entities.support.StandSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerSelectionObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PartnerSearchUtils {

    //Connessione al DB
    SQLdataHelper db;

    /**
     * Takes the singleton helper once; every query method below reads through this reference.
     */
    public PartnerSearchUtils() {
        db = SQLdataHelper.getInstance();
    }

    /**
     * Ottieni la lista delle aree per il filtro partner
     */
    public ArrayList<PartnerSelectionObject> getEventStandName(String idEvent, String color) {
        ArrayList<PartnerSelectionObject> pavillions = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        // DISTINCT works on full stand names, but only the part before '|' is kept later, so
        // different full names can still collapse to the same prefix; removeDuplicates handles
        // that afterwards. The WHERE tests on S and P drop rows where either LEFT JOIN found
        // nothing, since their DELETED columns are then null.
        String query = "SELECT DISTINCT S." + StandSupport.NAME + " FROM PartnerStand PS" +
                " LEFT JOIN " + StandSupport.TABLE_NAME + " S ON S." + StandSupport.ID_STAND + " = PS.idStand" +
                " LEFT JOIN " + PartnerSupport.TABLE_NAME + " P ON P." + PartnerSupport.ID_PARTNER + " = PS.idPartner" +
                " WHERE S." + StandSupport.DELETED + " = 0 AND P." + PartnerSupport.DELETED + " = 0 AND P." + PartnerSupport.ID_EVENT + " = ? ORDER BY S." + StandSupport.NAME;
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(idEvent)});
        if (c.moveToFirst()) {
            do {
                // Keeps the text before the first '|': "Hall A|12" becomes "Hall A"; a name
                // without '|' is kept whole.
                names.add(c.getString(c.getColumnIndex(StandSupport.NAME)).split("\\|")[0]);

            } while (c.moveToNext());
        }
        c.close();
        // Removes repeats in place and keeps first occurrences, so the SQL ORDER BY on full names
        // still sets the list order.
        removeDuplicates(names);
        for (int i = 0; i < names.size(); i++) {
            // The trimmed name is passed as both the second and third constructor argument; the
            // first argument is null for every entry here.
            pavillions.add(new PartnerSelectionObject(null, names.get(i), names.get(i), color));
        }
        return pavillions;
    }

    /**
     * Ottieni la lista dei padiglioni per filtrare i partner
     */
    public ArrayList<PartnerSelectionObject> getEventPavillionName(String idEvent, String textColor) {
        ArrayList<PartnerSelectionObject> pavillions = new ArrayList<>();

        // P's id is aliased as PAV because the trailing * also returns the id column of PT under
        // the same name, so getColumnIndex on the plain name could not tell them apart. The
        // language test on PT sits in WHERE, so pavilions without a translation in the current
        // language are dropped despite the LEFT JOIN.
        String query = "SELECT P." + PavillionSupport.ID_PAVILLION + " AS PAV,* FROM " + PavillionSupport.TABLE_NAME +
                " P LEFT JOIN " + PavillionSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PavillionSupport.ID_PAVILLION + "=PT." + PavillionSupport.ID_PAVILLION +
                " LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON PT." + PavillionSupport.IMAGE + " = M." + MediaSupport.ID_MEDIA +
                " WHERE P." + PavillionSupport.ID_EVENT + " = ? AND " +
                "PT." + PavillionSupport.LANGUAGE + " ='" + Const.getLanguage() + "' AND P." + PavillionSupport.DELETED + " = 0" +
                " ORDER BY PT." + PavillionSupport.NAME;
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(idEvent)});
        if (c.moveToFirst()) {
            do {
                //Creo l'oggetto Pavillion
                PartnerSelectionObject pavillion = new PartnerSelectionObject(null, c.getString(c.getColumnIndex(PavillionSupport.NAME)) + " ", c.getString(c.getColumnIndex("PAV")), textColor);
                pavillions.add(pavillion);
            } while (c.moveToNext());
        }
        c.close();
        // Re-sorts with OrderName, which compares case-sensitively, so the final order can differ
        // from the SQL order; for example, uppercase initials sort before lowercase ones.
        Collections.sort(pavillions, new OrderName());
        return pavillions;
    }

    /**
     * Removes repeated strings in place, keeping the first occurrence and the relative order:
     * ["A","B","A","C"] becomes ["A","B","C"]. Matching uses equals, so it is case-sensitive, and
     * repeated null entries are also reduced to one.
     */
    public void removeDuplicates(ArrayList<String> list) {

        // Set keeps only unique elements
        Set<String> uniqueEntries = new HashSet<String>();

        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would raise during this loop.
        Iterator<String> iter = list.iterator();
        while (iter.hasNext()) {
            String element = iter.next();
            // HashSet.add returns false only for a value already seen, which is the only case that
            // reaches iter.remove.
            if (uniqueEntries.add(element)) {
                continue;
            }
            // Remove duplicate element
            iter.remove();
        }
    }

    /**
     * Ottieni la lista delle nazioni dall'elenco dei partecipanti
     */
    public ArrayList<PartnerSelectionObject> getPartnerCoutry(Context context, String color) {
        ArrayList<PartnerSelectionObject> countries = new ArrayList<>();

        // Lookup from the stored country value to its display text; a value absent from the map
        // yields a null name.
        Map<String, String> objects = Const.getCountries();



        // Not limited to one event: every non-deleted partner with a non-null, non-empty country
        // contributes, and GROUP BY yields each country value once.
        String query = "SELECT " + PartnerSupport.COUNTRY + " FROM " + PartnerSupport.TABLE_NAME + " WHERE " + PartnerSupport.COUNTRY +
                " IS NOT NULL AND " + PartnerSupport.COUNTRY + " <> '' AND " + PartnerSupport.DELETED + " = 0 GROUP BY " + PartnerSupport.COUNTRY + " ORDER BY " + PartnerSupport.COUNTRY + " COLLATE NOCASE";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                // The display name comes from the map, and the raw stored value goes in the third
                // argument.
                PartnerSelectionObject partner = new PartnerSelectionObject(null, objects.get(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY))),
                        c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)), color);
                countries.add(partner);
            } while (c.moveToNext());
        }
        c.close();
        // SQL ordered by the raw value; this re-sorts by the mapped display name,
        // case-sensitively.
        Collections.sort(countries, new OrderName());
        return countries;
    }

    /**
     * Ottieni la lista delle regioni
     */
    public ArrayList<PartnerSelectionObject> getPartnerRegion(String color) {
        ArrayList<PartnerSelectionObject> countries = new ArrayList<>();

        // Also spans all events. Null regions are excluded but empty strings are not. GROUP BY
        // gives one row per distinct region in case-insensitive order, and no Java re-sort
        // follows.
        String query = "SELECT " + PartnerSupport.REGION + " FROM " + PartnerSupport.TABLE_NAME + " WHERE " + PartnerSupport.REGION +
                " IS NOT NULL AND " + PartnerSupport.DELETED + " = 0 GROUP BY " + PartnerSupport.REGION + " ORDER BY " + PartnerSupport.REGION + " COLLATE NOCASE";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                // The region text is used as both the second and the third argument.
                PartnerSelectionObject partner = new PartnerSelectionObject(null, c.getString(c.getColumnIndex(PartnerSupport.REGION)),
                        c.getString(c.getColumnIndex(PartnerSupport.REGION)), color);
                countries.add(partner);
            } while (c.moveToNext());
        }
        c.close();
        return countries;
    }

    public ArrayList<PartnerSelectionObject> getPartnerMerceology(String color) {
        ArrayList<PartnerSelectionObject> merceology = new ArrayList<>();

        // The comma-separated tables act as inner joins, so a category appears only if it has a
        // translation in the current language and is linked to at least one partner. DISTINCT on
        // name and id gives one row per category even when many partners share it.
        String query =
                "SELECT DISTINCT ct.name, c.id" +
                        " FROM " + PartnerSupport.TABLE_NAME + " p,PartnerCategory pc,Category c,CategoryTranslation ct" +
                        " WHERE p." + PartnerSupport.ID_PARTNER + " = pc.idPartner AND pc.idCategory = c.id AND c.id= ct.id AND ct.language='" + Const.getLanguage() + "' ORDER BY ct.name";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                // The bare names "name" and "id" resolve because only ct.name and c.id are
                // selected.
                PartnerSelectionObject partner = new PartnerSelectionObject(null, c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("id")), color);
                merceology.add(partner);
            } while (c.moveToNext());
        }
        c.close();

        return merceology;

    }


    /**
     * Returns two fixed entries built from string resources, in this order, each with an empty
     * third argument; no database access is involved.
     */
    public ArrayList<PartnerSelectionObject> getPartnerSearch(Context context, String color) {
        ArrayList<PartnerSelectionObject> values = new ArrayList<>();

        values.add(new PartnerSelectionObject(null, context.getString(R.string.search_partner), "", color));

        values.add(new PartnerSelectionObject(null, context.getString(R.string.search_partner_merceology), "", color));

        return values;
    }


    /**
     * Ottengo i partners da mostrare per ogni evento
     */
    public ArrayList<Partner> getEventPartners(String idEvent, String text, String whereClause, int begin, int end) {
        ArrayList<Partner> partners = new ArrayList<>();

        // The LEFT JOINs to groups, stands and categories can multiply a partner's rows, and the
        // GROUP BY added below collapses them to one row per partner, with SQLite taking the
        // remaining columns from one of the grouped rows. PhotoNum counts non-deleted photos whose
        // module id equals the partner id. ID_PARTNER and PARTNER_NAME are aliased because *
        // repeats same-named columns from the joined tables.
        String query = "SELECT P." + PartnerSupport.ID_PARTNER + " as ID_PARTNER,PT." + PartnerSupport.NAME + " as PARTNER_NAME," +
                "(SELECT Count(*) FROM " + PhotoSupport.TABLE_NAME + " Where " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.ID_MODULE + " = P." + PartnerSupport.ID_PARTNER + " AND " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.DELETED + " = 0) AS PhotoNum,*" +
                " FROM " + PartnerSupport.TABLE_NAME + " P" +
                " LEFT JOIN " + PartnerSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PartnerSupport.ID_PARTNER + " = PT." + PartnerSupport.ID_PARTNER +
                " LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON P." + PartnerSupport.ID_PARTNER + " = UGC." + EventUGCDataSupport.ID_MODULE +
                " LEFT JOIN PartnerGroup PG ON P." + PartnerSupport.ID_PARTNER + " = PG.idPartner" +
                " LEFT JOIN Groups G ON PG.idGroup = G.id" +
                " LEFT JOIN PartnerStand PS ON P." + PartnerSupport.ID_PARTNER + " = PS.idPartner" +
                " LEFT JOIN " + StandSupport.TABLE_NAME + " S ON PS.idStand = S." + StandSupport.ID_STAND +
                " LEFT JOIN PartnerCategory PC ON P." + PartnerSupport.ID_PARTNER + " = PC.idPartner" +
                " LEFT JOIN Category C ON PC.idCategory = C.id" +
                " WHERE P." + PartnerSupport.ID_EVENT + " = ? AND " +
                "PT." + PartnerSupport.LANGUAGE + " = '" + Const.getLanguage() + "' AND P." + PartnerSupport.DELETED + " = 0";
        // Se esiste valore per la ricerca lo applico
        String[] args = new String[]{String.valueOf(idEvent)};
        // With search text, args grows to four entries whose order matches the placeholders: the
        // event id first, then one %text% pattern each for name, description and region. The LIKE
        // test is a substring match, so "duc" matches any name that contains it,
        // case-insensitively for ASCII in SQLite.
        if (text != null) {
            args = new String[]{String.valueOf(idEvent), "%" + text.replaceAll("\"", "\\\"") + "%", "%" + text.replaceAll("\"", "\\\"") + "%", "%" + text.replaceAll("\"", "\\\"") + "%"};
            query += " AND (PT." + PartnerSupport.NAME + " LIKE ? OR PT." + PartnerSupport.DESCRIPTION + " LIKE ? OR P." + PartnerSupport.REGION + " LIKE ?) ";
        }
        // Se esiste una condizione aggiuntiva la applico
        if (whereClause != null) {
            // whereClause is appended verbatim and gets no bound arguments, so it must not contain
            // ? placeholders; it can refer to the aliases P, PT, UGC, PG, G, PS, S, PC and C.
            query += " AND " + whereClause;
        }
        // SQLite reads LIMIT x,y as offset x and at most y rows, so begin is the offset and end
        // acts as the page size: begin=20, end=20 returns rows 21 to 40.
        query += " GROUP BY P." + PartnerSupport.ID_PARTNER + " ORDER BY PT." + PartnerSupport.NAME + " COLLATE NOCASE LIMIT " + begin + "," + end;

        Log.i("PartnerSearchUtils", query);

        Cursor c = db.rawQuery(query, args);

        // Maps stored country values to display text for the rows below.
        Map<String, String> countryObjects = Const.getCountries();

        if (c.moveToFirst()) {
            do {
                //Creo il partecipante
                Partner partner = new Partner();
                partner.setId(c.getString(c.getColumnIndex("ID_PARTNER")));
                partner.setName(c.getString(c.getColumnIndex("PARTNER_NAME")));
                // A null country leaves the partner's country unset, while a value missing from
                // the map sets it to null.
                if (c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)) != null)
                    partner.setCountry(countryObjects.get(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY))));
                partner.setRegion(c.getString(c.getColumnIndex(PartnerSupport.REGION)));
                // These values come from the LEFT JOINed user-data row and are null when the
                // partner has none.
                partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
                partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
                partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
                partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
                partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
                partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
                partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
                partner.setPhotoCount(c.getInt(c.getColumnIndex("PhotoNum")));
                partners.add(partner);

            } while (c.moveToNext());
        }
        c.close();
        return partners;
    }

    /**
     * Ottengo il partner con l'id indicato
     */
    public Partner getEventPartner(String id) {
        // Always returns a Partner, never null; with no matching row the object keeps whatever its
        // constructor set.
        Partner partner = new Partner();

        // Same join as getEventPartners but filtered by partner id and without GROUP BY, so the
        // joins can return several rows for one partner.
        String query = "SELECT P." + PartnerSupport.ID_PARTNER + " as ID_PARTNER,PT." + PartnerSupport.NAME + " as PARTNER_NAME," +
                "(SELECT Count(*) FROM " + PhotoSupport.TABLE_NAME + " Where " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.ID_MODULE + " = P." + PartnerSupport.ID_PARTNER + " AND " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.DELETED + " = 0) AS PhotoNum,*" +
                " FROM " + PartnerSupport.TABLE_NAME + " P" +
                " LEFT JOIN " + PartnerSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PartnerSupport.ID_PARTNER + " = PT." + PartnerSupport.ID_PARTNER +
                " LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON P." + PartnerSupport.ID_PARTNER + " = UGC." + EventUGCDataSupport.ID_MODULE +
                " LEFT JOIN PartnerGroup PG ON P." + PartnerSupport.ID_PARTNER + " = PG.idPartner" +
                " LEFT JOIN Groups G ON PG.idGroup = G.id" +
                " LEFT JOIN PartnerStand PS ON P." + PartnerSupport.ID_PARTNER + " = PS.idPartner" +
                " LEFT JOIN " + StandSupport.TABLE_NAME + " S ON PS.idStand = S." + StandSupport.ID_STAND +
                " LEFT JOIN PartnerCategory PC ON P." + PartnerSupport.ID_PARTNER + " = PC.idPartner" +
                " LEFT JOIN Category C ON PC.idCategory = C.id" +
                " WHERE P." + PartnerSupport.ID_PARTNER + " = ? AND " +
                "PT." + PartnerSupport.LANGUAGE + " = '" + Const.getLanguage() + "' AND P." + PartnerSupport.DELETED + " = 0";

        query += " ORDER BY PT." + PartnerSupport.NAME + " COLLATE NOCASE";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});

        Map<String, String> countryObjects = Const.getCountries();

        if (c.moveToFirst()) {
            // Each row overwrites the same object, so when the joins yield several rows the values
            // of the last row win.
            do {
                partner.setId(c.getString(c.getColumnIndex("ID_PARTNER")));
                partner.setName(c.getString(c.getColumnIndex("PARTNER_NAME")));
                if (c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)) != null)
                    partner.setCountry(countryObjects.get(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY))));
                partner.setRegion(c.getString(c.getColumnIndex(PartnerSupport.REGION)));
                partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
                partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
                partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
                partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
                partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
                partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
                partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
                partner.setPhotoCount(c.getInt(c.getColumnIndex("PhotoNum")));

            } while (c.moveToNext());
        }
        c.close();
        return partner;
    }

    /**
     * Ottieni il numero di partecipanti
     */
    public int getEventPartnersCount(String idEvent, String text, String whereClause) {
        // Must keep the same joins, filters and GROUP BY as getEventPartners so the count equals
        // the number of rows that method pages through.
        String query = "SELECT P." + PartnerSupport.ID_PARTNER + " as ID_PARTNER,PT." + PartnerSupport.NAME + " as PARTNER_NAME," +
                "(SELECT Count(*) FROM " + PhotoSupport.TABLE_NAME + " Where " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.ID_MODULE + " = P." + PartnerSupport.ID_PARTNER + " AND " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.DELETED + " = 0) AS PhotoNum,*" +
                " FROM " + PartnerSupport.TABLE_NAME + " P" +
                " LEFT JOIN " + PartnerSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PartnerSupport.ID_PARTNER + " = PT." + PartnerSupport.ID_PARTNER +
                " LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON P." + PartnerSupport.ID_PARTNER + " = UGC." + EventUGCDataSupport.ID_MODULE +
                " LEFT JOIN PartnerGroup PG ON P." + PartnerSupport.ID_PARTNER + " = PG.idPartner" +
                " LEFT JOIN Groups G ON PG.idGroup = G.id" +
                " LEFT JOIN PartnerStand PS ON P." + PartnerSupport.ID_PARTNER + " = PS.idPartner" +
                " LEFT JOIN " + StandSupport.TABLE_NAME + " S ON PS.idStand = S." + StandSupport.ID_STAND +
                " LEFT JOIN PartnerCategory PC ON P." + PartnerSupport.ID_PARTNER + " = PC.idPartner" +
                " LEFT JOIN Category C ON PC.idCategory = C.id" +
                " WHERE P." + PartnerSupport.ID_EVENT + " = ? AND " +
                "PT." + PartnerSupport.LANGUAGE + " = '" + Const.getLanguage() + "' AND P." + PartnerSupport.DELETED + " = 0";
        // Se esiste valore per la ricerca lo applico
        String[] args = new String[]{String.valueOf(idEvent)};
        if (text != null) {
            // Same placeholder order as in getEventPartners: event id, then the name, description
            // and region patterns.
            args = new String[]{String.valueOf(idEvent), "%" + text.replaceAll("\"", "\\\"") + "%", "%" + text.replaceAll("\"", "\\\"") + "%", "%" + text.replaceAll("\"", "\\\"") + "%"};
            query += " AND (PT." + PartnerSupport.NAME + " LIKE ? OR PT." + PartnerSupport.DESCRIPTION + " LIKE ? OR P." + PartnerSupport.REGION + " LIKE ?)";
        }
        // Se esiste una condizione aggiuntiva la applico
        if (whereClause != null) {
            // The same rule applies: whereClause receives no bound arguments.
            query += " AND " + whereClause;
        }
        // No LIMIT here, so the count covers every page.
        query += " GROUP BY P." + PartnerSupport.ID_PARTNER + " ORDER BY PT." + PartnerSupport.NAME + " COLLATE NOCASE";

        Log.i("PartnerSearchUtils", query);

        Cursor c = db.rawQuery(query, args);

        // After GROUP BY, getCount counts partners, not joined rows; a partner in three categories
        // still counts once.
        int count = c.getCount();

        c.close();
        return count;
    }


    /**
     * Ottengo i partners da mostrare per ogni evento ai quali l'utente ha lasciato feedback positivi
     */
    public ArrayList<Partner> getEventPartnersUGC(String idEvent) {
        ArrayList<Partner> partners = new ArrayList<>();

        // Unlike the other partner queries, stands and categories are not joined. The WHERE keeps
        // only partners with a favourite flag of 1, a non-empty note, or at least one photo, and
        // SQLite lets it refer to the PhotoNum alias from the select list.
        String query = "SELECT P." + PartnerSupport.ID_PARTNER + " as ID_PARTNER,PT." + PartnerSupport.NAME + " as PARTNER_NAME," +
                "(SELECT Count(*) FROM " + PhotoSupport.TABLE_NAME + " Where " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.ID_MODULE + " = P." + PartnerSupport.ID_PARTNER + " AND " + PhotoSupport.TABLE_NAME + "." + PhotoSupport.DELETED + " = 0) AS PhotoNum,*" +
                " FROM " + PartnerSupport.TABLE_NAME + " P" +
                " LEFT JOIN " + PartnerSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PartnerSupport.ID_PARTNER + " = PT." + PartnerSupport.ID_PARTNER +
                " LEFT JOIN " + EventUGCDataSupport.TABLE_NAME + " UGC ON P." + PartnerSupport.ID_PARTNER + " = " + EventUGCDataSupport.ID_MODULE +
                " LEFT JOIN PartnerGroup PG ON P." + PartnerSupport.ID_PARTNER + " = PG.idPartner" +
                " LEFT JOIN Groups G ON PG.idGroup = G.id" +
                " WHERE P." + PartnerSupport.ID_EVENT + " = ?  AND " +
                PartnerSupport.LANGUAGE + " = '" + Const.getLanguage() + "' AND P." + PartnerSupport.DELETED + " = 0 AND " +
                "(UGC." + EventUGCDataSupport.FAVOURITE + " = 1 OR " +
                "(UGC." + EventUGCDataSupport.NOTE + " <>'' AND UGC." + EventUGCDataSupport.NOTE + " IS NOT NULL) OR " +
                "PhotoNum > 0)";

        // Groups by translated name rather than by id, so partners sharing a name come back as one
        // entry; ordering is case-insensitive.
        query += " GROUP BY PT." + PartnerSupport.NAME + " ORDER BY PT." + PartnerSupport.NAME + " COLLATE NOCASE";


        // Only idEvent is bound and no paging applies, so every qualifying partner is returned.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(idEvent)});

        Map<String, String> countryObjects = Const.getCountries();

        if (c.moveToFirst()) {
            do {
                //Creo il partecipante
                Partner partner = new Partner();
                // Rows map to Partner the same way as in getEventPartners.
                partner.setId(c.getString(c.getColumnIndex("ID_PARTNER")));
                partner.setName(c.getString(c.getColumnIndex("PARTNER_NAME")));
                if (c.getString(c.getColumnIndex(PartnerSupport.COUNTRY)) != null)
                    partner.setCountry(countryObjects.get(c.getString(c.getColumnIndex(PartnerSupport.COUNTRY))));
                partner.setRegion(c.getString(c.getColumnIndex(PartnerSupport.REGION)));
                partner.setFavourite(c.getInt(c.getColumnIndex(EventUGCDataSupport.FAVOURITE)));
                partner.setNote(c.getString(c.getColumnIndex(EventUGCDataSupport.NOTE)));
                partner.setRevFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE)));
                partner.setRevNote(c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE)));
                partner.setIdFavourite(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_FAVOURITE)));
                partner.setIdNote(c.getString(c.getColumnIndex(EventUGCDataSupport.ID_NOTE)));
                partner.setPartnerGroupColor(c.getString(c.getColumnIndex("color")));
                partner.setPhotoCount(c.getInt(c.getColumnIndex("PhotoNum")));
                partners.add(partner);

            } while (c.moveToNext());
        }
        c.close();


        return partners;
    }

}
