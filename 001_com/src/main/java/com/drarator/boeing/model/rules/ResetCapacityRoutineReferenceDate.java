package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Class for initializing the reference date of a newly created capacity routine to the
 * early start date of any one of the flows.
 * 
 * 
 */
public class ResetCapacityRoutineReferenceDate extends CapacityRoutineReferenceDateRule {

	/**
	 * Constructor
	 */
	public ResetCapacityRoutineReferenceDate() {
		super("ResetCapacityRoutineReferenceDate");
	}

	/**
	 * Tries to initialize the reference date of a newly created capacity routine to the
	 * early start date of any one of the flows. If none of the flows have an early start
	 * date or there aren't any flows, the reference date is not set.
	 * 
	 * @see
	 * com.drarator.aurora.model.ModelEditRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler
	 * , com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		// Get the name from the message
		Identifier capacityRoutineID = (Identifier) msg.getField("name");

		// Try to init reference date
		ShaiCalendar date = getDefaultReferenceDate(srah);
		// With no usable flow date the reference date is left as it was.
		if (date != null) {
			setReferenceDate(srah, capacityRoutineID, date, false);
		}
	}

	/**
	 * Get the default reference date for the capacity routine. It's the early start date
	 * of any flow. If none of the flows have an early start date or there aren't any
	 * flows, it returns <code>null</code>.
	 * 
	 * @param srah the interface this rule should use for carrying out the execution
	 * @return the early start date of any flow
	 */
	protected ShaiCalendar getDefaultReferenceDate(SchedulingRuleActionHandler srah) throws DomainException {
		// Get the flows
		List<ModelElement> flowElementList = srah.getObjectModel().getElementsOfType("flow");

		// Iterate over flows and find one with an early start date
		for (ModelElement flowElement : flowElementList) {
			// Real flow?
			if (srah.hasPropertyValue(flowElement.getId(), "isInstance", Boolean.TRUE)) {
				// Get and check start date
				ShaiCalendar date = (ShaiCalendar) srah.getPropertyValueSingle(flowElement.getId(),
																			   "early start date");
				// The first instance flow in list order with a date wins, so the result depends on
				// element order, not on the earliest date.
				if (date != null) {
					return date;
				}
			}
		}

		// No date
		return null;
	}
}
