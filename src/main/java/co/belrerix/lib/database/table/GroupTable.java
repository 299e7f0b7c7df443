/*
 * Stores groups with a colour and a deleted flag; their names are written through
 * GroupTranslationTable. addGroup writes the group and then each of its translations, and
 * deleteGroup only flags it. getGroups lists groups that are not flagged, joined with their names.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Group;
import co.belrerix.lib.entities.GroupTranslation;
import co.belrerix.lib.entities.support.GroupSupport;

import java.util.ArrayList;

public class GroupTable {

    /**
     * The table is named Groups; GROUP on its own is an SQL keyword.
     */
    public static String CREATE_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS Groups " +
            "(" +
            "id VARCHAR (36)," +
            GroupSupport.DELETED + " INTEGER," +
            "color VARCHAR(7), " +
            "PRIMARY KEY (id)" +
            ")";

    public static String DROP_GROUP_TABLE = "DROP TABLE IF EXISTS Groups";

    SQLdataHelper db = SQLdataHelper.getInstance();

    public GroupTable() {
    }

    /**
     * The group row is written with replace-on-conflict on id, using the deleted flag as given,
     * then each translation follows in list order.
     */
    public void addGroup(Group group, int deleted, ArrayList<GroupTranslation> listTanslation) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("color", group.getColor());
        values.put(GroupSupport.DELETED, deleted);

        db.insertWithOnConflictReplace("Groups", values);
        GroupTranslationTable groupTranslationTable = new GroupTranslationTable();
        for(int i = 0; i < listTanslation.size();i++) {
            groupTranslationTable.addGroupLanguageField(listTanslation.get(i));
        }
    }

    public ArrayList<Group> getGroups(){
        ArrayList<Group> groups = new ArrayList<>();
        // GROUP BY GT.name returns one row per distinct name, and SQLite takes id and color from
        // one row of each group. Two groups with the same name, or several groups with no name at
        // all (NULL), collapse into one entry. No language condition is applied.
        String query = "SELECT G.id,GT.name,G.color FROM Groups G"
                + " LEFT JOIN GroupsTranslation GT on G.id = GT.id"
                + " WHERE G." + GroupSupport.DELETED + " = 0"
                + " GROUP BY GT.name"
                + " ORDER BY GT.name COLLATE NOCASE";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Group group = new Group();
                group.setId(c.getString(c.getColumnIndex("id")));
                group.setName(c.getString(c.getColumnIndex("name")));
                group.setColor(c.getString(c.getColumnIndex("color")));
                groups.add(group);
            } while (c.moveToNext());
        }
        c.close();
        return groups;
    }

    /**
     * Soft delete: sets DELETED to 1 so getGroups skips the group; the row stays, and translations
     * are not touched here.
     */
    public void deleteGroup(String idGroup) {
        ContentValues values = new ContentValues();
        values.put(GroupSupport.DELETED, 1);
        db.update("Groups", values, "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(idGroup)));
    }
}
