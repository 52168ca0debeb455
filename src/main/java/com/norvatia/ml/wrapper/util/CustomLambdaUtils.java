/*
 * Lets lambdas that throw checked exceptions be used where a java.util.function.Function is
 * required, such as with FileUtils.createInstance.
 */
package com.norvatia.ml.wrapper.util;

import java.util.function.Function;

public class CustomLambdaUtils {

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	/**
	 * Wraps a function that throws a checked exception as a plain Function, which rethrows that
	 * exception unchanged. The throws clause lets the caller catch E where the Function is applied.
	 */
	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(final FunctionWithExceptions<T, R, E> function) throws E {
		return t -> {
			try {
				return function.apply(t);
			} catch (final Exception e) {
				// sneakyThrow always throws, so this throw never runs and only satisfies the
				// compiler. Inferring RuntimeException hides E from checking, while the original
				// exception propagates unchanged.
				throw CustomLambdaUtils.<RuntimeException> sneakyThrow(e);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> E sneakyThrow(final Exception e) throws E {
		throw (E) e;
	}
}
