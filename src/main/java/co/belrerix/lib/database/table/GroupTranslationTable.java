/*
 * Stores group names per language in the GroupsTranslation table, one row per group id and
 * language, through the shared SQLdataHelper instance.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.GroupTranslation;

public class GroupTranslationTable {
    public static String CREATE_GROUP_TRANSLATION_TABLE="CREATE TABLE IF NOT EXISTS GroupsTranslation (id VARCHAR (36),name VARCHAR(100),language VARCHAR(10), PRIMARY KEY (id,language))";
    public static String DROP_GROUP_TRANSLATION_TABLE="DROP TABLE IF EXISTS GroupsTranslation";

    SQLdataHelper db= SQLdataHelper.getInstance();

    public void addGroupLanguageField(GroupTranslation groupTranslation) {
        ContentValues values = new ContentValues();
        values.put("id", groupTranslation.getId());
        values.put("language", groupTranslation.getLanguage());
        values.put("name", groupTranslation.getName());
        // The key is the pair (id, language), so a second call with the same pair collides with
        // the stored row and goes to the helper's replace-on-conflict insert.
        db.insertWithOnConflictReplace("GroupsTranslation", values);
    }
}
