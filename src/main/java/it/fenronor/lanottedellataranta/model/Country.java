package it.fenronor.lanottedellataranta.model;

/**
 * A country of R.raw.country: its name and lower case ISO 3166-1 alpha-2 code.
 */
public class Country {

	private String name;
	private String iso2;

	public String getName() {
		return name;
	}

	public String getIso2() {
		return iso2;
	}
}
