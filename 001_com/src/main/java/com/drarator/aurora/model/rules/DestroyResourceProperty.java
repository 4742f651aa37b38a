/*
 * Deletes a named property from a resource element, reports the removal to the domain and repeats
 * the deletion down the element's children through the same rule.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class DestroyResourceProperty extends SchedulingMessageRule
{
	public DestroyResourceProperty()
	{
		super( "GuiDestroyResourceProperty");
	}

	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier name = (Identifier) msg.getField( "name");
		String propName = (String) msg.getField( "propertyName");

		// A missing property means no deletion, no domain message and no further cascade down this
		// branch.
		if( srah.hasProperty( name, propName))
		{
			srah.deleteProperty( name, propName);

			AttributeValue[] fields =
			{
					new AttributeValue( "uniqueName",  name),
					new AttributeValue( "property",    propName)
			};
			srah.sendAuroraMessage( "DomainRemoveProperty", fields);

			final List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
			msgFields.add( new AttributeValue( "propertyName", propName));

			// Each child gets the same property name with inherit-style propagation, so the
			// deletion recurses through descendants until one lacks the property.
			srah.sendRuleMessageToChildren( name, "name", msgFields, DestroyResourceProperty.class.getSimpleName());
		}
	}
}
