/*
 * Removes a whole resource option list, given by its index, from an element's resource requirement
 * and cascades the removal to child elements. fire skips inherited requests when flag 4 is set on
 * the element's resource requirement. Otherwise destroyResourceOptionList sends a
 * DestroyResourceOptionElement message for each ROE in the list, removes the list entry, notifies
 * the domain, flags direct removals and sends the same rule, marked as inherited, to the element's
 * children.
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

public class DestroyResourceOptionList extends SchedulingMessageRule
{
	public DestroyResourceOptionList()
	{
		super( "GuiDestroyResourceOptionList");
	}

	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		// Read all the information necessary to find the list to be removed.
		Identifier element = (Identifier) msg.getField( "element");
		Integer whichOption = (Integer) msg.getField( "whichOption");
		boolean isInherited = isFieldValue( msg, "inherit", Boolean.TRUE);
		
		// Flag 4 is set below when a list is removed directly, so later inherited cascades
		// reaching this element stop here.
		if( isInherited && srah.hasPropertyFlags( element, "resource requirement", 4))
			return;

		destroyResourceOptionList( srah, element, whichOption, isInherited);
	}
	
	protected void destroyResourceOptionList( SchedulingRuleActionHandler srah,
			Identifier element, Integer whichOption, boolean isInherited)
					throws DomainException
	{
		// Do a sanity check.
		List<ResourceCombination> basisListNested = srah.getPropertyValueMultiple( element, "resource requirement", false);
		
		// The index must fall within the current lists; for example, with two lists whichOption 2
		// only logs a warning and nothing changes.
		if( basisListNested == null || basisListNested.size() <= whichOption)
		{
			System.out.println( "WARNING: trying to remove list " + whichOption + " from element; current reqs are " + basisListNested);
			return;
		}
		
		List<Identifier> basisList = basisListNested.get( whichOption).getRequirements();
		// Terminate all ROEs of this option list.
		List<Identifier> list = new ArrayList<Identifier>( basisList);
		
		for( Identifier roe : list)
		{
			AttributeValue[] fields =
			{
					new AttributeValue( DestroyResourceOptionElement.ID_PROP,                element),
					new AttributeValue( "whichOption",  whichOption),
					new AttributeValue( "killChildren", Boolean.FALSE),
					new AttributeValue( "inherit",      isInherited),
					new AttributeValue( DestroyResourceOptionElement.ROE_PARAM, roe)
			};
			srah.sendRuleMessage( DestroyResourceOptionElement.class.getSimpleName(), fields);
		}

		// intValue selects List.remove(int), so the entry at that index is removed rather than a
		// search for an Integer object.
		srah.getPropertyValueMultiple( element, "resource requirement", false).remove( whichOption.intValue());

		AttributeValue[] fields =
		{
				new AttributeValue( "element", element),
				new AttributeValue( "whichOption", whichOption)
		};
		srah.sendAuroraMessage( "DomainRemoveResourceOptionList", fields);
		if( ! isInherited)
			srah.setFlag( element, "resource requirement", 4);

		final List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
		msgFields.add( new AttributeValue( "inherit", true));
		msgFields.add( new AttributeValue( "whichOption", whichOption));
		
		// Children receive the same option index with inherit true, so each one removes its
		// matching list unless it carries flag 4 itself.
		srah.sendRuleMessageToChildren( element, "element", msgFields, DestroyResourceOptionList.class.getSimpleName());
	}
}
