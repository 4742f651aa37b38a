/*
 * Deletes a named property from a resource set when it is present and reports the removal to the
 * domain with a DomainRemoveProperty message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class DestroyResourceSetProperty extends SchedulingMessageRule
{
	public DestroyResourceSetProperty()
	{
		super( "GuiDestroyResourceSetProperty");
	}

	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier name = (Identifier) msg.getField( "name");
		String propName = (String) msg.getField( "propertyName");

		// An absent property leads to no deletion and no domain message. Unlike
		// DestroyResourceProperty, nothing cascades to children.
		if( srah.hasProperty( name, propName))
		{
			srah.deleteProperty( name, propName);

			AttributeValue[] fields =
			{
					new AttributeValue( "uniqueName",  name),
					new AttributeValue( "property",    propName)
			};
			srah.sendAuroraMessage( "DomainRemoveProperty", fields);
		}
	}
}
