/*
 * Handles DomainInsertHolidaySet by creating an engine CalendarExceptionSet instance with the same
 * identifier. The holiday list in the message's properties is first converted through the
 * ConvertAuroraHolidaySet rule message and then attached as the exceptions attribute.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateAuroraExceptionSet extends MessageRule
{
    public CreateAuroraExceptionSet()
    { super("DomainInsertHolidaySet"); }

    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier holidaySet = (Identifier)msg.getField("uniqueName");
        PropertyMap properties = (PropertyMap)msg.getField("properties");

        // Stays null when the properties hold no "holidays" entry.
        List holidays = null;
        Iterator iter = properties.getPropertySet().iterator();
        while(iter.hasNext())
        {
            String prop = (String)iter.next();
            if(prop.equals("holidays"))
            {
                holidays = (List)properties.get(prop).getValue();
                AttributeValue mahatma[] = { new AttributeValue("holidays", holidays) };   //convert
                // The first return value of the conversion replaces the raw list.
                holidays = (List)rah.sendRuleMessage("ConvertAuroraHolidaySet", mahatma).get(0);
            }
        }

        List<AttributeValue> attributes = new ArrayList<AttributeValue>();
        // An absent or empty list sends no exceptions attribute, but the instance is still created
        // with an empty attribute list.
        if(holidays != null && !holidays.isEmpty())
            attributes.add(new AttributeValue("exceptions", holidays));

        AttributeValue[] fields = { new AttributeValue("id", holidaySet),
                new AttributeValue("type", "CalendarExceptionSet"),
                new AttributeValue("attributes", attributes)
                };
        rah.sendAppMessage("OgCreateInstance", fields);
    }
}
