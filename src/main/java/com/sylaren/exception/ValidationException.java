package com.sylaren.exception;

/**
 * Thrown by the form validation; the message lists what is missing.
 */
public class ValidationException extends Exception {

	/**
	 * Exception is Serializable, and a fixed id keeps its serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
