/*
 * Unchecked exception for errors about a named element property; the two-argument constructor
 * keeps the property name next to the message.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.RuntimeAuroraException;

public class ElementPropertyException extends RuntimeAuroraException {
    private static final long serialVersionUID = 1;

    protected String _propName;

    public ElementPropertyException() {
        super();
    }

    public ElementPropertyException(String propName, String msg) {
        super(msg);
        _propName = propName;
    }
}
