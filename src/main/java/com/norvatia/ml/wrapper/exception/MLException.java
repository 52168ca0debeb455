/*
 * A checked exception used across training, querying and the file helpers; its status code
 * separates input errors (BAD_REQUEST) from other failures, which carry none.
 */
package com.norvatia.ml.wrapper.exception;

/**
 * Checked failure of a training, query or helper call. The status code is null unless one is given.
 */
public class MLException extends Exception {

	private static final long	serialVersionUID	= 1L;

	private final StatusCode	statusCode;

	public MLException(final String message, final Throwable cause) {
		this(null, message, cause);
	}

	public MLException(final StatusCode statusCode, final String message, final Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return this.statusCode;
	}
}
