/*
 * Handles mouse clicks on plot elements through a shared PlotSelectionModel. A double left click
 * opens the edit panel for the element's GUI model element. A single click changes the selection:
 * control toggles the element's membership, and a plain click makes it the only selection. Right
 * clicks and closing do nothing here.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;

public class DefaultPlotElementClickBehavior implements PlotElementClickBehavior
{
    private PlotSelectionModel _selectionModel;

    public DefaultPlotElementClickBehavior(PlotSelectionModel selectionModel)
    {
        _selectionModel = selectionModel;
    }

    @Override
    public void closing()
    {
    }

    @Override
    public void takeRightClickAction(MouseEvent me)
    {
    }

    @Override
    public void takeLeftClickAction(MouseEvent me)
    {
        // A null result means the click came from something other than a plot element, so nothing
        // changes.
        PlotElement element = getSourceElement(me);
        if(element == null)
        {
            return;
        }
        // Only a click count of exactly two opens the editor; a third click in a sequence goes to
        // the selection branches.
        if(me.getClickCount() == 2)
        {
            // then we need to open up the element ... 'edit' it.
            GuiModelElementWrapper wrapper= element.getEntity().getGuiModelElement();
            // An element whose entity has no GUI model element cannot be edited, so the double
            // click is ignored.
            if(wrapper != null)
            {
                EditPropertiesAction.showEditPanel(wrapper, null, GuiFacade.getGuiDataModel(), (Component)me.getSource());
            }
        }
        else if (!_selectionModel.isElementSelected(element))
        {
            if (me.isControlDown())
            {
                _selectionModel.appendSelection(Arrays.asList(element), true, false, me.isPopupTrigger());
            } else
            {
                _selectionModel.setSelection(Arrays.asList(element), true, false, me.isPopupTrigger());
            }
        } else
        {
            // Control on an already selected element removes it; without control the selection is
            // reset to this element alone, dropping any others.
            if (me.isControlDown())
            {
                _selectionModel.removeSelection(Arrays.asList(element));
            } else
            {
                _selectionModel.setSelection(Arrays.asList(element), true, false, me.isPopupTrigger());
            }
        }
        // Focus goes to the element's parent so that keyboard commands reach it after the click.
        if (element != null && element.getParent() != null)
        {
            /**
             * Try to grab focus so we can later use keyboard commands (like
             * delete, etc)
             */
            element.getParent().requestFocus();
        }
    }

    /**
     * Resolves the clicked element from the event source: either the element itself or a
     * PlotElementSource that supplies one; any other source gives null.
     */
    private PlotElement getSourceElement(MouseEvent me)
    {
        Object source = me.getSource();
        if (source instanceof PlotElement)
        {
            return (PlotElement) source;
        } else if (source instanceof PlotElementSource)
        {
            return ((PlotElementSource) source).getPlotElement();
        } else
        {
            return null;
        }
    }
}
