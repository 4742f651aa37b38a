package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;

/**
 * Helper class for resource combinations (collections of ROEs).
 * Displays the names of all resources required by a given combination.
 */
public class ResourceCombinationParser extends CustomizableElementParser<ResourceCombination> {
    /**
     * Used internally because the ROE, rather than the combination list,
     * hold the rsrc/rset id
     */
    ListParser<Identifier> _rsrcListHelper;

    public ResourceCombinationParser() {
        super();
        _rsrcListHelper = new ListParser<>();
        // The list elements use the "ResourceOption" type parser, so each requirement shows as its
        // target resource or set.
        _rsrcListHelper.setType(new TypeMultiplicity("ResourceOption", true));
    }

    @Override
    public String format(ResourceCombination list, StringParserContext context) {
        // A null combination is passed on as a null list, so the ListParser decides the empty
        // output.
        return _rsrcListHelper.format(list == null ? null : list.getRequirements(), context);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public void setCustomField(String field) {
        // nothing
    }

    @Override
    public String getCustomElementType() {
        return null;
    }

    @Override
    public ResourceCombination parse(String str, StringParserContext context) throws ParseException {
        System.out.println("Cannot currently parse with this - need to map back");
        // Parsing is not supported; every string yields null.
        return null;
    }

    @Override
    public String getExpectation(StringParserContext context) {
        return "This do not currently parse";
    }

    @Override
    public boolean canParse(StringParserContext context) {
        return false;
    }

}
