/*
 * Parses resource requirements in the comparison view, where an option element may be a
 * TemporaryResourceRequirement that carries its resource or set and its quantity directly. For
 * those ids the values are read from the object itself; other ids use the superclass lookups.
 * Identifier references, single or in lists, are parsed by AbstractIdentifierParser.
 */
package com.drarator.boeing.ui.comparison.detail.parser;

import com.drarator.aurora.ui.logic.stringparser.ListParser;
import com.drarator.aurora.ui.logic.stringparser.ResourceRequirementParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryResourceRequirement;

import java.util.Collection;

public class AbstractResourceRequirementParser extends ResourceRequirementParser {

    public AbstractResourceRequirementParser() {
    }

    @Override
    protected StringParser<Identifier> createIdentifierHelper() {
        return new AbstractIdentifierParser();
    }

    @Override
    protected StringParser<Collection<Identifier>> createIdentifierListHelper() {
        // Each call builds a new list parser with a fresh single-identifier parser, so list items
        // parse exactly as single identifiers do.
        ListParser<Identifier> listParser = new ListParser<Identifier>();
        listParser.setSingleParser(createIdentifierHelper());
        return listParser;
    }
    
    @Override
    protected Identifier getResourceOrSetID(Identifier optionElementID) {
        if (optionElementID instanceof TemporaryResourceRequirement) {
            // No data model lookup is made for a temporary requirement.
            return ((TemporaryResourceRequirement)optionElementID).getRsrcOrSet();
        }
        return super.getResourceOrSetID(optionElementID);
    }

    @Override
    protected Double getRequirementQuantity(Identifier optionElementID) {
        if (optionElementID instanceof TemporaryResourceRequirement) {
            return ((TemporaryResourceRequirement)optionElementID).getQuantity();
        }
        return super.getRequirementQuantity(optionElementID);
    }

}
