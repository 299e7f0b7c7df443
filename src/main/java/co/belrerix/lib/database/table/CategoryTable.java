/*
 * Keeps a tree of categories per module, with parent_id pointing at another category's id and an
 * empty or null parent marking a top-level category. Names live in CategoryTranslation, and every
 * reader joins to that table and keeps only rows in the current language, so a category without a
 * translation there is not returned. Deletion is a soft flag that the readers filter on.
 * addCategory must receive the translations along with the category for it to show up in reads.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Category;
import co.belrerix.lib.entities.CategoryTranslation;
import co.belrerix.lib.entities.support.CategorySupport;
import co.belrerix.lib.entities.support.ProductSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class CategoryTable {


    /**
     * The deleted column takes its name from CategorySupport, while the other column names are
     * literals that the queries below also spell out by hand.
     */
    public static String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS Category (" +
            "id VARCHAR (36),"
            + CategorySupport.DELETED + " INTEGER,"
            + "idModule VARCHAR(36),"
            + "parent_id VARCHAR(36), " +
            "PRIMARY KEY (id))";


    public static String DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS Category";

    SQLdataHelper db = SQLdataHelper.getInstance();

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The language list must be non-null. Each entry is stored through CategoryTranslationTable
     * after the category row is written.
     */
    public void addCategory(Category category,int deleted,ArrayList<CategoryTranslation> language){
        ContentValues values = new ContentValues();
        values.put("id",category.getId());
        values.put("idModule",category.getIdModule());
        values.put("parent_id",category.getParent());
        values.put(CategorySupport.DELETED,deleted);
        db.insertWithOnConflictReplace("Category", values);

        CategoryTranslationTable category_language = new CategoryTranslationTable();
        for(int i =0;i<language.size();i++)
            category_language.addCategoryLanguageField(language.get(i));
    }

    /**
     * Returns top-level live categories of the module, sorted by name ignoring case. subM counts
     * child rows of any deleted state. COUNT ignores the NULLs a LEFT JOIN yields, so a category
     * with children B and C gets 2, and a leaf gets 0.
     */
    public ArrayList<Category> getMainCategories(String idModule){
        ArrayList<Category> merceologies = new ArrayList<Category>();


        // GROUP BY m.id folds the self-join rows back into one row per parent. Because only one
        // translation row per id survives the language filter, the count is not multiplied.
        String query = "SELECT m.id,mt.name,COUNT(m1.id) AS subM FROM Category m LEFT JOIN Category m1 on m.id = m1.parent_id, CategoryTranslation mt WHERE m.id= mt.id AND m.idModule = "+quote(idModule)+" AND (m.parent_id IS NULL OR m.parent_id='') AND mt.language="+ quote(Const.getLanguage())+" AND m."+CategorySupport.DELETED+" = 0 GROUP BY m.id ORDER BY mt.name COLLATE NOCASE" ;



        Cursor c = db.rawQuery(query);

        if (c.moveToFirst())
        {
            do
            {
                Category merceology = new Category();
                merceology.setId(c.getString(c.getColumnIndex("id")));
                merceology.setName(c.getString(c.getColumnIndex("name")));
                merceology.setCountSub(c.getInt(c.getColumnIndex("subM")));
                merceologies.add(merceology);
            } while (c.moveToNext());
        }
        c.close();
        return merceologies;
    }

    /**
     * Returns the live direct children of idCategory in the module, in no set order. Unlike
     * getMainCategories, it fills in idModule and parent but not the child count.
     */
    public ArrayList<Category> getSubCategories(String idModule,String idCategory){
        ArrayList<Category> merceologies = new ArrayList<Category>();
        String query = "SELECT * FROM Category m LEFT JOIN CategoryTranslation mt ON m.id=mt.id WHERE idModule = "+quote(idModule)+" AND parent_id = "+quote(idCategory)+" AND mt.language="+ quote(Const.getLanguage())+" AND m."+CategorySupport.DELETED+" = 0";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst())
        {
            do
            {
                Category merceology = new Category();
                merceology.setId(c.getString(c.getColumnIndex("id")));
                merceology.setName(c.getString(c.getColumnIndex("name")));
                merceology.setIdModule(c.getString(c.getColumnIndex("idModule")));
                merceology.setParent(c.getString(c.getColumnIndex("parent_id")));
                merceologies.add(merceology);
            } while (c.moveToNext());
        }
        c.close();
        return merceologies;
    }

    /**
     * Sets the flag only on the category that matches both the module and the id. Its children
     * keep their own flag and still come back from getSubCategories.
     */
    public void deleteCategory(String idCategory,String idModule){
        ContentValues values = new ContentValues();
        values.put(CategorySupport.DELETED,1);

        db.update("Category",values,"idModule = "+quote(idModule)+" AND id = "+quote(idCategory));
    }

    /**
     * Lists each live category linked to at least one product whose catalogue id equals idModule,
     * found through the ProductCategory link table, once per category and sorted by name. Products
     * with no category are dropped, because their C.deleted is NULL and fails the = 0 test.
     */
    public ArrayList<Category> getProductCategories(String idModule){
        ArrayList<Category> merceologies = new ArrayList<Category>();
        String query = "SELECT CT.name as NAME,C.id as ID FROM "+ ProductSupport.TABLE_NAME+" P LEFT JOIN ProductCategory PC ON P."+
                ProductSupport.ID_PRODUCT+" = PC.idProduct LEFT JOIN Category C ON PC.idCategory = C.id LEFT JOIN CategoryTranslation CT ON C.id = " +
                "CT.id WHERE P."+ProductSupport.ID_CATALOGUE+" = "+quote(idModule)+" AND C."+CategorySupport.DELETED+"= 0 AND CT.language = "+quote(Const.getLanguage())+" GROUP BY C.id ORDER BY CT.name COLLATE NOCASE" ;
        Cursor c = db.rawQuery(query);


       Log.i("DBTRACE",query);
        if (c.moveToFirst())
        {
            do
            {
                Category merceology = new Category();
                // The columns are read back by the aliases ID and NAME set in the SELECT, so those
                // aliases must stay in step with it.
                merceology.setId(c.getString(c.getColumnIndex("ID")));
                merceology.setName(c.getString(c.getColumnIndex("NAME")));
                merceologies.add(merceology);
            } while (c.moveToNext());
        }
        c.close();
        return merceologies;
    }

}
