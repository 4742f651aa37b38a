/*
 * Identifier parser bound to the element type string resource_set.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class ResourceSetIdentifierParser extends TypeBasedIdentifierParser {
    public ResourceSetIdentifierParser() {
        super("resource_set");
    }
}
