package it.fenronor.lanottedellataranta.model;

import java.util.List;

/**
 * The country list of R.raw.country: {"countries": [{"name": ..., "iso2": ...}, ...]}.
 */
public class CountryWrapper {

	private List<Country> countries;

	public List<Country> getCountries() {
		return countries;
	}
}
