/*
 * Keeps the pages of an event in the Page table and reads them back joined with their translation
 * in the current language. addPage writes the page row and then each of its PageTranslation rows
 * through PageTranslationTable. deletePage only sets the deleted flag, and getEventPages skips
 * flagged rows, so a deleted page stays stored but no longer appears in the list.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.entities.PageTranslation;
import co.belrerix.lib.entities.support.PageSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class PageTable {

    public static String CREATE_PAGE_TABLE = "CREATE TABLE IF NOT EXISTS Page (" +
            "id VARCHAR (36)," +
            PageSupport.DELETED + " INTEGER," +
            "idEvent VARCHAR (36),"+
            "idMap VARCHAR (36)," +
            "priority INTEGER, PRIMARY KEY (id)" +
            ")";

    public static String DROP_PAGE_TABLE = "DROP TABLE IF EXISTS Page";

    SQLdataHelper db;

    public PageTable() {
        db = SQLdataHelper.getInstance();
    }

    /**
     * The delete argument is stored as the flag exactly as given, and getEventPages lists the page
     * only while it is 0; an empty translation list writes just the page row.
     */
    public void addPage(Page page, int delete, ArrayList<PageTranslation> pageTranslation){
        ContentValues values = new ContentValues();
        values.put("id", page.getId());
        values.put("priority", page.getPriority());
        values.put("idEvent", page.getIdEvent());
        values.put("idMap", page.getIdMap());
        values.put(PageSupport.DELETED, delete);
        db.insertWithOnConflictReplace("Page", values);
        PageTranslationTable t = new PageTranslationTable();
        for(int i = 0; i < pageTranslation.size(); i++){
            t.addPageLanguageField(pageTranslation.get(i));

        }
    }

    public ArrayList<Page> getEventPages(String idEvent){
        ArrayList<Page> pages = new ArrayList<>();
        // The alias ID_PAGE is needed because SELECT * returns an id column from both tables.
        // Since the WHERE tests PT.language, a page with no translation in Const.getLanguage() is
        // left out even though the join is LEFT. Rows come back in ascending priority.
        String query = "SELECT P.id AS ID_PAGE,* FROM Page P LEFT JOIN PageTranslation PT ON P.id = PT.id WHERE P.idEvent =" + DatabaseUtils.sqlEscapeString(idEvent) + " AND PT.language =" + DatabaseUtils.sqlEscapeString(Const.getLanguage()) + " AND P." + PageSupport.DELETED + " = 0 ORDER BY priority";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Page page = new Page();
                page.setId(c.getString(c.getColumnIndex("ID_PAGE")));
                page.setTitle(c.getString(c.getColumnIndex("title")));
                page.setContentText(c.getString(c.getColumnIndex("content_text")));
                page.setContentUrl(c.getString(c.getColumnIndex("content_url")));
                page.setIdMap(c.getString(c.getColumnIndex("idMap")));
                pages.add(page);
            } while (c.moveToNext());
        }
        c.close();
        return pages;
    }

    public void deletePage(String idPage, String idEvent){
        ContentValues values = new ContentValues();
        values.put(PageSupport.DELETED, 1);
        // Matches on both event and page id, so the same page id under a different event is left
        // unflagged.
        db.update("Page", values, "idEvent = " + DatabaseUtils.sqlEscapeString(idEvent) + " AND id = " + DatabaseUtils.sqlEscapeString(idPage));
    }
}
