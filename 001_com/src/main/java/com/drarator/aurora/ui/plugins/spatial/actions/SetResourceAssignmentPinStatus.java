/*
 * Manual schedule edit action that pins or unpins a single resource assignment by adding or
 * removing an assignment edit keyed on the assignment's resource option element id and resource
 * id.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.List;

public class SetResourceAssignmentPinStatus extends ManualSchedEditAction {
    private final ResourceAssignment _assignment;

    public SetResourceAssignmentPinStatus(GuiModelElementWrapper element,
            ResourceAssignment assignment, boolean pin,
            ManualSchedEdits schedEditSource) {
        super(
                element,
                pin,
                pin ? "Pin Assignment" : "Unpin Assignment",
                schedEditSource);
        _assignment = assignment;
    }

    @Override
    protected void makePinEdits(ManualSchedEdits edit) {
        // The assignment's resource id fills both resource arguments, and its current quantity is
        // carried over into the edit.
        ResourceAssignmentEdit pinAssignment = new ResourceAssignmentEdit(
                _assignment.getResourceOptionElementId(),
                _assignment.getResourceId(),
                _assignment.getResourceId(),
                _assignment.getQuantity());
        edit.addAssignmentEdit(pinAssignment);
    }

    @Override
    protected void makeUnpinEdits(ManualSchedEdits edit) {
        // With no edit list there is nothing to unpin, so the edits pass through unchanged.
        List<ResourceAssignmentEdit> assignmentEdits = edit.getAssignmentEdits();
        if (assignmentEdits == null)
            return;
        ResourceAssignmentEdit target = null;
        // The scan covers the whole list and keeps the last entry whose getRoeId and target
        // assignment both match; only that one entry is removed, so any earlier duplicates stay.
        for (ResourceAssignmentEdit assignmentEdit : assignmentEdits) {
            if (assignmentEdit.getRoeId().equals(_assignment.getResourceOptionElementId())
                    && assignmentEdit.getTargetAssignment().equals(_assignment.getResourceId()))
                target = assignmentEdit;
        }
        
        if (target != null)
            assignmentEdits.remove(target);
    }

}
