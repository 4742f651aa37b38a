/*
 * Extends the inherited constraint copy by linking the new constraint to its first and second
 * elements with a LinkResourceConstraint rule message, then returns the superclass's identifier.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyResourceConstraint extends CopyConstraint
{
	/**
	 * The link message must follow the superclass call because it needs the new constraint's
	 * identifier.
	 */
	@Override
	protected Identifier createCopy(SchedulingRuleActionHandler srah, Identifier constraint, Identifier first, Identifier second, boolean autoLink) throws DomainException
	{
		// Get the new constraint
		Identifier newConstraint = super.createCopy(srah, constraint, first, second, autoLink);

		
		// Attach the constraint to the right elements
		srah.sendRuleMessage("LinkResourceConstraint",
			new AttributeValue("constraint", newConstraint),
			new AttributeValue("first", first),
			new AttributeValue("second", second));
		
		// Return the new constraint
		return newConstraint;
	}
}
