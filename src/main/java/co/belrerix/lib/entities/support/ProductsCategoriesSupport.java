/*
 * String constants for the ProductCategory link record. ID_PRODUCT_CATEGORY and ID_CATEGORY are
 * separate keys with different strings.
 */
package co.belrerix.lib.entities.support;

public class ProductsCategoriesSupport {
    public static final String TABLE_NAME = "ProductCategory";
    public static final String ID_PRODUCT = "idProduct";
    public static final String ID_PRODUCT_CATEGORY = "idProductCategory";
    public static final String ID_CATEGORY = "idCategory";
}
