/*
 * Holds the names of the Catalogue table and its translation table, plus field keys for id,
 * partner id, description, name, cover image, deletion and language, as static strings.
 */
package co.belrerix.lib.entities.support;

public class CatalogueSupport {
	public static String TABLE_NAME = "Catalogue";
	public static String TABLE_NAME_TRANSLATION = "CatalogueTranslation";

	public static String ID_CATALOGUE = "id";
	public static String ID_PARTNER= "idPartner";
	public static String DESCRIPTION = "description";
    public static String NAME = "name";
	public static String COVER_IMAGE = "coverImage";

    public static String DELETED = "deleted";

    public static String LANGUAGE = "language";

	public CatalogueSupport() {
	}
}
