/*
 * Stand-in for the outside configuration library that this project reads settings through. It is
 * not that library: its one called member reads a JVM system property.
 */
package com.zoho.conf;

public class Configuration {

	/**
	 * The integer system property of that name, or the default when it is not set.
	 */
	public static int getInteger(final String key, final int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
