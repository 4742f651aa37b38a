/*
 * Copy action whose menu label is "Copy Aurora ID" and whose clipboard text is the element's
 * unique name as a string.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyAuroraIdToClipboard extends CopyElementPropertyToClipboard {

    private static final long serialVersionUID = -8615494683143161351L;

    public CopyAuroraIdToClipboard(GuiModelElementWrapper element) {
        super(element);
    }

    @Override
    protected String getPropertyName(GuiModelElementWrapper element) {
        return "Aurora ID";
    }

    @Override
    protected String getProperty(GuiModelElementWrapper element) {
        // Uses the unique name's toString, so the copied text is whatever form that identifier
        // prints.
        return element.getUniqueName().toString();
    }

    /**
     * Reading an identifier back from the clipboard is not supported.
     * 
     * @return always null
     */
    public static Identifier getIdFromClipboard(){
        return null;
    }
}
