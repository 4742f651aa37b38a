package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 *
 *	TODO: Handle three cases:
 *		1.	Attribute is set at root of subtree.	 Perform editing for all
 *			this subtree, then send two messages (this resources children, and
 *			the other resources).
 *		2.	Attribute is set at a node with a one of those nodes has a
 *			node defining this property.	 Turn this into an edit of the
 *			parent.
 *		3.	A single node needs to be edited.
 */
public class AddResourceProperty extends SchedulingMessageRule
{

	public AddResourceProperty()
	{

		super("GuiAddResourceProperty");

	}

	@Override
	public void fire(final SchedulingRuleActionHandler srah,
		final AuroraMessage msg)
		throws DomainException
	{
        final Identifier name = (Identifier) msg
            .getField("name");
        final String propName = (String) msg
            .getField("propertyName");
        final String propType = (String) msg
            .getField("type");
        final boolean isMultiple = ((Boolean) msg
            .getField("isMultiple")).booleanValue();

        /*
         * Set how this property is evaluated; defaults to 139 when the
         * message carries no flags.
         */
        int flagVal = 0;
        if (!msg.isField("flags"))
        {
                // Same default as AddActivityProperty when the message carries no flags.
                flagVal = 139;
        }
        else
        {
            flagVal = ((Integer)msg.getField("flags"));
        }

        //	Create new property
        srah.createProperty(name, propName, propType, isMultiple, flagVal, null);

        //  Send a message to the UI to create that property
            final AttributeValue[] fields =
            {
                new AttributeValue("uniqueName", name),
                new AttributeValue("property", srah.getElementProperty(name, propName))
            };
            srah.sendAuroraMessage("DomainAddProperty", fields);

		// Children are messaged one by one with a fresh AddResourceProperty rule message,
		// recursing down the tree.
		List<Identifier> childIds = srah.getPropertyValueMultiple(name,"children",true);

		if (childIds != null)
		{
			for(Identifier childId: childIds)
			{
				// flags is not included, so each child falls back to 139 even if this resource
				// used a custom value.
				final AttributeValue[] fields3 =
				{
							new AttributeValue("name", childId),
							new AttributeValue("propertyName", propName),
							new AttributeValue("type", propType),
							new AttributeValue("isMultiple", Boolean.valueOf(isMultiple))
				};
				srah.sendRuleMessage("AddResourceProperty", fields3);
			}
		}
	}



}
