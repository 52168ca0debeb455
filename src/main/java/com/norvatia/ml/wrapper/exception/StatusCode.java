/*
 * Its single value marks failures caused by the caller's input, such as out-of-range parameters.
 */
package com.norvatia.ml.wrapper.exception;

/**
 * Status of a failed request, carried by MLException.
 */
public enum StatusCode {
	BAD_REQUEST
}
