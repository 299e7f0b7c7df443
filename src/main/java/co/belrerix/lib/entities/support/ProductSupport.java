/*
 * String constants for the Product record and two related tables, ProductTranslation and
 * ProductImageTranslation. None of the fields is final.
 */
package co.belrerix.lib.entities.support;

public class ProductSupport {
    public static String TABLE_NAME = "Product";
    public static String TABLE_NAME_TRANSLATION = "ProductTranslation";
    public static String TABLE_NAME_TRANSLATION_IMAGE = "ProductImageTranslation";

    public static String ID_PRODUCT = "id";
    public static String ID_CATALOGUE = "idCatalogue";
    public static String DESCRIPTION = "description";
    public static String NAME = "name";
    public static String LANGUAGE = "language";
    public static String ATTACHMENT = "attachment";
    public static String DELETED = "deleted";

    /**
     * ID_IMAGE and ID_MEDIA use snake case ("id_image", "id_media"), unlike ID_CATALOGUE
     * ("idCatalogue") above.
     */
    public static String ID_IMAGE = "id_image";
    public static String ID_MEDIA = "id_media";
    public static String PRIORITY = "priority";
}
