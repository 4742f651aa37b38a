/*
 * Edits the daily routine of one period in a scheduling calendar. The constructor fixes the period
 * index. getValue reads the daily routine at that index from the calendar's routines. setValue
 * sends the element's own edit message with a single "daily routine" slot whose value pairs the
 * index with the new routine. The property name and value type are both returned as null, and the
 * batch hooks do nothing.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;

import java.util.Arrays;

public class DailyRoutinePropertyHandler implements TabularPropertyHandler<DailyRoutine> {
    private int _periodIndex;

    public DailyRoutinePropertyHandler(int periodIndex) {
        _periodIndex = periodIndex;
    }

    public String getHandledProperty() {
        return null;
    }

    public TypeMultiplicity getValueType() {
        return null;
    }

    public DailyRoutine getValue(final GuiModelElementWrapper element) {
        if (element == null) {
            return null;
        }

        // The element must be a calendar wrapper, or the cast fails.
        SchedulingCalendarWrapper calendar = (SchedulingCalendarWrapper)element;
        // Only the first routine of the calendar is used
        return calendar.getRoutines().get(0).getDailyRoutine(_periodIndex);
    }

    public void setValue(final GuiModelElementWrapper element, final DailyRoutine dailyRoutine) {
        // The pair tells the receiver which period to replace, for example period 2 together with
        // its new routine.
        Pair<Integer, DailyRoutine> valuePair = new Pair<Integer, DailyRoutine>(_periodIndex, dailyRoutine);
        AttributeValue newAttr = new AttributeValue("daily routine", valuePair);
        // The message type comes from the element, so each element kind supplies its own edit
        // message.
        AuroraMessage msg = new AuroraMessage(element.getEditMessage());
        msg.setField("name", element.getUniqueName());
        // Only the changed slot is sent, so other calendar slots are left untouched.
        msg.setField("slotsChangedArray", Arrays.asList(newAttr));
        GuiFacade.getDispatcher().sendMessage(msg);
    }

    public boolean isEditable(final GuiModelElementWrapper guiModelElementWrapper) {
        return true;
    }

    public void beginBatchElementChange() {
    }

    public void completeBatchElementChange() {
    }
}
