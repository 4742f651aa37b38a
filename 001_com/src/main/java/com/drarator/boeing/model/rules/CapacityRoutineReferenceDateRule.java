package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;

/**
 * Base rule for setting a capacity routine's reference date.
 * Subclasses are responsible for getting the date.
 */
public abstract class CapacityRoutineReferenceDateRule extends SchedulingMessageRule
		implements BoeingCapacityRoutineProperties
{
	/**
	 * The trigger message type comes from each subclass.
	 */
	public CapacityRoutineReferenceDateRule(String triggerMessageType)
	{
		super(triggerMessageType);
	}

	/**
	 * Sets the given capacity routine's reference date. Does nothing by default.
	 * @param srah
	 * @param capacityRoutineID
	 * @param date
	 * @param respectUserEdited
	 * @throws DomainException
	 */
	protected void setReferenceDate(SchedulingRuleActionHandler srah, Identifier capacityRoutineID,
            ShaiCalendar date, boolean respectUserEdited) throws DomainException
	{
		// No-op by design; a subclass that needs the date written must override this.
		return;
	}
}
