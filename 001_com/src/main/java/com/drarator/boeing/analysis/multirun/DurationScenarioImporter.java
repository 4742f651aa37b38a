package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the durations of individual activities.
 * 
 * Reads a list of IP numbers, then any number of markings for duration to
 * set on that activity.  Duration values are in minutes (converted to 
 * days duration internally)
 */
public class DurationScenarioImporter extends ScenarioImporter
{
    /*============================================================*
     *  Reader Logic
     *============================================================*/
    @Override
    protected List<AttributeValue> readSlots(String[] splitLine, int index) {
        String val = splitLine[index];
        if(!AuroraUtil.isDouble(val)) {
            // A blank or non-numeric cell gives an empty slot list, so that job stays in the
            // scenario with no changes.
            return new ArrayList<AttributeValue>(0);
        }
        
        // The column is in minutes; 1440 minutes becomes 1.0 "days duration", and 90 minutes
        // becomes 0.0625.
        Double minuteValue = Double.valueOf(val);
        List<AttributeValue> slots = new ArrayList<AttributeValue>(1);
        slots.add(new AttributeValue("days duration", minuteValue / 60 / 24));
        return slots;
    }
}
