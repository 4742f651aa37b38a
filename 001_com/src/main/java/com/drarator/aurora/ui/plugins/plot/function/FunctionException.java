package com.drarator.aurora.ui.plugins.plot.function;

/**
 * Checked exception for errors while loading, registering, initializing or applying a
 * <code>PlotLabelFunction</code>.
 */
public class FunctionException extends Exception {
	private static final long serialVersionUID = 1L;

	public FunctionException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is not lost.
	 */
	public FunctionException(String message, Throwable cause) {
		super(message, cause);
	}
}
