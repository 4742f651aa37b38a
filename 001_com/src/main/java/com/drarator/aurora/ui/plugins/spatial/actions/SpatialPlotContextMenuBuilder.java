/*
 * Adds entries specific to the spatial plot to the context menu of a single selected plot element.
 * After the inherited entries, a click on a SpatialPlotElement gets three EDIT actions: toggle the
 * date pin, edit the pinned date, and toggle the pin of the element's first resource assignment.
 * Each toggle's direction comes from the current state, read from the element's manual edits or
 * from the resource option element's "is pinned" property. The older resource assignment editor is
 * added only when the static ALLOW_OLD_RSRC_ASSN_EDITS flag is set.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.plugins.plot.action.PlotContextMenuBuilder;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementPopupMenuContext;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Adds the context menu actions which are specific to the spatial plot type and apply to a particular element
 * displayed on the plot.
 */
public class SpatialPlotContextMenuBuilder extends PlotContextMenuBuilder {

    /**
     * Static and non-final, so setting it affects the menus that every instance builds from then
     * on.
     */
    public static boolean ALLOW_OLD_RSRC_ASSN_EDITS = false;
    
    public SpatialPlotContextMenuBuilder(SpatialPlotDisplay plotDisplay) {
        super(plotDisplay);
    }

    @Override
    protected SpatialPlotDisplay getPlotDisplay() {
        // Narrows the inherited display to the spatial display so its plot panel logic can be
        // reached.
        return (SpatialPlotDisplay) super.getPlotDisplay();
    }   

    @Override
    public void buildContextMenu(String elementType, Collection<GuiModelElementWrapper> selectedElements,
            ContextMenuBuilder.ActionMap actionMap, PopupMenuContext context) {

        super.buildContextMenu(elementType, selectedElements, actionMap, context);

        // these items are only added for a single selected element
        if (selectedElements.size() == 1) {
            // The context is cast to the element popup context, so single-element menus built here
            // require one.
            PlotElementPopupMenuContext pcontext = (PlotElementPopupMenuContext) context;

            GuiModelElementWrapper element = selectedElements.iterator().next();
            
            // Only clicks on SpatialPlotElement targets get the pin and date items; other targets
            // in a single selection still reach the flag check below.
            if (pcontext._targetElement instanceof SpatialPlotElement) {
                SpatialPlotElement plotElement = (SpatialPlotElement) pcontext._targetElement;
                addManualEditItems(actionMap, element, plotElement);
            }
            
            if (ALLOW_OLD_RSRC_ASSN_EDITS) {
            // Added under EDIT through setPermissionsAndAddAction with the role manager, in the
            // same way as the manual edit items.
            AbstractAction editRaAction = new EditResourceAssignmentsAction("Edit Resource Assignments", element);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(RoleManager.getInstance(), actionMap,
                    ContextMenuBuilder.Category.EDIT, editRaAction, true);
            }
        }

    }

    protected void addManualEditItems(ContextMenuBuilder.ActionMap actionMap,
            GuiModelElementWrapper element, SpatialPlotElement plotElement) {
        RoleManager roleManager = RoleManager.getInstance();
        // Only the first resource assignment is used, so the plot element must have at least one;
        // when it has several, the others get no pin item here.
        ResourceAssignment assignment = plotElement.getResourceAssignments().get(0);

        // Any schedule method other than "backward schedule", including a missing one, counts as
        // start based.
        boolean isStartBased = !"backward schedule".equals(element.getPropertyValue("schedule method"));

        // The date toggle inverts the current state: with either date pinned it unpins, otherwise
        // it pins the start or end date according to isStartBased.
        boolean isDatePinned = isDatePinned(element);

        // Pin/unpin start date if start based, or end date if end based
        Action pinDateChangeAction = new SetDatePinStatus(element, !isDatePinned, isStartBased,
                GuiFacade.getGuiDataModel().createManualSchedEdits());
        // Each toggle gets its own template from createManualSchedEdits, which is used only when
        // the element has no manual edits yet.
        DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, ContextMenuBuilder.Category.EDIT,
                pinDateChangeAction, true);

        // Edit the pinned date
        Action editPinnedDateAction = new EditPinnedDateAction(
                getPlotDisplay(), 
                getPlotDisplay().getPlotPanel().getLogic(),
                plotElement,
                element,
                isStartBased);
        DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, ContextMenuBuilder.Category.EDIT,
                editPinnedDateAction, true);

        // The pin state of the assignment is read from its resource option element, not from the
        // activity's manual edits.
        boolean isResourcePinned = isResourceAssignmentPinned(assignment.getResourceOptionElementId());

        // Pin/unpin resource assignment
        Action assignmentPinChangeAction = new SetResourceAssignmentPinStatus(element, assignment, !isResourcePinned,
                GuiFacade.getGuiDataModel().createManualSchedEdits());
        DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, ContextMenuBuilder.Category.EDIT,
                assignmentPinChangeAction, true);
    }

    /**
     * A date counts as pinned when the element's manual edits exist and hold either a manual start
     * date or a manual end date; an element with no manual edits counts as not pinned.
     */
    private boolean isDatePinned(GuiModelElementWrapper element) {
        boolean isDatePinned = false;
        ManualSchedEdits manualEdits = EditUtilities.getManualEdits(element.getModelElement());

        if (manualEdits != null) {
            if (manualEdits.getManualStartDate() != null
                    || manualEdits.getManualEndDate() != null)
                isDatePinned = true;
        }
        return isDatePinned;
    }

    private boolean isResourceAssignmentPinned(Identifier roeId) {

        SchedulingGuiDataModel dataModel = getPlotDisplay().getPlotPanel()
                .getLogic().getGuiDataModel();
        // An id missing from the GUI data model, and any "is pinned" value other than
        // Boolean.TRUE, both count as not pinned.
        if (dataModel.hasElement(roeId)) {
            ResourceOptionElementWrapper roe = dataModel
                    .getResourceOptionElement(roeId);
            return Boolean.TRUE.equals(roe.getPropertyValue("is pinned"));
        }

        return false;
    }
}
