package com.drarator.aurora.model;

import com.drarator.aurora.AuroraException;

/**
 * Thrown when an operation on the domain model fails: an unknown or nonexistent element,
 * property or rule, or a value of the wrong kind.
 */
public class DomainException extends AuroraException {

	/**
	 * Fixed at 1 so that serialized instances stay compatible; change it only if the serialized
	 * form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	public DomainException() {
		super();
	}

	public DomainException(String message) {
		super(message);
	}

	/**
	 * The cause (for instance an engine failure) is kept for stack traces.
	 */
	public DomainException(String message, Throwable cause) {
		super(message, cause);
	}
}
