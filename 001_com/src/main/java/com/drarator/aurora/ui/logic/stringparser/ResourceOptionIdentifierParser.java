package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Stores the identifier of the Resource Option itself, rather than a friendly
 * resource name, but displays as the target resource (required).
 */
public class ResourceOptionIdentifierParser extends ResourceOrSetIdentifierParser {

    @Override
    protected GuiModelElementWrapper getTargetEl(Identifier id) {
        GuiModelElementWrapper el = super.getTargetEl(id);
        if (el == null) {
            return null;
        }

        String elType = el.getElementType();

        if ("resource".equals(elType) || "resource_set".equals(elType)) {
            return el;
        } else if ("resource_requirement".equals(elType)) {
            // A resource requirement shows as the resource it points to, resolved by the same
            // lookup. This can be null if that target is missing.
            return super.getTargetEl((Identifier) el.getPropertyValue("resource"));
        } else {
            // unknown type
            System.out.println("WARNING: could not process unknown type " + elType + "; " +
                    "expected resource/set/roe - will return super-supplied element");
            return el;
        }
    }

}
