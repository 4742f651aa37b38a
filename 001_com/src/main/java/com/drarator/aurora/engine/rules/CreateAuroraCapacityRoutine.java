/*
 * Creates Aurora capacity routines from both plain and delta insert messages. fire clones the
 * attribute map, lets standardizeToBaseline rewrite its start and end dates, then sends it as an
 * OgCreateInstance of type CapacityRoutine. Each date is first snapped to a midnight by
 * getClosestDayTransition and then offset by the baseline.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;

/**
 * Sends capacity routines to Aurora, shifting their start and end dates to the calendar baseline.
 */
public class CreateAuroraCapacityRoutine extends MessageRule {

    public CreateAuroraCapacityRoutine() {
        super("DomainInsertCapacityRoutine");
        addTriggerMessageType("DomainInsertDeltaCapacityRoutine");
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        Identifier newCR = (Identifier)msg.getField("uniqueName");
        PropertyMap propMap = (PropertyMap)msg.getField("attributes");
        if (propMap != null) {
            // Cloning keeps the date rewrite from altering the PropertyMap carried by the message.
            propMap = propMap.clone();
        }
        standardizeToBaseline(rah, propMap);
        AttributeValue[] createAttributes = new AttributeValue[] {
                new AttributeValue("id", newCR),
                new AttributeValue("type", "CapacityRoutine"),
                new AttributeValue("attributes", propMap)
        };
        rah.sendAppMessage("OgCreateInstance",createAttributes);
    }

    public void standardizeToBaseline(RuleActionHandler rah, PropertyMap propMap) throws DomainException {
        Object baselineObj = rah.getGlobal("calendarBaseline");

        // Only a non-zero Long baseline changes dates; a missing, non-Long or zero baseline leaves
        // the attributes as received.
        if ((baselineObj == null) || (!(baselineObj instanceof Long)))
            return;

        Long baseline = (Long) baselineObj;

        if(baseline == 0L)
            return;

        baselineProperty(propMap, "start date", baseline);
        baselineProperty(propMap, "end date", baseline);
    }

    protected void baselineProperty(PropertyMap propMap, String propName, Long baseline) {
        ShaiCalendar start = (ShaiCalendar) propMap.getPropertyValue(propName);
        start = correctDateForBaseline(start, baseline);
        // The result is written back through the map's property entry; a null date stays null
        // because correctDateForBaseline returns null for it.
        propMap.get(propName).setValue(start);
    }

    protected static ShaiCalendar correctDateForBaseline(ShaiCalendar day, Long baseline) {
        if (day == null)
            return null;

        ShaiCalendar pureDay = getClosestDayTransition(day);
        // Example: a date at 20:30 is snapped to the next day's 00:00, and a baseline of 3600 is
        // multiplied by 1000 and passed to getRelativeDayFromMilli as 3,600,000.
        ShaiCalendar correctedDay = pureDay.getRelativeDayFromMilli(baseline*1000L,true);
        return correctedDay;
    }

    // if the dayTransition is at 7PM or later, then return tomorrow's date at 00:00;
    // otherwise today's date at 00:00
    protected static ShaiCalendar getClosestDayTransition(ShaiCalendar dayTransition) {
        ShaiCalendar pureDay = new ShaiCalendar(dayTransition.get(Calendar.YEAR),
                dayTransition.get(Calendar.MONTH),
                dayTransition.get(Calendar.DAY_OF_MONTH));
        // Hours above 18 means 19:00 and later; a time of 18:59 still maps to the same day.
        if (dayTransition.get(Calendar.HOUR_OF_DAY) > 18) {
            return pureDay.getRelativeDay(1.0, true);
        }
        return pureDay;
    }

}
