/*
 * Small shared checks on optional values, both of which treat null as having no value.
 */
package com.norvatia.ml.wrapper.util;

import java.util.function.Predicate;

public class Utils {

	/**
	 * True for a value greater than 0.
	 */
	public static final Predicate<Integer>	NON_ZERO_INTEGER	= value -> value != null && value > 0;

	/**
	 * False for null, empty and whitespace-only strings.
	 */
	public static boolean hasValue(final String value) {
		return value != null && !value.isBlank();
	}
}
