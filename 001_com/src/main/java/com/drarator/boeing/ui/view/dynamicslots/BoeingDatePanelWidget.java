/*
 * Date-and-time entry panel that adds a read-only shift field between the date and time groups and
 * shows the time of day relative to the current shift. setContext finds a scheduling calendar for
 * the edited element. It prefers the calendar of an activity's parent flow over the element's own.
 * setRemainder then uses that calendar's daily routine to fill in the shift name and to turn the
 * hour and minute into time within the shift, before handing them to the base widget. Without a
 * calendar the shift field stays empty and the hour and minute pass through unchanged.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.domain.temporal.gui.dynamicslots.TemporalDatePanelWidget;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.OgmaTextField;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class BoeingDatePanelWidget extends TemporalDatePanelWidget {
    /**
     * Calendar found by setContext; while it is null, setRemainder does no shift conversion.
     */
    protected SchedulingCalendarWrapper _shiftDetCalendar;
    protected JTextField _shiftField;
    /**
     * Read only in initInputPanel, so setShowShift affects only panels built after the call.
     */
    private boolean _showShift = true;

    public BoeingDatePanelWidget() {
        super();
    }
    public BoeingDatePanelWidget(boolean show_infinity) {
        super(show_infinity);
    }

    @Override
    protected JPanel initInputPanel() {
        //use a FlowLayout
        //so that we can add whitespace after the S widget
        FlowLayout flow = new FlowLayout();
        flow.setHgap(4);
        JPanel panel = new JPanel(flow);

        //construct the three starting Date_elements
        JPanel dpanel = constructLabelledPanel(initDayWidget(), "DD");
        panel.add(dpanel);

        JPanel mpanel = constructLabelledPanel(initMonthWidget(), "MMM");
        panel.add(mpanel);

        JPanel ypanel = constructLabelledPanel(initYearWidget(), "YYYY");
        panel.add(ypanel);

        //two panels for whitespace
        if (_showShift) {
            // The first spacer and the shift group appear only when _showShift is set; the spacer
            // added after this block always separates the date group from the time group.
            panel.add(new JPanel());

            //shift group panel
            panel.add(constructLabelledPanel(initShiftWidget(), "S"));
        }
        panel.add(new JPanel());

        //time group panel
        JPanel hpanel = constructLabelledPanel(initHourWidget(), "HH");
        panel.add(hpanel);

        JPanel minpanel = constructLabelledPanel(initMinuteWidget(), "MM");
        panel.add(minpanel);

        //add a cell for infinity
        if (_showInfinity)
            panel.add(new JPanel());

        return panel;
    }

    protected JTextField initShiftWidget() {
        // The field is never user-editable; it only shows the shift name written by setRemainder,
        // and it shares the base widget's focus listener.
        _shiftField = new OgmaTextField(10, false);
        _shiftField.setBackground(Color.white);
        _shiftField.setEditable(false);

        _shiftField.addFocusListener(_myFocusListener);

        return _shiftField;
    }

    @Override
    public void setContext(Object cntx) {
        super.setContext(cntx);

        // A context that is not an ElContext leaves the previously found calendar in place.
        if (cntx instanceof ElContext)
            _shiftDetCalendar = retrieveCalendar((ElContext) cntx);
    }

    @Override
    public void setValue(Object o) {
        super.setValue(o);
    }

    /**
     * This function either looks at the context's raw element or
     * the flow of the raw element to try to find the calendar.
     */
    protected SchedulingCalendarWrapper retrieveCalendar(ElContext context) {
        GuiModelElementWrapper client = context.getElement();
        SchedulingCalendarWrapper calendar = null;
        if (client instanceof ActivityWrapper) {
            Identifier flow_id = ((ActivityWrapper) client).getFlow();
            if (flow_id != null) {
                GuiModelElementWrapper flow = context.getDataModel().getElement(flow_id);

                //try to pull calendar from parent flow
                calendar = tryRetrieveCalendar(flow, context);
            }
        }
        // Falls back to the element's own calendar when it is not an activity, has no flow, or the
        // flow yields no calendar.
        if (calendar == null)
            calendar = tryRetrieveCalendar(client, context);

        return calendar;
    }

    protected SchedulingCalendarWrapper tryRetrieveCalendar(GuiModelElementWrapper client, ElContext context) {
        // The instanceof test also rejects null, so a flow identifier that resolves to no element
        // ends here with null.
        if (client instanceof SchedulableWrapper && client != null) {
            Identifier calendar_id = ((SchedulableWrapper) client).getCalendar();
            if (calendar_id == null)
                return null;

            // The element looked up by the calendar identifier is cast directly to
            // SchedulingCalendarWrapper.
            return (SchedulingCalendarWrapper) context.getDataModel().getElement(calendar_id);
        }

        return null;
    }

    @Override
    protected void setRemainder(int hour, int minute) {
        // Uses a newly created ShaiCalendar as the day whose routine and shifts are consulted; the
        // three-argument overload lets a caller supply that day instead.
        setRemainder(hour, minute, new ShaiCalendar());
    }

    protected void setRemainder(int hour, int minute, ShaiCalendar today) {
        if (_shiftDetCalendar != null) {
            
            Routine r = _shiftDetCalendar.getRoutine(today);
            DailyRoutine dr = r.getDailyRoutine(today);
            // Converts to fractional hours, so 14:30 becomes 14.5 before the shift lookup.
            double time = hour + ((double) minute) / 60;
            //get the active shift name
            int shift_num = dr.getShiftForTime(time);
            if (_shiftField != null)
                ((OgmaTextField) _shiftField).setText(dr.getShiftName(shift_num));
            //normalize
            time = dr.getShiftRemainder(time);
            // Splits the in-shift time back into whole hours and rounded minutes; a remainder of
            // 6.75 gives hour 6 and minute round(0.75 * 60) = 45.
            hour = (int) time;
            time -= hour;
            minute = (int) Math.round(time * 60);
        }
        
        super.setRemainder(hour, minute);
    }

    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);

        if (_shiftField != null) {
            // Only the background follows editability, and the enabled colour also requires the
            // date part to be enabled; the shift field itself stays non-editable whatever b is.
            _shiftField.setBackground((b && _dateEnabled) ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
            _shiftField.setEditable(false);
        }
        
    }

    @Override
    public void clearFields() {
        super.clearFields();
        // Also empties the shift name so a cleared widget shows no stale shift.
        if (_shiftField != null)
            _shiftField.setText("");
    }

    public void setShowShift(boolean show_shift) {
        _showShift = show_shift;
    }



    public void rebuild() {
        // Discards all children and adds a freshly created date panel, then validates and repaints
        // so the new layout becomes visible.
        this.removeAll();
        add(createDatePanel());
        this.validate();
        this.repaint();
    }
}
