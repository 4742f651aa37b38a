package com.drarator.aurora.engine;

import com.drarator.aurora.AuroraException;

/**
 * Thrown when the engine or one of its loaders, modules or converters fails: a class that cannot
 * be found or instantiated, a message that cannot be converted, a parse error.
 */
public class EngineException extends AuroraException {

	private static final long serialVersionUID = 1L;

	public EngineException() {
		// The message stays null in this form.
		super();
	}

	public EngineException(String message) {
		super(message);
	}

	/**
	 * The cause is kept for stack traces.
	 */
	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
