package com.veldavan.prayers;

/**
 * One line of assets/countriesDB.txt: the ISO code and the name that the spinner shows.
 */
public class Country {
	private String code;
	private String name;

	/**
	 * fields[0] is the code and fields[1] the name; any further fields are ignored, and fewer than
	 * two throw.
	 */
	public Country(String[] fields) {
		code = fields[0];
		name = fields[1];
	}

	public String getCode() {
		return code;
	}

	/**
	 * The spinner shows this text, so it must stay the name, not the code.
	 */
	@Override
	public String toString() {
		return name;
	}
}
