/*
 * Copies a calendar element when the GuiCopyCalendar message arrives, renames the copy, clears
 * flag 4 on each of its properties, announces it with a DomainInsertCalendar message, adds it to
 * its holiday set if it has one and returns the new identifier to the sender.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyCalendar extends SchedulingMessageRule
    {

  public CopyCalendar()
    {
    super("GuiCopyCalendar");
    }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
    throws DomainException
    {
    Identifier orig = (Identifier) msg.getField("orig");
    Identifier copy = srah.copyElement(orig);
    String parentName = (String) srah.getPropertyValueSingle(orig,
        "name");
    // The copy is named after the original plus a suffix: "Shift A" becomes "Shift A copy", and a
    // missing name gives "null copy" through string concatenation.
    srah.setProperty(copy, "name", parentName + " copy");
    for (String name : srah.getPropertyNames(copy))
      {
      srah.clearFlag(copy, name, 4);
      }
    final AttributeValue[] fields = {
            new AttributeValue("uniqueName", copy),
            new AttributeValue("properties", srah.getPropertyMap(copy))
    };
    srah.sendAuroraMessage("DomainInsertCalendar",
        fields
        );
    Identifier holidaySet = (Identifier) srah
        .getPropertyValueSingle(copy, "holidays");
    if (holidaySet != null)
      {
      srah.addToList(holidaySet, "calendars", copy);
      }
    srah.returnValue(msg, copy);
    }

    }
