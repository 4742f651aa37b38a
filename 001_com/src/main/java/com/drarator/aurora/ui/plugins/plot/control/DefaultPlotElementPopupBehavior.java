/*
 * Shows a context menu for a right-clicked plot element. If the element is not yet selected it
 * becomes the selection, or joins it when control is held. A menu built by the display's
 * ContextMenuFactory is then shown on the element. When no menu is shown, the event is passed on
 * through PlotElementControlUtil.fallThrough. The menu acts either on the whole selection or on
 * the clicked element alone, as the selection model decides.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPopupMenu;

public class DefaultPlotElementPopupBehavior implements PlotElementPopupBehavior
{
    private PlotSelectionModel _selectionModel;
    private PlotDisplay _display;

    public DefaultPlotElementPopupBehavior(PlotSelectionModel selectionModel, PlotDisplay display)
    {
        _selectionModel = selectionModel;
        _display= display;
    }

    protected PlotSelectionModel getSelectionModel()
    {
        return _selectionModel;
    }

    @Override
    public void closing()
    {   
    }

    @Override
    public void handlePopup(MouseEvent e)
    {
        // A shown menu consumes the event; otherwise other handlers get it.
        if(showPopup(e))
        {
            return;
        }
        PlotElementControlUtil.fallThrough(e);
    }
    
    protected boolean showPopup(MouseEvent e)
    {
        // Events that are not popup triggers, or that do not come from a plot element, return
        // false and so fall through.
        if(e.isPopupTrigger())
        {
            PlotElement element= PlotElementControlUtil.getSourceElement(e);
            if (element == null) 
            {
                return false;
            }
            // Selecting before the menu is built means a menu based on the selection includes the
            // clicked element; right-clicking an already selected element keeps the existing
            // selection.
            if (!_selectionModel.getSelectedElements().contains(element))
            {//if clicked on an unselected elem.
                if (e.isControlDown())
                {
                    _selectionModel.appendSelection(Arrays.asList(element), true, false, true);
                }
                else 
                {
                    _selectionModel.setSelection(Arrays.asList(element), true, false, true);
                }
            } 
            // The menu context gets the raw event point, while the show position below comes from
            // PlotPanelZoomUtil.getRealPoint.
            JPopupMenu menu = getPopupMenu(element.getEntity(), element, e.getPoint());
            if (menu != null)
            {
                // The show position is taken relative to the element, which is the invoker passed
                // to show.
                Point pt = PlotPanelZoomUtil.getRealPoint(e);
                menu.show(element,pt.x,pt.y);
                return true;
            }
        }
        return false;
    }

    /**
     * As a rule, we now have <code>targetEntity</code> tied to <code>targetElement</code>, and never will be handled in a 'multiple' scenario.
     * @param targetEntity - the entity that we will handle the 'popup'
     * @param targetElement - the element that we will handle the 'popup'
     * @param pt - the relevant position to locate the 'popup'
     * @return the popup menu to show based on the currently selected entity/element.
     */
    protected JPopupMenu getPopupMenu(PlotEntity targetEntity, PlotElement targetElement, Point pt)
    {
        // Returns null when there is no entity or the entity has no GUI model element, and
        // showPopup then reports that nothing was shown.
        if(targetEntity != null && targetEntity.getGuiModelElement() != null)
        {
            ContextMenuFactory factory= _display.getElementContextMenuFactory();
            Set<GuiModelElementWrapper> selectedElements= new HashSet<>();
            // When the selection model selects on popup trigger, the menu acts on every selected
            // element; otherwise it acts only on the clicked entity's GUI model element.
            if(_selectionModel.selectElementOnPopupTrigger())
            {
                selectedElements= PlotElementControlUtil.getSelectedElements(_selectionModel);
            }
            else
            {
                if(targetEntity != null)
                {
                    GuiModelElementWrapper directSelection= targetEntity.getGuiModelElement();
                    if(directSelection != null)
                    {
                        selectedElements.add(directSelection);
                    }
                }
            }
            // The context carries the display, entity, element and point, so menu actions know
            // where the menu was opened.
            return factory.createPopupMenu(selectedElements, new PlotElementPopupMenuContext(_display, targetEntity, targetElement, pt));
        }
        return null;
    }
}
