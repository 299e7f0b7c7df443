package co.belrerix.lib.utils;

/**
 * An ISO country code with its display name.
 */
public class CountryObject {

	private String countryCode;
	private String countryName;

	public CountryObject(String countryCode, String countryName) {
		this.countryCode = countryCode;
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}
}
