package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 *
 * A common interface for all user interface components that can edit data model
 *   elements.
 */
public interface CustomEditor {

    /*
        Tying editing component to the specified element
     */
    void setElement(GuiModelElementWrapper element);

    /**
     * Eliminating references that might refer to a data item for which edits
     *  are in progress, so that the GUI item can be disposed.
     */
    void cleanupElementReferences();

    /*
        Eliminating all other references to objects that are taken out of the
         data model.
     */
    void cleanupAllOtherReferences();

    /*
     *  Return a string containing the name of the property that should
     *  receive an edit cue
     */
    String getPropertyName();
}
