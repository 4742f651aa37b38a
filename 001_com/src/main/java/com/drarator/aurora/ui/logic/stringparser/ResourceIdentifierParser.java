/*
 * Identifier parser bound to the element type string resource.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class ResourceIdentifierParser extends TypeBasedIdentifierParser {
    public ResourceIdentifierParser() {
        super("resource");
    }
}
