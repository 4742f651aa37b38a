/*
 * Extends the temporal date panel with a seconds field, so dates are shown and read to the second
 * instead of having seconds fixed at 0. Each override first calls the parent version, which
 * handles day, month, year, hour and minute, then applies the same step to the seconds field.
 * _secondField is only set in initSecondWidget, reached from initInputPanel. setFields,
 * clearFields and setEditable use it without a null check, so the panel must be built before they
 * run.
 */
package com.drarator.aurora.domain.temporal.gui.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class SecondsDatePanelWidget extends TemporalDatePanelWidget {
    private static final long serialVersionUID = 1L;

    /**
     * Widget for displaying the seconds of the date.
     */
    protected NumberField _secondField;

    public SecondsDatePanelWidget()
    {
        // Defaults to no infinity option, unlike the parent's no-argument constructor, which
        // passes true.
        this(false);
    }

    public SecondsDatePanelWidget(boolean showInfinity)
    {
        super(showInfinity);
    }

    @Override
    protected JPanel initInputPanel() {
        JPanel panel = super.initInputPanel();

        // The seconds panel is appended after the parent's minute panel, so the row reads DD MMM
        // YYYY, HH MM SS.
        JPanel secondPanel = constructLabelledPanel(initSecondWidget(), "SS");
        panel.add(secondPanel);
        return panel;
    }

    /**
     * Create a field to display the seconds in the currently displayed date.
     *
     * @return a widget for displaying the seconds in the date
     */
    protected JTextField initSecondWidget()
    {
        // Built and constrained the same way as the minute field in the parent.
        _secondField = new FocusGrabbingNumberField(2, true, true, true);
        ((FocusGrabbingNumberField) _secondField).setConstraint(true, new Double(0), null);
        _secondField.setEditable(true);
        _secondField.setBackground(Color.white);
        _secondField.addFocusListener(_myFocusListener);

        return _secondField;
    }

    public void setEditable(boolean editable)
    {
        super.setEditable(editable);

        // Seconds stay read-only whenever the date itself is disabled, matching the hour and
        // minute fields handled by the parent.
        Color bgColor = (editable && _dateEnabled) ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED;

        _secondField.setBackground(bgColor);

        _secondField.setEditable(editable && _dateEnabled);
    }

    public void clearFields()
    {
        super.clearFields();

        _secondField.setText("");
    }

    protected void setFields(ShaiCalendar date) {
        super.setFields(date);
        // A null date blanks the seconds, just as the parent blanks hour and minute.
        if (date == null) {
            _secondField.setText("");
        } else {
            _secondField.setNumber(date.get(Calendar.SECOND));
        }
    }

    protected ShaiCalendar getFiniteDate() {
        // A field that was never created counts as 0, while a null number from an existing field
        // is handled below.
        Number yearNumber = (_yearField == null) ? Integer.valueOf(0) : _yearField.getNumber();
        Number monthNumber = (_monthField == null) ? Integer.valueOf(0) : getMonthNumber();
        Number dayNumber = (_dayField == null) ? Integer.valueOf(0) : _dayField.getNumber();
        Number hourNumber = (_hourField == null) ? Integer.valueOf(0) : _hourField.getNumber();
        Number minNumber = (_minuteField == null) ? Integer.valueOf(0) : _minuteField.getNumber();
        Number secNumber = (_secondField == null) ? Integer.valueOf(0) : _secondField.getNumber();

        // Year, month and day are required: a missing one, or month text matching no abbreviation,
        // makes the whole date null. Missing time parts default to 0, so 5 JAN 2020 with HH 14 and
        // empty MM and SS gives 14:00:00.
        if ((yearNumber == null) ||
            (monthNumber == null) ||
            (dayNumber == null)) {
            return null;
        }
        ShaiCalendar result = new ShaiCalendar(yearNumber.intValue(),
                                               monthNumber.intValue(),
                                               dayNumber.intValue(),
                                               (hourNumber != null) ? hourNumber.intValue() : 0,
                                               (minNumber != null) ? minNumber.intValue() : 0,
                                               (secNumber != null) ? secNumber.intValue() : 0);

        return result;
    }

}
