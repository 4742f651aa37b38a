/*
 * Turns raw attribute maps describing resource requirement conflicts into
 * ResourceRequirementConflict objects. createConflicts reads the resource identifier and display
 * name into fields, then hands each map in the conflicts array to createConflict. The overridden
 * builder reads those fields to look up the resource's quantity and any overlapping capacity
 * routine, and each participant's quantity assigned to that resource. Because the fields carry
 * state between calls, one converter handles one batch at a time.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class RsrcReqConflictConverter extends OverlapConflictConverter
{
    private final RuleActionHandler _actionHandler;
    /**
     * Set anew by each createConflicts call and shared by every conflict built during it.
     */
    private Identifier _resourceId;
    private String _resourceName;

    RsrcReqConflictConverter(RuleActionHandler actionHandler)
    {
        _actionHandler = actionHandler;
    }

    @Override
    public List<Conflict> createConflicts(Map<String, Object> attribMap)
    {
        List<Conflict> convertedConflicts = new LinkedList<>();
        Integer idInt = (Integer)attribMap.get("resource");
        // A missing resource key gives UNKNOWN_ID rather than null.
        _resourceId = idInt == null ? Identifier.UNKNOWN_ID : new Identifier(idInt);
        // A resource ID of -1 denotes the internal resource, which has no model element.
        if (_resourceId.getValue() == -1)
            _resourceName = "Internal Resource";
        else
            _resourceName = _actionHandler.getObjectModel().getCoreElement(_resourceId).getName();

        // The array holds raw maps, so each entry is used through an unchecked conversion.
        Map[] conflicts = (Map[])attribMap.get("conflicts");
        if (conflicts != null)
        {
            for (Map<String, Object> conflictHash : conflicts)
            {
                convertedConflicts.add(createConflict(conflictHash));
            }
            return convertedConflicts;
        }
        return convertedConflicts;
    }

    /**
     * Resource quantity and shift quantities stay null when the resource does not resolve or no
     * capacity routine overlaps. The required quantities form a list parallel to the participants,
     * with null where a participant does not resolve or has no assignment to this resource.
     */
    @Override
    protected Conflict createConflict(Integer ordinal, ShaiCalendar startDate, ShaiCalendar endDate,
            List<Identifier> participants)
    {
        // Retrieve the resource and its capacity.
        Double resourceQuant = null;
        List<Double> shiftQuants = null;
        final Resource resource = (Resource)_actionHandler.getObjectModel().getCoreElement(_resourceId);
        if (resource != null)
        {
            resourceQuant = resource.getQuantity();

            // Check if one of the capacity routines contains this conflict, and extract
            // the shift quantities.
            CapacityRoutine routine = findRoutine(startDate, endDate, resource.getCapacityPlan());
            // The shift quantities are placed in a new list.
            if (routine != null && routine.getShiftQuantities() != null)
                shiftQuants = Lists.newArrayList(routine.getShiftQuantities());
        }

        // Retrieve the quantity required by each participant.
        List<Double> requiredQuants = Lists.newArrayList();
        for (Identifier participant : participants)
        {
            Schedulable part = (Schedulable)_actionHandler.getObjectModel().getCoreElement(participant);
            ResourceAssignment assn = null;
            if (part != null)
                assn = findAssignment(part.getResourceAssignments());

            if (assn != null)
            {
                requiredQuants.add(assn.getQuantity());
            }
            else
            {
                requiredQuants.add(null);
            }
        }

        // Create the conflict.
        return new ResourceRequirementConflict(ordinal, participants, requiredQuants, startDate,
                endDate, _resourceName, _resourceId, resourceQuant, shiftQuants);
    }

    /**
     * Returns the first routine, in plan order, that overlaps the conflict: the conflict must
     * start strictly before the routine ends and end strictly after it starts. A conflict from day
     * 5 to 7 matches a routine from day 6 to 10, but not one ending exactly on day 5.
     */
    protected CapacityRoutine findRoutine(ShaiCalendar startDate, ShaiCalendar endDate,
            List<Identifier> capacityPlan)
    {
        if (capacityPlan != null)
        {
            for (Identifier capRoutineId : capacityPlan)
            {
                CapacityRoutine capRoutine = (CapacityRoutine)_actionHandler.getObjectModel().
                        getCoreElement(capRoutineId);
                if (before(startDate, capRoutine.getEndDate()) &&
                        after(endDate, capRoutine.getStartDate()))
                    return capRoutine;
            }
        }
        return null;
    }

    /**
     * Null-tolerant: false when either date is null, so a routine with an open end never matches.
     */
    private boolean before(ShaiCalendar date1, ShaiCalendar date2)
    {
        if (date1 != null && date2 != null)
            if (date1.before(date2))
                return true;
        return false;
    }

    private boolean after(ShaiCalendar date1, ShaiCalendar date2)
    {
        if (date1 != null && date2 != null)
            if (date1.after(date2))
                return true;
        return false;
    }

    /**
     * Returns the first assignment whose resource equals the current one, comparing with
     * null-tolerant equality, or null when none does.
     */
    private ResourceAssignment findAssignment(List<ResourceAssignment> assns)
    {
        for (ResourceAssignment assn : assns)
        {
            if (Objects.equal(assn.getResourceId(), _resourceId))
                return assn;
        }
        return null;
    }
}
