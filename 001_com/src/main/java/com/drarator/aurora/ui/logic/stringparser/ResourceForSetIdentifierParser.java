/*
 * Parses a resource identifier as its parent does, then rejects any resource that the GUI data
 * model reports as not an instance, because a resource set may hold only instances.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;

/**
 * Used only in Resource set list to phrase the correct issue: a set is
 * a group of instances, so a type is not valid.
 */
public class ResourceForSetIdentifierParser extends ResourceIdentifierParser {

    @Override
    public Identifier parse(String str, StringParserContext context) throws ParseException {
        Identifier resourceId = super.parse(str, context);
        // A null from the parent is returned as is, without the instance check.
        if (resourceId != null) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            if (!dataModel.getResource(resourceId).isInstance()) {
                String format = "A resource set's resources must all be instances; %s is a type";
                String descriptiveStr = String.format(format, str);
                // The type is reported as a pending FORMAT warning and null is returned instead of
                // throwing, so the caller gets a warning rather than a ParseException.
                addPendingWarning(new StringParserWarning(this, str, descriptiveStr, StringParserWarning.WarningType.FORMAT));

                return null;
            }
        }
        return resourceId;
    }

    @Override
    public String getExpectation(StringParserContext context) {
        String field = getTranslatedField(getCustomElementType(), context);
        return String.format("%s that identifies a resource instance", field);
    }
}
