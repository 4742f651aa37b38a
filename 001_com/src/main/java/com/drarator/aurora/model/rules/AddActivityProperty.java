package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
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
public class AddActivityProperty extends SchedulingMessageRule
{

	//	Names of properties
	//
	public static final String ID_PROP = "name";
	public static final String PROP_NAME = "propertyName";
	public static final String PROP_TYPE = "type";
	public static final String PROP_IS_MULT = "isMultiple";
    public static final String PROP_FLAGS = "flags";
    public static final String SUPPRESS_UI_SEND_PARAM = "suppress UI send";

	//	Implementation
	protected boolean _suppressUiSend = false;

	public AddActivityProperty()
	{

		super("GuiAddActivityProperty");

	}

	@Override
	public void fire(final SchedulingRuleActionHandler srah,
		final AuroraMessage msg)
		throws DomainException
	{

		final Identifier name = (Identifier) msg.getField(ID_PROP);
		final String propName = (String) msg.getField(PROP_NAME);
		final String propType = (String) msg.getField(PROP_TYPE);
		final boolean isMultiple = ((Boolean) msg.getField(PROP_IS_MULT))
			.booleanValue();
        // Stored on the instance, so the value from the latest message persists until the next
        // fire overwrites it.
        this._suppressUiSend = msg.getBooleanField(SUPPRESS_UI_SEND_PARAM,
            Boolean.FALSE.booleanValue());

		//	Check if element hasn't been deleted, if so, just return
		if (!srah.hasElement(name))
		{

			// Deleted elements are silently ignored: no property, UI message or child messages.
			return;

		}

        /*
         * Set how this property is evaluated; defaults to 139 when the
         * message carries no flags.
         */
        int flagVal = 0;
        if (!msg.isField(AddActivityProperty.PROP_FLAGS))
        {
        	// 139 is the same default flag value the other Add*Property rules always use.
        	flagVal = 139;
        }
        else
        {
            // Throws ClassCastException if the field is present but not an Integer.
            flagVal = ((Integer)msg.getField(AddActivityProperty.PROP_FLAGS));
        }

        //	Create new property
		srah.createProperty(name, propName, propType, isMultiple, flagVal, null);

        //  Send a message to the UI to create that property
        if (!_suppressUiSend)
        {
        	// The property is read back after creation so the UI gets the stored object, not the
        	// raw message fields.
        	final AttributeValue[] fields =
        	{
        			new AttributeValue("uniqueName", name),
        			new AttributeValue("property", srah.getElementProperty(name, propName))
        	};
        	srah.sendAuroraMessage("DomainAddProperty", fields);
        }

		//	Create fields for message
		final List<AttributeValue> msgFields = new ArrayList<AttributeValue>();

		msgFields.add(new AttributeValue(PROP_NAME, propName));
		msgFields.add(new AttributeValue(PROP_TYPE, propType));
		msgFields.add(new AttributeValue(PROP_IS_MULT, Boolean
			.valueOf(isMultiple)));
        // The resolved flag value is forwarded so children get the same flags rather than falling
        // back to 139.
        msgFields.add(new AttributeValue(PROP_FLAGS,Integer.valueOf(flagVal)));

		//	Message it
		srah.sendRuleMessageToChildren(name, ID_PROP, msgFields,
			"AddActivityProperty");

	}



}
