/*
 * Handles the GuiCopyHolidaySet message. It duplicates the holiday set named in the message's orig
 * field and renames the duplicate. It then clears one flag on each of the duplicate's properties,
 * announces the duplicate to the domain side, and returns its identifier to the sender.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyHolidaySet extends SchedulingMessageRule
{

	public CopyHolidaySet()
	{
		super("GuiCopyHolidaySet");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// Get the parameters
		Identifier orig = (Identifier)msg.getField("orig");
		
		// Copy the element
		Identifier copy = srah.copyElement(orig);
		
		// Change the name
		String parentName = (String)srah.getPropertyValueSingle(orig, "name");
		// The name is read from the original, not the copy; a null name becomes "null copy"
		// through string concatenation.
		srah.setProperty(copy, "name", parentName + " copy");
		
		// Clear flag 4 on every property of the copy
		for (String name : srah.getPropertyNames(copy))
		{
			srah.clearFlag(copy, name, 4);
		}
		
		// Create the domain-level element
		AttributeValue[] fields = {
				new AttributeValue("uniqueName", copy),
				new AttributeValue("properties", srah.getPropertyMap(copy))};
		// This is sent after renaming and flag clearing, so the property map carries the final
		// values.
		srah.sendAuroraMessage("DomainInsertHolidaySet", fields);
		
		// Return the copy
		srah.returnValue(msg, copy);
	}

}
