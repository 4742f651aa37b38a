/*
 * Adds resource editing entries to the spatial plot's background context menu. After the inherited
 * plot background items are added, it maps the clicked y position onto the vertical axis and takes
 * the resource group at that position. It then adds one "Edit Resource" properties action for each
 * resource in that group. A click where the axis reports no location or no group adds nothing
 * extra.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.action.PlotBackgroundContextMenuBuilder;
import com.drarator.aurora.ui.plugins.plot.control.PlotBackgroundPopupMenuContext;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adds the context menu actions which are specific to the spatial plot type and apply to the background element
 * of the plot (as opposed to any of the specific task elements displayed).
 */
public class SpatialBackgroundContextMenuBuilder extends PlotBackgroundContextMenuBuilder {

    private final SpatialPlotDisplay _plotDisplay;

    public SpatialBackgroundContextMenuBuilder(SpatialPlotDisplay plotDisplay) {
        super(plotDisplay);
        this._plotDisplay = plotDisplay;
    }

    @Override
    public void buildContextMenu(String elementType, Collection<GuiModelElementWrapper> selectedElements,
            ContextMenuBuilder.ActionMap actionMap, PopupMenuContext context) {

        // The inherited entries come first, and the resource entries are added to the EDIT
        // category after them.
        super.buildContextMenu(elementType, selectedElements, actionMap, context);

        for (ResourceWrapper resource : getClickedResources(context)) {
            // Each label uses the terminology manager's display name for the resource.
            String resourceName = GuiFacade.getTerminologyManager().getDisplayName(resource);
            actionMap.add(ContextMenuBuilder.Category.EDIT, new EditPropertiesAction("Edit Resource: "
                    + resourceName, resource));
        }

    }

    protected List<ResourceWrapper> getClickedResources(PopupMenuContext popupContext) {
        // The context must be a PlotBackgroundPopupMenuContext, and only the y coordinate of its
        // click point is used to find the axis location.
        PlotBackgroundPopupMenuContext context = (PlotBackgroundPopupMenuContext) popupContext;

        SpatialPlotLogic plotLogic = _plotDisplay.getPlotPanel().getLogic();
        SpatialAxisLogic.SpatialAxisLocation axisLocation = plotLogic.getYAxisLogic().getAxisLocation(context._point.y);
        List<ResourceWrapper> results = new ArrayList<ResourceWrapper>();

        // An empty list, never null, is returned when no group lies under the click.
        if (axisLocation == null || axisLocation._group == null)
            return results;
        // Each element of the group is cast to ResourceWrapper, so groups on this axis must hold
        // only resources or the cast fails.
        for (GuiModelElementWrapper resource  : axisLocation._group.getElements())
            results.add((ResourceWrapper) resource);
        
        return results;

    }

}
