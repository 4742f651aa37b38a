package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.Collection;

/**
 * Version of identifier parser but does not allow modification.
 */
public class ReadOnlyIdentifierParser extends IdentifierParser {

    /**
     * Allow all possible identifiers to be "found".
     * Used for parsing.
     */
    @Override
    protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel) {
        // The data model's full identifier list is offered, regardless of element type.
        return Arrays.asList(dataModel.getIdentifiers());
    }

    /**
     * Not meaningful; this parser is type-agnostic
     */
    @Override
    public String getCustomElementType() {
        // Callers must check canParse, which is always false here, before asking for an element
        // type.
        throw new UnsupportedOperationException("ReadOnlyIdentifierParser is type-agnostic. "
                + "getCustomElementType not implemented");
    }

    /**
     * Cannot parse
     */
    @Override
    public boolean canParse(StringParserContext context) {
        return false;
    }


}
