/*
 * Builds a resource-assignment change with the UNPIN action type, passing the parent change action
 * the assignment's own resource id, start date and end date.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.rules.CopyResourceCombinationAndUpdateAssignments;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

@Deprecated
public class UnpinResourceAssignmentAction extends ChangeResourceAssignmentAction {
    private static final long serialVersionUID = 1L;

    public UnpinResourceAssignmentAction(String actionName, GuiModelElementWrapper element, ResourceAssignment assignment,
    		Identifier targetResourceOrSet) {
        // The resource id and both dates come from the assignment itself, so only
        // targetResourceOrSet and the UNPIN type are chosen by the caller.
        super(actionName, element, assignment, targetResourceOrSet, assignment.getResourceId(), assignment
                .getStartDate(), assignment.getEndDate(), CopyResourceCombinationAndUpdateAssignments.ActionType.UNPIN);
    }
}
