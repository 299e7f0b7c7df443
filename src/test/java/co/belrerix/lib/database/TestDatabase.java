package co.belrerix.lib.database;

import java.lang.reflect.Field;

/**
 * SQLdataHelper keeps one helper per process, while Robolectric gives every test a new application
 * and a new database directory. Dropping the kept helper lets getInstance open the test's own
 * database.
 */
public class TestDatabase {

	public static SQLdataHelper fresh() throws Exception {
		Field instance = SQLdataHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return SQLdataHelper.getInstance();
	}
}
