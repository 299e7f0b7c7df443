package co.belrerix.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The country list of the card form: every ISO country with its display name, sorted by name
 * through OrderName, after the blank choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstCountriesTest {

	@Test
	public void countriesAreSortedByNameAndKeepTheirCodes() {
		ArrayList<CountryObject> countries = Const.getCountriesObject();

		assertEquals(Locale.getISOCountries().length + 1, countries.size());
		assertEquals("", countries.get(0).getCountryCode());
		assertEquals("", countries.get(0).getCountryName());
		for (int i = 1; i < countries.size(); i++) {
			assertTrue(countries.get(i - 1).getCountryName().compareTo(countries.get(i).getCountryName()) <= 0);
		}
		Map<String, String> names = Const.getCountries();
		for (CountryObject country : countries) {
			assertEquals(names.get(country.getCountryCode()), country.getCountryName());
		}
	}
}
