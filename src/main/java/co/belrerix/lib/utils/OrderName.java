/*
 * Orders CountryObject values by country name with case-sensitive String.compareTo, so upper case
 * sorts before lower case.
 */
package co.belrerix.lib.utils;

import java.util.Comparator;

class OrderName implements Comparator<CountryObject> {
	
	@Override
	public int compare(CountryObject obj1, CountryObject obj2) {
		return obj1.getCountryName().compareTo(obj2.getCountryName());
		}
	}
