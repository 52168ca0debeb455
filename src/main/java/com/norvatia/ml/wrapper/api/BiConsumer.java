/*
 * Lets parameter setters kept in a map throw MLException, which java.util.function.BiConsumer
 * cannot.
 */
package com.norvatia.ml.wrapper.api;

import com.norvatia.ml.wrapper.exception.MLException;

/**
 * A two-argument consumer that may fail with MLException, as the parameter setters do.
 */
@FunctionalInterface
public interface BiConsumer<T, U> {
	void accept(T t, U u) throws MLException;
}
