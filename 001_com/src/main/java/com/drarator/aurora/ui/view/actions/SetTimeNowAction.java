package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.OkCancelDialogHelper;
import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.ui.view.helpers.TimeTextField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDatePicker;

/**
 * Used to set the value of the 'now' variable in the schedule.
 */
public class SetTimeNowAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static final String DESCRIPTION = "Set Time Now";

    private SchedulingGuiDataModel _dataModel;
    private ShaiCalendar _nowDate;
    private TimeTextField _nowTimeField;
    private boolean _simpleGlobalEdit;
    
    public SetTimeNowAction(SchedulingGuiDataModel dataModel, boolean simpleGlobalEdit) {
        super(DESCRIPTION + "...");
        _dataModel = dataModel;
        _simpleGlobalEdit = simpleGlobalEdit;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Set the initial date. If 'now' is already set, then it will become
        // the default date. Otherwise the default time now is used.
        ShaiCalendar now = (ShaiCalendar)_dataModel.getGlobalValue("now");
        // A stored 'now' is rounded to its date, keeping only the day; the time of day is restored
        // separately into the time field.
        _nowDate = now != null ? ShaiCalendar.getRoundedCalendar(now) : getDefaultTimeNow();

        // Set up consumers that will drive the date picker
        Consumer<ShaiCalendar> calendarConsumer = date -> _nowDate = date;

        JDatePicker datePicker = new DatePickerBuilder()
                                    .setInitialDate(_nowDate)
                                    .setDateConsumer(calendarConsumer)
                                    .build();

        // Set the initial time
        _nowTimeField = new TimeTextField(23);
        if (now != null) {
            int nowHours = now.get(Calendar.HOUR_OF_DAY);
            int nowMinutes = now.get(Calendar.MINUTE);
            // Time is a fractional hour, e.g. 14:30 becomes 14.5.
            double nowTime = nowHours + nowMinutes / 60.0;
            _nowTimeField.formatAndSetText(nowTime);
        } else {
            // Without a stored 'now' the time defaults to 0.0, midnight.
            _nowTimeField.formatAndSetText(0.0);
        }

        // Build a panel with the labels on the first row and the input areas below them
        JPanel panel = new JPanel(new MigLayout("fill, wrap 2"));
        panel.add(new JLabel("Date"));
        panel.add(new JLabel("Time (HH:MM)"));
        panel.add((Component)datePicker);
        panel.add(_nowTimeField, "grow");
        
        OkCancelDialogHelper.showDialog(e, DESCRIPTION, panel, new MyOkHandler());
    }
    
    /**
     * The default is null, so without a stored 'now' validation asks for a date until the user
     * picks one; subclasses may supply a default.
     */
    protected ShaiCalendar getDefaultTimeNow() {
    	return null; 
    }
    
    /**
     * This class is called when the user has pressed the OK button in the dialog.
     */
    private class MyOkHandler implements OkCancelDialogHelper.OkHandler {
        private Double _nowTime;
        
        @Override
        public String validateInput(JDialog inputDialog) {
            if (_nowDate == null) {
                return "Please select a date";
            }
            
            // Pull time field into private variable to avoid re-reading the field
            _nowTime = _nowTimeField.getValue();
            
            if (_nowTime == null) {
                return "Please enter a time";
            }
            
            return null;
        }
        
        @Override
        public void okComplete() {
            // Take the date from the date picker, round it to remove the time portion.
            // Set the time portion from the mm and hh fields, combine them, and save the new value.
            ShaiCalendar now = ShaiCalendar.getRoundedCalendar(_nowDate);
            int hours = _nowTime.intValue();
            now.set(Calendar.HOUR_OF_DAY, hours);
            // The fraction is rounded back to minutes, e.g. 14.5 gives 30; rounding can reach 60,
            // which Calendar rolls into the next hour when lenient.
            int minutes = (int)Math.round((_nowTime.doubleValue() - hours) * 60);
            now.set(Calendar.MINUTE, minutes);
            
            Map<String, Object> params = new HashMap<>();
            if (_simpleGlobalEdit) {
                params.put("prop", "now");
                // Do defensive copy
                params.put("value", now == null ? null : now.clone());
                GuiFacade.getDispatcher().sendMessage(new AuroraMessage("SetGlobalValue", params));
            } else {
                params.put("userGenerated", Boolean.TRUE);
                // Here the calendar is sent without a copy, unlike the simple global edit branch.
                params.put("requestedNow", now);
                GuiFacade.getDispatcher().sendMessage(new AuroraMessage("UpdateNowVariable", params));
            }
        }
    }
}
