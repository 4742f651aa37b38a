/*
 * Configures constraints for the tabular editor, changing how they are matched, edited and created
 * compared with the base configuration. Matching uses a type matcher whose instance status is read
 * from the element named in the constraint's first property. Editing is refused for implicit
 * constraints, getElementCreationHelper returns null instead of a helper, and the edit popup is
 * handed to ConstraintWrapper.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.JOptionPane;

/**
 * Configures constraints
 */
public class ConstraintConfiguration extends ElementTypeConfiguration
{
    public ConstraintConfiguration()
    {
        super("constraint");
    }

    /**
     * Runs from the base constructor after _internalElementType is set, so the anonymous matcher
     * is built with the constraint type name.
     */
    @Override
    protected void initializeElementMatcher()
    {
        _matcher = new SchedulingGuiDataModel.TypeBasedElementMatcher(_internalElementType)
        {
            @Override
            protected Boolean getIsInstance(GuiModelElementWrapper el)
            {
                // a constraint's instance status is taken from the first element it involves
                Identifier firstElId = (Identifier)el.getPropertyValue("first");
                // Returning null when there is no first element, or when it is not in the GUI
                // model, leaves the instance status unknown rather than picking either value.
                if(firstElId == null)
                {
                    return null;
                }
                GuiModelElementWrapper firstEl = GuiFacade.getGuiDataModel().getElement(firstElId);
                if(firstEl == null)
                {
                    return null;
                }

                return super.getIsInstance(firstEl);

            }

        };
    }

    @Override
    public boolean isElementEditable(Identifier id)
    {
        // The base check runs first, so a veto there cannot be overridden here; a missing element
        // or a null flag leaves the constraint editable.
        if(!super.isElementEditable(id))
        {
            return false;
        }
        GuiModelElementWrapper constraintEl = GuiFacade.getGuiDataModel().getElement(id);
        Boolean isImplicit
                = (constraintEl == null) ? null : (Boolean)constraintEl.getPropertyValue("is implicit");

        if(isImplicit != null && isImplicit)
        {
            return false;
        } // implicit constraints cannot be edited.

        return true;
    }

    @Override
    public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
    {
        return null;
    }

    @Override
    public void showEditPopup(GuiModelElementWrapper selectedElement,
                              String property,
                              SchedulingGuiDataModel dataModel,
                              TabularEditor tabEditor)
    {
        // Other wrapper types get a message naming their element type instead of any editor.
        if (selectedElement instanceof ConstraintWrapper)
        {
            ((ConstraintWrapper)selectedElement).showEditPanel(dataModel, tabEditor);
        }
        else
        {
            JOptionPane
                    .showMessageDialog(
                            tabEditor,
                            "Selected element was expected to be a constraint, but was actually a "
                            + selectedElement
                                    .getElementType());
        }
    }
}
