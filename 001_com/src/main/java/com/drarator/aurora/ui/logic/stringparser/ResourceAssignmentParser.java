/*
 * Turns a resource assignment into display text but never parses one. It formats the assignment's
 * resource id with the parser the factory returns for Resource, then appends the quantity in
 * parentheses when that quantity is above one.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Read-only display of a resource assignment: the resource name,
 * followed by the quantity when it is above one.
 */
public class ResourceAssignmentParser extends StringParser<ResourceAssignment> {

    private final StringParser<Object> _resourceParser;
    NumberFormat _numberFormatHelper;

    public ResourceAssignmentParser() {
        TypeMultiplicity resourceType = new TypeMultiplicity("Resource", false);
        _resourceParser = ParserFactory.getInstance().getParser(resourceType);
        // Uses the default-locale number format with no fraction digits required and at most two
        // allowed, so 3 shows as 3 and 2.456 shows as 2.46.
        _numberFormatHelper = NumberFormat.getNumberInstance();

        _numberFormatHelper.setMinimumFractionDigits(0);
        _numberFormatHelper.setMaximumFractionDigits(2);
    }

    @Override
    public String format(ResourceAssignment val, StringParserContext context) {
        if (val == null) {
            return "";
        }

        String resourceName = _resourceParser.format(val.getResourceId(), context);
        StringBuilder builder = new StringBuilder(resourceName);
        // A null quantity, or one of at most 1, adds nothing: quantity 1 gives just the name,
        // while 2.5 gives the name followed by (2.5).
        if (val.getQuantity() != null && val.getQuantity() > 1) {
            builder.append(" (");
            builder.append(_numberFormatHelper.format(val.getQuantity()));
            builder.append(")");
        }

        return builder.toString();
    }

    /**
     * canParse returns false, so callers that check it first never reach this throw.
     */
    @Override
    public ResourceAssignment parse(String str, StringParserContext context) throws ParseException {
        throw new UnsupportedOperationException("ResourceAssignmentParser is read-only");
    }

    @Override
    public String getExpectation(StringParserContext context) {
        return null;
    }

    @Override
    public boolean canParse(StringParserContext context) {
        return false;
    }

}
