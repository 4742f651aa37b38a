package com.drarator.aurora.model;

/*
 * An exception to indicate that a requested element type does not exist. 
 *
 */
public class UnknownElementTypeException extends DomainException {

	private static final long serialVersionUID = 1L;

	public UnknownElementTypeException() {
		super();
    }

    /**
     * The message includes the unknown type name as passed, even if it is null.
     */
    public UnknownElementTypeException(String badTypeName) {
    	super("Unknown model element type " + badTypeName);
    }

    
}
