package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;

/**
 * Shows the dialog in which the user edits an element's properties. Subclasses may replace the
 * dialog shown (see EditPropertiesAction.setEditDialogFactory).
 */
public class EditDialogFactory {

    /**
     * Opens an {@link EditDialog} for the element, titled "Edit" plus the element's translated type
     * name; a null element shows nothing.
     *
     * @param focusedProperty the property to focus in the dialog, may be null
     */
    public void showEditDialog(GuiModelElementWrapper element, String focusedProperty,
            SchedulingGuiDataModel dataModel, Component component) {
        if (element == null) {
            return;
        }
        // The title is taken from getTitle, so subclasses can change it without replacing this
        // method.
        EditDialog.showEditDialog(component, dataModel, element, focusedProperty, getTitle(element));
    }

    /**
     * The element is never null here. Subclasses may override this to give another title.
     */
    protected String getTitle(GuiModelElementWrapper element) {
        String typeName = GuiFacade.getTerminologyManager().getTranslatedTypeName(element.getElementType());
        // The prefix "Edit " is fixed English; only the type name is translated.
        return new StringBuilder("Edit ").append(typeName).toString();
    }
}
