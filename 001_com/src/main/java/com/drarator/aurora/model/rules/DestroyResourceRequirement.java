/*
 * Removes every resource option element an element requires by sending one
 * DestroyResourceOptionElement message per live ROE across all of the element's resource
 * combinations. The killChildren field is passed through from the triggering message unchanged.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class DestroyResourceRequirement extends SchedulingMessageRule
{
	public DestroyResourceRequirement()
	{
		super( "Not Triggered");
	}

	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier element    = (Identifier) msg.getField( "element");
		// Forwarded as-is to each ROE message; DestroyResourceOptionElement only spares children
		// when this is exactly FALSE.
		Boolean killChildren = (Boolean) msg.getField( "killChildren");
		
		List<ResourceCombination> combinations =
			srah.getPropertyValueMultiple( element, "resource requirement", false);

		for( ResourceCombination orig : combinations)
		{
			// Combinations without requirements contribute nothing and are skipped.
			if( ! orig.hasRequirements())
				continue;
			
			// Iterate over a copy in case ROEs are removed from the list meanwhile.
			final List<Identifier> copy = new ArrayList<Identifier>( orig.getRequirements());

			for( Identifier roe : copy)
			{
				// ROEs deleted earlier, for instance as children of one destroyed before, are
				// skipped so no message targets a missing element.
				if( ! srah.hasElement( roe))
					continue;

				AttributeValue[] fields =
				{
					new AttributeValue( DestroyResourceOptionElement.ID_PROP,
							                                element),
					new AttributeValue( "whichOption", srah.getPropertyValueSingle( roe, "whichOption")),
					new AttributeValue( DestroyResourceOptionElement.ROE_PARAM,
							                                roe),
					new AttributeValue( "killChildren",   killChildren)
				};
				srah.sendRuleMessage( DestroyResourceOptionElement.class.getSimpleName(), fields);
			}
		}
	}
}
