/*
 * Adds PERT-specific entries to the plot's background context menu. After the base builder fills
 * the menu, it appends one Edit-category item that runs DeleteAllControlPointsAction on the
 * display's constraint layer.
 */
package com.drarator.aurora.ui.plugins.pert.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.plugins.pert.constraints.DeleteAllControlPointsAction;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.action.PlotBackgroundContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.util.Collection;

import javax.swing.JMenuItem;

public class PertBackgroundContextMenuBuilder extends PlotBackgroundContextMenuBuilder {
    private final PertPlotDisplay _plotDisplay;

    public PertBackgroundContextMenuBuilder(PertPlotDisplay plotDisplay) {
        super(plotDisplay);
        _plotDisplay = plotDisplay;
    }


    @Override
    public void buildContextMenu(String elementType,
                                 Collection<GuiModelElementWrapper> selectedElements,
                                 ContextMenuBuilder.ActionMap actionMap,
                                 PopupMenuContext context) {
        // The base entries are added first, so the control-point item is appended after them.
        super.buildContextMenu(elementType, selectedElements, actionMap, context);
        
        // The constraint layer is fetched each time the menu is built, so the action acts on the
        // panel's layer at that moment.
        PertConstraintLayer constraintLayer = _plotDisplay.getPlotPanel().getConstraintLayer();
        actionMap.add(ContextMenuBuilder.Category.EDIT, new JMenuItem(new DeleteAllControlPointsAction(constraintLayer)));
    }
}
