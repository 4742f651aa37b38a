/*
 * Extends the base resource-edit rule so some property edits spread to related data. Turning
 * "plane specific" on asks for a multiship status check, and turning it off removes the resource's
 * sub-instances. Changing "capacity plan is flow-based" converts every capacity routine of the
 * resource between calendar times and flow times. The conversion is anchored on a reference date:
 * the resource's own override date if it has one, otherwise the global flow date basis. It needs
 * the capacity routine rule looked up in initialize.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.util.List;

public class EditResource extends com.drarator.aurora.model.rules.EditResource {

    /**
     * Null when the handler has no such rule; then capacity routine conversion only logs a
     * warning.
     */
    EditCapacityRoutine _capRoutineHelper; 
	
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
	    super.initialize(srah, config);
        _capRoutineHelper = (EditCapacityRoutine) srah.getRule("EditCapacityRoutine");
    }

    @Override
    protected void propagateEditRamifications(SchedulingRuleActionHandler
            srah, Identifier name, AttributeValue prop) throws DomainException {
        boolean resetCapacityRoutines = false;
        if ("capacity plan is flow-based".equals(prop.getAttribute())) {
            resetCapacityRoutines = true;
        }
        // Superclass ramifications run first for every property, then the local ones below.
        super.propagateEditRamifications(srah, name, prop);
        if ("plane specific".equals(prop.getAttribute())) {
            // Expects a non-null Boolean value for this property.
            boolean planeSpecific = (Boolean) prop.getValue();
            if (planeSpecific) {
                srah.sendRuleMessage("CheckMultishipStatus");
            } else {
                SwitchFromMultishipMode.getInstance().removeSubInstances(srah, name);
            }
        } else if (resetCapacityRoutines) {
            // The new flag value chooses the direction: true converts calendar times to flow
            // times, false converts them back.
            propagateCapacityRoutineChange(srah, name, (Boolean) prop.getValue());
        }
    }
    
    /**
     * Rewrites the capacity routines of the resource to be flow-based
     * or not, based on the boolean param.
     */
    @SuppressWarnings("unchecked")
    protected void propagateCapacityRoutineChange(SchedulingRuleActionHandler srah, 
            Identifier name, boolean changeToFlowTimeBased) throws DomainException {
        if (_capRoutineHelper == null) {
            System.out.println("WARNING: could not propagate cap routine changes; no helper available");
            return;
        }
        // Without a helper or a reference date, nothing is converted and only a warning is
        // printed. Every routine in the list is converted with the same reference date.
        ShaiCalendar referenceDate = getFlowTimeReferenceDate(srah, name);
        if (referenceDate == null) {
            System.out.println("WARNING: could not compute flow times without a reference date");
            return;
        }
        List<Identifier> capRoutines = (List<Identifier>) srah.getPropertyValueMultiple(name, "capacity plan", false);
        if (capRoutines == null) return;
        for (Identifier capRoutineId : capRoutines) {
           if (changeToFlowTimeBased) {
               _capRoutineHelper.translateCalendricTimesToFlowTimes(srah, capRoutineId, referenceDate);
           } else {
               _capRoutineHelper.translateFlowTimesToCalendricTimes(srah, capRoutineId, referenceDate);
           }
        }
    }
    
    /**
     * Returns the grounding date to be used for flow time computations for the given
     * resource.
     */
    protected ShaiCalendar getFlowTimeReferenceDate(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
        // The resource's override date wins. Otherwise the global "flow date basis" supplies the
        // date from the domain model, and when that global is unset the result is null, which
        // stops the conversion.
        ShaiCalendar refDate = (ShaiCalendar) srah.getPropertyValueSingle(name, "capacity plan flow-based start override date");
        if (refDate != null) {
            return refDate;
        }
        FlowDateBasis globalFlowBasis = (FlowDateBasis) srah.getGlobal("flow date basis");
        ShaiCalendar date = globalFlowBasis == null ? null : globalFlowBasis.getGlobalBasis(CoreFacade.getDomainModel());
        return date;
    }

}
