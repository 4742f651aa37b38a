/*
 * Deprecated action that pins a resource assignment through ChangeResourceAssignmentAction without
 * moving it: it passes the assignment's own resource id twice and its own start and end dates,
 * together with ActionType.PIN.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.rules.CopyResourceCombinationAndUpdateAssignments;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * Sends the message to pin the resource assignment, keeping its resource and dates.
 */
@Deprecated
public class PinResourceAssignmentAction extends ChangeResourceAssignmentAction {
    private static final long serialVersionUID = 1L;

    public PinResourceAssignmentAction(String actionName, GuiModelElementWrapper element,
            ResourceAssignment assignment) {
        // Every value is read from the assignment, so the assignment must be non-null, and the pin
        // is the only change requested.
        super(actionName, element, assignment, assignment.getResourceId(), assignment.getResourceId(),
                assignment.getStartDate(), assignment.getEndDate(), CopyResourceCombinationAndUpdateAssignments.ActionType.PIN);
    }

}
