package com.drarator.aurora.model.rules.export;

/**
 * <p>
 * XMLException extends Exception to give XML-specific detail messages.
 * 
 */
public class XMLException extends Exception {

	/**
	 * XMLException is a checked exception, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = -7119144692780650534L;

	/**
	 * Default constructor. Constructs an empty XMLException.
	 */
	public XMLException() { }

	/**
	 * Constructs a XMLException with a detailed message.
	 * 
	 * @param	message	Description of the related exception.
	 */
	public XMLException(String message) {
		super(message);
	}

	/**
	 * Constructs an XMLException with a given Throwable.
	 * 
	 * @param	t	The cause of this exception.
	 */
	public XMLException(Throwable t) {
		// The cause is stored by Exception, and the message is derived from the cause's toString.
		super(t);
	}
}
