/*
 * Keeps contacts in a Person table keyed by email, with the picture stored as a media id.
 * addPerson and addPersonFromWeb write the same columns, one from a Person and one from a
 * PersonUtils. When media is given, both also save it through MediaTable. addOnlyEmailPerson
 * creates a row that holds only the email. The readers join Media to turn the stored media id into
 * a path.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.service.utils.entities.PersonUtils;

import java.util.ArrayList;

public class PersonTable {

    /**
     * personEmail is the primary key, not id, so two entries with the same email collide even when
     * their ids differ.
     */
    public static String CREATE_PERSON_TABLE = "CREATE TABLE IF NOT EXISTS Person ("
            + "id VARCHAR(36),"
            + "personComapny VARCHAR(100),"
            + "personName VARCHAR(50),"
            + "personSurname VARCHAR(50),"
            + "personEmail VARCHAR(100) PRIMARY KEY,"
            + "personImage VARCHAR(500)"
            + ")";

    public static String DROP_PERSON_TABLE = "DROP TABLE IF EXISTS Person";
    SQLdataHelper db;

    public PersonTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * When media is null, personImage is not set and no media row is written. The (int) cast
     * narrows whatever the helper's insert returns.
     */
    public int addPerson(Person person, Media media) {
        ContentValues values = new ContentValues();
        values.put("id", person.getId());
        values.put("personName", person.getName());
        values.put("personSurname", person.getSurname());
        values.put("personComapny", person.getCompany());
        values.put("personEmail", person.getEmail());

        if(media!=null) {
            values.put("personImage", media.getId());
            MediaTable mediaTable = new MediaTable();
            mediaTable.addMedia(media, "Person");
        }

        return (int) db.insertWithOnConflictReplace("Person", values);
    }

    /**
     * Same as addPerson, except the id comes from getIdPerson on the PersonUtils object.
     */
    public int addPersonFromWeb(PersonUtils person, Media media) {
        ContentValues values = new ContentValues();
        values.put("id", person.getIdPerson());
        values.put("personName", person.getName());
        values.put("personSurname", person.getSurname());
        values.put("personComapny", person.getCompany());
        values.put("personEmail", person.getEmail());

        if(media!=null) {
            values.put("personImage", media.getId());
            MediaTable mediaTable = new MediaTable();
            mediaTable.addMedia(media, "Person");
        }

        return (int) db.insertWithOnConflictReplace("Person", values);
    }

    /**
     * Only the email is set, so every other column stays null. It calls the helper's
     * insertWithOnConflictIgnore rather than the replace variant used by the two add methods.
     */
    public void addOnlyEmailPerson(Person person) {
        ContentValues values = new ContentValues();
        values.put("personEmail", person.getEmail());
        db.insertWithOnConflictIgnore("Person", values);
    }

    /**
     * Returns null when no row matches. Each matching row builds a new Person, so if the join
     * yields several rows the last one is returned. The id column is not read back.
     */
    public Person getPerson(String email) {

        Person person = null;
        String query = "SELECT * FROM Person P " +
                "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON P.personImage = M." + MediaSupport.ID_MEDIA + "  " +
                "WHERE P.personEmail = " + DatabaseUtils.sqlEscapeString(String.valueOf(email));
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                person = new Person();
                person.setName(c.getString(c.getColumnIndex("personName")));
                person.setSurname(c.getString(c.getColumnIndex("personSurname")));
                person.setCompany(c.getString(c.getColumnIndex("personComapny")));
                person.setEmail(c.getString(c.getColumnIndex("personEmail")));
                // An image path is taken only when personImage holds a non-empty media id; a null
                // or "" id gives a null image.
                if(c.getString(c.getColumnIndex("personImage"))!=null && !c.getString(c.getColumnIndex("personImage")).equalsIgnoreCase("")) {
                    person.setImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                } else {
                    person.setImage(null);
                }
            }
            while (c.moveToNext());
        }
        c.close();
        return person;
    }

    /**
     * Lists every row with the same mapping as getPerson; the table has no deleted flag to filter
     * on. There is no ORDER BY, so order is whatever SQLite returns. An empty table gives an empty
     * list.
     */
    public ArrayList<Person> getAllPersons() {
        ArrayList<Person> persons = new ArrayList<>();
        Person person;
        String query = "SELECT * FROM Person P " +
                "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON P.personImage = M." + MediaSupport.ID_MEDIA;
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                person = new Person();
                person.setName(c.getString(c.getColumnIndex("personName")));
                person.setSurname(c.getString(c.getColumnIndex("personSurname")));
                person.setCompany(c.getString(c.getColumnIndex("personComapny")));
                person.setEmail(c.getString(c.getColumnIndex("personEmail")));
                if(c.getString(c.getColumnIndex("personImage"))!=null && !c.getString(c.getColumnIndex("personImage")).equalsIgnoreCase("")) {
                    person.setImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                } else {
                    person.setImage(null);
                }
                persons.add(person);
            }
            while (c.moveToNext());
        }
        c.close();
        return persons;
    }
}
