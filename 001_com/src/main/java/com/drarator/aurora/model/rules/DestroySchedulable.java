/*
 * Base for rules that destroy schedulables. It supplies backlink cleanup that removes the
 * schedulable from the list held by whichever element a single-valued property points to, with the
 * calendar's activities list as the default.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public abstract class DestroySchedulable extends DestroyModelElement
{
	public DestroySchedulable( String triggerMessageType)
	{
		super( triggerMessageType, "");
	}

	/** Removes the schedulable from the activity list of its calendar. */
	protected void manageBacklinks( SchedulingRuleActionHandler srah, Identifier schedulable)
			throws DomainException
	{
		removeBackLink( srah, schedulable, "calendar", "activities");
	}

	/**
	 * Reads the identifier stored in localProp and removes the schedulable from that element's
	 * targetProp list. For example, with "calendar" and "activities" the schedulable leaves its
	 * calendar's activity list. A null reference is a no-op.
	 */
	protected void removeBackLink( SchedulingRuleActionHandler srah,
			Identifier schedulable, String localProp, String targetProp)
					throws DomainException
	{
		Identifier targetId = (Identifier) srah.getPropertyValueSingle( schedulable, localProp);

		if( targetId != null)
			srah.removeFromList( targetId, targetProp, schedulable);
	}
}
