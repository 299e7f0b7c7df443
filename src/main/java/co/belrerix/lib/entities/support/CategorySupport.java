/*
 * Holds the Category and CategoryTranslation table names and their field keys. The parent key is
 * "parent_id", and DELETED, unlike the others, is not final.
 */
package co.belrerix.lib.entities.support;

public class CategorySupport {

    public static final String TABLE_NAME = "Category";
    public static final String TABLE_NAME_TRANSLATION = "CategoryTranslation";

    public static final String ID_CATEGORY = "id";
    public static final String PARENT = "parent_id";
    public static final String ID_MODULE = "idModule";
    public static final String LANGUAGE = "language";
    public static final String NAME = "name";

    public static String DELETED = "deleted";

}
