/*
 * Copy action whose label and text come from the terminology manager: the function name of the
 * element's type, and the element's display name.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

public class CopyNameToClipboard extends CopyElementPropertyToClipboard {

    private static final long serialVersionUID = -8615494683143161351L;

    public CopyNameToClipboard(GuiModelElementWrapper element) {
        super(element);
    }

    @Override
    protected String getPropertyName(GuiModelElementWrapper element) {
        // Called from the superclass constructor, so the label is fixed by the element type at
        // creation time.
        return GuiFacade.getTerminologyManager().getFunctionName(
                element.getElementType());
    }

    @Override
    protected String getProperty(GuiModelElementWrapper element) {
        // The display name is looked up when the action runs, so it reflects any rename made after
        // the menu was built.
        return GuiFacade.getTerminologyManager().getDisplayName(element);
    }
}
