/*
 * Converts each routine in the message's "routines" field into a map holding its start date, end
 * date and a "days of week" list, and returns the list of those maps. For every day of the
 * routine's period, the day's distilled shift info becomes one map per work period. Each map holds
 * start and end times in whole seconds and the inter-shift break flag.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertAuroraRoutine extends MessageRule {
    /**
     * Sending starts at day index 1 and wraps with modulo. For a period of 7 the days go out in
     * the order 1, 2, 3, 4, 5, 6, 0, so day 0 comes last.
     */
    private static final int DAY_OFFSET = 1;

    public ConvertAuroraRoutine() {
        super("Not Triggered");
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {

        List<Routine> input = (List<Routine>)msg.getField("routines");
        List<Map<String,Object>> routines = new ArrayList<Map<String,Object>>();

        for (Routine routine : input) {
            Map<String,Object> aroutine = new HashMap<String,Object>();
            aroutine.put("start date", routine.getStart());
            aroutine.put("end date", routine.getEnd());

            List<List<Map<String,Object>>> daysOfWeek = new ArrayList<List<Map<String,Object>>>(7);
            int period = routine.getRoutinePeriod();
            for (int sendIndex = DAY_OFFSET; sendIndex < period+DAY_OFFSET; sendIndex++) {
                int dayIndex = sendIndex % period;
                DailyRoutine dailyRoutine = routine.getDailyRoutine(dayIndex);
                Map<String,List<?>> rawRoutineInfo = dailyRoutine.getDistilledShiftInfo(true);
                List<Double> rawStartTimes = (List<Double>)rawRoutineInfo.get("start time"),
                             rawEndTimes   = (List<Double>)rawRoutineInfo.get("end time");
                List<Boolean> breakTypeInfo = (List<Boolean>)rawRoutineInfo.get("is inter-shift break");
                // The three lists from getDistilledShiftInfo are read in parallel by index, so the
                // size of the start-time list decides how many entries are read from the other
                // two.
                int numWorkPeriods = rawStartTimes.size();
                List<Map<String,Object>> routineInfo = new ArrayList<Map<String,Object>>(numWorkPeriods);
                for (int i = 0; i < numWorkPeriods; i++) {
                    Map<String,Object> shiftInfo = new HashMap<String,Object>();
                    // Rounded to the nearest second: 7.25 hours becomes 26100, and 7.2501 hours
                    // (26100.36 s) also becomes 26100.
                    shiftInfo.put("start time", (int)Math.round(rawStartTimes.get(i)*3600.)); // convert double time into s from midnight
                    shiftInfo.put("end time", (int)Math.round(rawEndTimes.get(i)*3600.));
                    shiftInfo.put("is inter-shift break", breakTypeInfo.get(i));
                    routineInfo.add(routineInfo.size(), shiftInfo);
                }
                daysOfWeek.add(routineInfo);
            }
            aroutine.put("days of week", daysOfWeek);
            routines.add(aroutine);
        }
        rah.returnValue(msg, routines);
    }

}
