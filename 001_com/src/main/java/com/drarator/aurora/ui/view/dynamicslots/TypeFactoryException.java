/*
 * Checked exception that TypeMappedFactory raises when no class is mapped for a type or when the
 * mapped class cannot be constructed.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class TypeFactoryException extends Exception {

	private static final long serialVersionUID = 113321870014504409L;

	public TypeFactoryException() {
		super();
	}

	public TypeFactoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public TypeFactoryException(String message) {
		super(message);
	}

	public TypeFactoryException(Throwable cause) {
		super(cause);
	}

}
