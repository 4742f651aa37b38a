/*
 * Recomputes the shift start, durations and quantities of capacity routines from each owning
 * resource's calendar. processRoutine builds a proposal only for routines whose computed values
 * differ from the stored ones, and applyProposals writes them through setEverywhere. In
 * interactive mode the already-applied proposals are also sent out as
 * NotifyCapacityRoutinesUpdated. A ReplyCapacityRoutinesUpdated message applies whatever proposal
 * list it carries.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateCapacityRoutineShifts extends SchedulingMessageRule {

    public static final String REQUEST_USER_INPUT_MSG = "NotifyCapacityRoutinesUpdated";
    public static final String REPLY_USER_INPUT_MSG = "ReplyCapacityRoutinesUpdated";

    /**
     * The base trigger is a placeholder name, and the reply message is added as a second trigger;
     * any message other than the reply takes the recompute branch in fire.
     */
    public UpdateCapacityRoutineShifts() {
        super("Not Triggered");
        
        addTriggerMessageType(REPLY_USER_INPUT_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // Recompute messages must carry a "capacity routines" iterable of identifiers;
        // "interactive" counts as set only when it is exactly Boolean.TRUE.
        if (!REPLY_USER_INPUT_MSG.equals(msg.getMsgName())) {
            Iterable<Identifier> capRoutineIds = (Iterable<Identifier>) msg.getField("capacity routines");
            boolean interactive = Boolean.TRUE.equals(msg.getField("interactive"));

            List<Map<String,?>> proposals = Lists.newArrayList();
            for (Identifier capRoutineId : capRoutineIds) {
                processRoutine(srah, capRoutineId, proposals);
            }
            
            // Proposals are written before the user is notified, so the request reports changes
            // already made, and the reply writes back whichever proposals it returns.
            applyProposals(srah, proposals);
            
            if (interactive && !proposals.isEmpty()) {
                AuroraMessage request = new AuroraMessage(REQUEST_USER_INPUT_MSG);
                request.setField("proposals", proposals);
                srah.sendAuroraMessage(request);
            }
        } else {
            // Each reply entry must provide "capacity routine", "new start", "new durations" and
            // "new quantities"; the "old ..." and "resource" entries are not read here.
            List<Map<String,?>> proposals = (List<Map<String, ?>>) msg.getField("proposals");
            applyProposals(srah, proposals);
        }
        
    }

    private void applyProposals(SchedulingRuleActionHandler srah, List<Map<String, ?>> proposals) throws DomainException {
        for (Map<String, ?> proposal : proposals) {
            Identifier capRoutineId = (Identifier) proposal.get("capacity routine");
            
            List<AttributeValue> changedValues = Lists.newArrayList();
            changedValues.add(new AttributeValue("start date", proposal.get("new start")));
            changedValues.add(new AttributeValue("shift durations", proposal.get("new durations")));
            changedValues.add(new AttributeValue("shift quantities", proposal.get("new quantities")));
            
            srah.setEverywhere(capRoutineId, changedValues, false);
        }
    }

    private void processRoutine(SchedulingRuleActionHandler srah, Identifier capRoutineId, List<Map<String, ?>> outProposals) throws DomainException {
        // Old values are read before the resource check; a routine whose client resource is
        // unknown yields no proposal.
        Identifier resourceId = (Identifier) srah.getPropertyValueSingle(capRoutineId, "client");
        
        ShaiCalendar oldStart = (ShaiCalendar) srah.getPropertyValueSingle(capRoutineId, "start date");
        List<Number> oldDurations = srah.getPropertyValueMultiple(capRoutineId, "shift durations", true);
        List<Number> oldQuantities = srah.getPropertyValueMultiple(capRoutineId, "shift quantities", true);
        
        if (!srah.hasElement(resourceId)) {
            System.out.println("Could not update unknown resource " + resourceId);
            return;
        }
        
        // getDefaultStartDate returns the routine's stored start date, so the start never differs
        // and proposals arise only from durations or quantities.
        ShaiCalendar newStart = getDefaultStartDate(srah, capRoutineId, resourceId);
        List<Number> newDurations = getDefaultShiftDurations(srah, resourceId, newStart);
        List<Number> newQuantities = getDefaultShiftQuantities(srah, resourceId, capRoutineId, newDurations);

        // Guava's Objects.equal is null-safe, and list equality compares element by element.
        if (Objects.equal(oldStart, newStart) && Objects.equal(oldQuantities, newQuantities) && Objects.equal(oldDurations, newDurations)) {
            // old and new values match, so no proposal to make.
            return;
        }
        
        Map<String, Object> proposal = Maps.newHashMap();
        proposal.put("resource", resourceId);
        proposal.put("capacity routine", capRoutineId);
        proposal.put("old start", oldStart);
        proposal.put("old durations", oldDurations);
        proposal.put("old quantities", oldQuantities);
        proposal.put("new start", newStart);
        proposal.put("new durations", newDurations);
        proposal.put("new quantities", newQuantities);
        
        outProposals.add(proposal);
    }

    private ShaiCalendar getDefaultStartDate(SchedulingRuleActionHandler srah, Identifier capRoutineID, Identifier resourceID) 
            throws DomainException {
        ShaiCalendar oldStart = (ShaiCalendar) srah.getPropertyValueSingle(capRoutineID, "start date");
        return oldStart;
    }

    
    /**
     * Returns one duration in seconds per shift of the reference daily routine, together covering
     * exactly 24 hours from the baseline. The first shift also absorbs the time before it, each
     * shift absorbs the gap after it, and the last runs to hour 24. Example with baseline 0 and
     * shifts at 6h (8h), 14h (8h) and 22h (2h): 14h, 8h and 2h, giving 50400, 28800 and 7200
     * seconds.
     */
    private List<Number> getDefaultShiftDurations(SchedulingRuleActionHandler srah, Identifier resourceID, ShaiCalendar refDate) throws DomainException {
        Resource resource = (Resource) srah.getElement(resourceID);
        DailyRoutine routine = getRefDailyRoutine(srah, resource, refDate);
        
        int numShifts = routine.getNumberShifts();
        List<Number> shiftDurations = new ArrayList<Number>(numShifts);
        
        Number baselineSecs = (Number) srah.getGlobal("calendarBaseline");
        // The "calendarBaseline" global is in seconds and is converted to hours; 3600 shifts every
        // start back by 1.0 hour, and a missing global means 0.
        double baselineHours = (baselineSecs == null) ? 0 : baselineSecs.doubleValue() / 60.0 / 60.0;
        double finalShiftEnd = 24.0;
        
        for (int ii = 0; ii < numShifts; ii++) {
            double shiftStart = routine.getShiftStart(ii) - baselineHours;
            double shiftHours = routine.getShiftHours(ii);
            double shiftEnd = shiftStart + shiftHours;
            if (ii != numShifts - 1) {
                double nextStart = routine.getShiftStart(ii + 1) - baselineHours;
                
                double gapDuration = nextStart - shiftEnd;
                shiftHours += gapDuration;
            } else {
                shiftHours = finalShiftEnd - shiftStart;
            }
            if (ii == 0){
                shiftHours += shiftStart;
            }
            // Truncated toward zero to whole seconds and stored as a Long.
            long shiftSeconds = (long) (shiftHours * 60 * 60);
            shiftDurations.add(shiftSeconds);
        }
        
        return shiftDurations;
    }
    
    /**
     * Matches the quantity list to the number of shifts by padding with its first entry, or with
     * the resource's "quantity" when it is empty, and trimming from the end. For example, [5.0]
     * with three shifts becomes [5.0, 5.0, 5.0], and [5.0, 3.0, 2.0] with one shift becomes [5.0].
     */
    private List<Number> getDefaultShiftQuantities(SchedulingRuleActionHandler srah, Identifier resourceId, Identifier capRoutineId, 
            List<Number> defaultShiftDurations)
            throws DomainException {
        Double quantity = (Double) srah.getPropertyValueSingle(resourceId, "quantity");
        double defaultQuantity = quantity;
        
        List<Number> quantities = srah.getPropertyValueMultiple(capRoutineId, "shift quantities", true);
        if (quantities == null)
            quantities = Lists.newArrayList();
        
        if (quantities.size() > 0) {
            defaultQuantity = (Double) quantities.get(0);
        }
        
        while (quantities.size() < defaultShiftDurations.size()) {
            quantities.add(defaultQuantity);
        }
        while (quantities.size() > defaultShiftDurations.size()) {
            quantities.remove(quantities.size()-1);
        }
        
        return quantities;
    }


    /**
     * Uses the resource's own calendar, or the "rootCalendarId" global when it has none, and picks
     * the longest daily routine of the routine in effect at refDate.
     */
    private DailyRoutine getRefDailyRoutine(SchedulingRuleActionHandler srah,
            Resource resource, ShaiCalendar refDate) throws DomainException {
        Identifier calId = resource.getCalendar();
        if (calId == null)
            calId = (Identifier) srah.getGlobal("rootCalendarId");
        SchedulingCalendar calendar = (SchedulingCalendar) srah.getElement(calId);
        
        // todo : consider whether other information should be factored in to which routine to use
        Routine routine = calendar.getRoutine(refDate);
        
        return routine.getLongestDailyRoutine();
    }
}
