/*
 * Builds an OgCreateInstance message of type Calendar from a calendar's properties, once for the
 * root calendar when the rule is initialized and again for each DomainInsertCalendar message. Work
 * exceptions and routines are not sent as stored: createCalendar passes them through the
 * ConvertAuroraHolidaySet and ConvertAuroraRoutine rules by rule message and sends the first value
 * each returns. Those rules must therefore be able to answer whenever this one runs. The global
 * calendar baseline is attached unchanged.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateAuroraCalendar extends MessageRule {

    public CreateAuroraCalendar() {
        super("DomainInsertCalendar");
    }

    @Override
    public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
        Identifier rootCalendar = (Identifier)rah.getGlobal("rootCalendarId");
        // Without the "rootCalendarId" global the rule cannot start, so initialization fails with
        // a DomainException.
        if(rootCalendar == null) throw new DomainException("Unable to find root calendar");

        // Create the root calendar
        this.createCalendar(rah, rootCalendar, rah.getPropertyMap(rootCalendar));
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        Identifier calendar = (Identifier)msg.getField("uniqueName");
        PropertyMap properties = (PropertyMap)msg.getField("properties");
        createCalendar(rah, calendar, properties);
    }

    @SuppressWarnings("unchecked")
    private void createCalendar(RuleActionHandler rah, Identifier calendar, PropertyMap properties) throws DomainException {
        List<AttributeValue> attributes = new ArrayList<AttributeValue>();
        attributes.add(new AttributeValue("name", properties.getPropertyValue("name")));
        // Holidays go under "exception set" as they are; only the work exceptions below are
        // converted.
        attributes.add(new AttributeValue("exception set", properties.getPropertyValue("holidays")));

        // The work exceptions are converted into the Aurora format
        List<?> workExceptions = (List<?>)properties.get("work exceptions").getValue();
        AttributeValue[] convArg = new AttributeValue[] {
                new AttributeValue("holidays", workExceptions)
        };
        // sendRuleMessage returns a list of values, and only its first element, the converted
        // list, is used. The same holds for the routine conversion below.
        List<Map<String,Object>> hashedWorkExceptions = (List<Map<String,Object>>)rah.sendRuleMessage("ConvertAuroraHolidaySet",
                                                                                                      convArg).get(0);
        attributes.add(new AttributeValue("work exceptions", hashedWorkExceptions));
        List<?> list = ((List<?>)properties.getPropertyValue("routines"));
        AttributeValue[] homies = new AttributeValue[] {
                new AttributeValue("routines", list)
        };
        List<Map<String,Object>> routines =
                (List<Map<String,Object>>)rah.sendRuleMessage("ConvertAuroraRoutine", homies).get(0);
        attributes.add(new AttributeValue("routines", routines));
        // Baseline
        attributes.add(new AttributeValue("baseline", rah.getGlobal("calendarBaseline")));
        AttributeValue[] blarg = new AttributeValue[] {
                new AttributeValue("id", calendar),
                new AttributeValue("type", "Calendar"),
                new AttributeValue("attributes", attributes)
        };
        rah.sendAppMessage("OgCreateInstance", blarg);
    }

}
