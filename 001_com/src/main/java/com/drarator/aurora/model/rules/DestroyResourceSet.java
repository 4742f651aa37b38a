/*
 * Deletes a resource set. It removes the set from each member resource's member_of list and asks
 * DestroyResourceOptionElement to destroy every ROE still requiring the set. It then deletes the
 * set itself and notifies the domain. A set that is already gone is ignored.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DestroyResourceSet extends SchedulingMessageRule
{
	public DestroyResourceSet()
	{
		super( "GuiDestroyResourceSet");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier name = (Identifier) msg.getField( "name");
		destroyResourceSet( srah, name);
	}

	protected void destroyResourceSet( SchedulingRuleActionHandler srah, Identifier name)
			throws DomainException
	{
		// An already deleted set is a no-op, so repeated destroy requests send no messages.
		if( ! srah.hasElement( name))
			return;

		// Remove the def from the membership of each resource.

		List<Identifier> resources = srah.getPropertyValueMultiple( name, "resources", false);

		for( Identifier resource : resources)
			srah.removeFromList( resource, "member_of", name);

		// Destroy all the ROEs that *require* this def.
		
		List<Identifier> requirements = srah.getPropertyValueMultiple( name, "required_by", true);

		// Each ROE is destroyed with killChildren FALSE, keeping its children. No element field is
		// needed because DestroyResourceOptionElement reads the element from the ROE.
		for( Identifier id : requirements)
		{
			// May have already have been deleted by now.
			if( ! srah.hasElement( id))
				continue;

			AttributeValue[] roeFields =
			{
				new AttributeValue( "killChildren",  Boolean.FALSE),
				new AttributeValue( "resourceOptionElement", id),
				new AttributeValue( "whichOption", srah.getPropertyValueSingle( id, "whichOption"))
			};
			srah.sendRuleMessage( DestroyResourceOptionElement.class.getSimpleName(), roeFields);
		}
		
		// The set is deleted only after all ROE messages have been sent.
		srah.deleteElement( name);

		AttributeValue[] fields =
		{
				new AttributeValue( "uniqueName", name)
		};
		srah.sendAuroraMessage( "DomainRemoveResourceSet", fields);
	}
}
