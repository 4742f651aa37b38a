/*
 * Adds a caching step to constraint destruction. For direct deletions, the helper records the
 * constraint and its endpoints before the base rule destroys it.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class DestroyConstraint extends
		com.drarator.aurora.model.rules.DestroyConstraint
{
	protected CmadConstraintDeletionManager _cmadHelper;


	public DestroyConstraint()
	{
		super();
		_cmadHelper = new CmadConstraintDeletionManager();
	}

	@Override
	protected void destroyConstraint(SchedulingRuleActionHandler srah,
			Identifier name, Identifier first,
			Identifier second, String type, boolean killChildren,
			boolean directDeletion) throws DomainException
	{
		// Only direct deletions are cached. The call comes before super.destroyConstraint, while
		// the constraint still exists.
		if (directDeletion) {
			_cmadHelper.cacheCmadDeletionInfoIfApplicable(srah, name,
					first, second);
		}
		super.destroyConstraint(srah, name, first, second, type,
				killChildren, directDeletion);
	}
}
