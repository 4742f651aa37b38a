/*
 * Identifier parser for the comparison view. AbstractIdentifier values are shown through toString
 * instead of an element property. Candidates come from the data model's safe element ids, and the
 * element type it reports is the configured type name in lower case.
 */
package com.drarator.boeing.ui.comparison.detail.parser;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.IdentifierParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;

import java.util.Collection;

public class AbstractIdentifierParser extends IdentifierParser {
    
    private static final boolean DEFER_TO_TO_STRING_FOR_ABSTRACT_IDS = true;
    
    @Override
    protected ElementProperty getProperty(Identifier id, StringParserContext context) {
        // Returning null causes us to call toString
        if (id instanceof AbstractIdentifier) {
            return null;
        }
        // Any identifier other than an AbstractIdentifier keeps the superclass choice of property.
        return super.getProperty(id, context);
    }
    
    @Override
    protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel) {
        return dataModel.getSafeElementIds();
    }

    /*
     * Uses the configured type name, in lower case, as the element type.
     */
    @Override
    public String getCustomElementType() {
        // For example, a configured type "AbstractIdentifier" gives "abstractidentifier". Throws
        // NullPointerException if _type or its type name is null.
        return _type.getType().toLowerCase();
    }
    
}
