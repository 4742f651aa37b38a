package com.drarator.aurora.domain.temporal.gui.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DatePanelWidget;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.AlphaNumericField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Date widget with day, month, year, hour and minute fields.
 * <br>Note that seconds are NOT SUPPORTED (will be set to 0).
 */
public class TemporalDatePanelWidget extends DatePanelWidget {
    /**
     * Index order matches Calendar.MONTH, which starts at 0 for January, so the array can be read
     * with that value.
     */
    public static final String[] MONTHS_OF_YEAR =
            new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};


    /**
     * Whether the corresponding prop is a start or end prop.
     */
    protected boolean _isEndDate;

    public TemporalDatePanelWidget()
    {
        this(true);
    }

    public TemporalDatePanelWidget(boolean showInfinity)
    {
        super(showInfinity);
    }

    @Override
    protected JPanel initInputPanel() {
        // Fields are laid out as DD MMM YYYY, then an empty panel as a gap, then HH MM.
        final FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(4);
        final JPanel panel = new JPanel(flowLayout);

        JPanel dayPanel = constructLabelledPanel(initDayWidget(), "DD");
        panel.add(dayPanel);

        JPanel monthPanel = constructLabelledPanel(initMonthWidget(), "MMM");
        panel.add(monthPanel);

        JPanel yearPanel = constructLabelledPanel(initYearWidget(), "YYYY");
        panel.add(yearPanel);

        // Empty panel that only separates the date fields from the time fields.
        panel.add(new JPanel());

        JPanel hourPanel = constructLabelledPanel(initHourWidget(), "HH");
        panel.add(hourPanel);

        JPanel minPanel = constructLabelledPanel(initMinuteWidget(), "MM");
        panel.add(minPanel);

        return panel;
    }

    /**
     * Provide a labelled panel.
     *
     * @param subject the widget to put in the panel
     * @param label label for the subject, null if none
     * @return combined panel
     */
    protected JPanel constructLabelledPanel(JTextField subject, String label)
    {
        JPanel labelledPanel = new JPanel();
        labelledPanel.setLayout(new BoxLayout(labelledPanel, BoxLayout.Y_AXIS));

        // With a null label the panel holds only the field.
        if (label != null) {
            labelledPanel.add(new JLabel(label));
        }
        labelledPanel.add(subject);
        return labelledPanel;
    }

    /**
     * Create a field to enter the month as a three-letter abbreviation.
     *
     * @return a widget for displaying the month in the date
     */
    protected JTextField initMonthWidget() {
        // Three columns with a column limit, enough for a month abbreviation such as "JAN".
        _monthField = new FocusGrabbingTextField(3, true, 1);
        _monthField.setEditable(true);
        _monthField.setBackground(Color.white);

        _monthField.addFocusListener(_myFocusListener);

        return _monthField;
    }

    /**
     * Create a field to display the hours in the currently displayed date.
     *
     * @return a widget for displaying the hours in the date
     */
    protected JTextField initHourWidget()
    {
        _hourField = new FocusGrabbingNumberField(2, true, true);
        ((FocusGrabbingNumberField) _hourField).setConstraint(true, new Double(0), null);
        _hourField.setEditable(true);
        _hourField.setBackground(Color.white);
        _hourField.addFocusListener(_myFocusListener);

        return _hourField;
    }

    /**
     * Create a field to display the minutes in the currently displayed date.
     *
     * @return a widget for displaying the minutes in the date
     */
    protected JTextField initMinuteWidget()
    {
        _minuteField = new FocusGrabbingNumberField(2, true, true, true);
        ((FocusGrabbingNumberField) _minuteField).setConstraint(true, new Double(0), null);
        _minuteField.setEditable(true);
        _minuteField.setBackground(Color.white);
        _minuteField.addFocusListener(_myFocusListener);

        return _minuteField;
    }


    public void setValueChangeListener(ValueChangeListener listener)
    {
        _valueListener = listener;
    }


    /**
     * Any failure while reading the date is turned into one plain exception and the cause is
     * dropped.
     */
    public Object getValue() throws Exception{
        try{
            ShaiCalendar date = getDate();
            return date;
        } catch(Exception exx) {
            throw new Exception("Date poorly formatted");
        }
    }

    /**
     * Set the fields from the given date.
     */
    protected void setFields(ShaiCalendar date)
    {
        super.setFields(date);
        if (date == null) {
            _hourField.setText("");
            _minuteField.setText("");
        } else {
            // HOUR_OF_DAY gives the 24-hour clock, 0 to 23.
            setRemainder(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        }
    }

    /**
     * Show the month of the given date as its abbreviation, or clear it if none.
     *
     * @param date the date to show, may be null
     */
    protected void setMonth(ShaiCalendar date)
    {
        if (date == null) {
            _monthField.setText("");
        } else {
            // Calendar.MONTH starts at 0, so a March date (value 2) shows "MAR".
            _monthField.setText(MONTHS_OF_YEAR[date.get(Calendar.MONTH)]);
        }
    }

    /**
     * Set the hour and minute.
     *
     * @param hour     hour of the day
     * @param minutes  minute of the hour
     */
    protected void setRemainder(int hour, int minutes) {
        _hourField.setNumber(hour);
        _minuteField.setNumber(minutes);
    }

    /**
     * Matching ignores case, so "jan" and "Jan" both give 0; text that matches no month gives
     * null.
     */
    protected Integer getMonthNumber() {
        String monthText = _monthField.getText();
        for (int ii = 0; ii < MONTHS_OF_YEAR.length; ii++) {
            if (MONTHS_OF_YEAR[ii].compareToIgnoreCase(monthText) == 0) {
                return ii;
            }
        }
        return null;
    }

    /**
     * A field that was never built counts as 0; a field that is built but empty gives null.
     * Seconds are always 0.
     */
    protected ShaiCalendar getFiniteDate() {
        Number yearNumber = (_yearField == null) ? Integer.valueOf(0) : _yearField.getNumber();
        Number monthNumber = (_monthField == null) ? Integer.valueOf(0) : getMonthNumber();
        Number dayNumber = (_dayField == null) ? Integer.valueOf(0) : _dayField.getNumber();
        Number hourNumber = (_hourField == null) ? Integer.valueOf(0) : _hourField.getNumber();
        Number minNumber = (_minuteField == null) ? Integer.valueOf(0) : _minuteField.getNumber();

        // If the year, day or month can't be read the result is null, not an exception.
        if ((yearNumber == null) ||
            (monthNumber == null) ||
            (dayNumber == null)) {
            return null;
        }
        // Month is 0-based here, the same as the getMonthNumber result.
        ShaiCalendar result = new ShaiCalendar(yearNumber.intValue(),
                                               monthNumber.intValue(),
                                               dayNumber.intValue(),
                                               (hourNumber != null) ? hourNumber.intValue() : 0,
                                               (minNumber != null) ? minNumber.intValue() : 0,
                                               0);

        return result;
    }

    public void setConstraint(String constraint)
    {
        if (constraint == null) {
            return;
        }
        // A constraint without "-" marks this as an end date; a null constraint leaves the flag as
        // it was.
        _isEndDate = ((constraint.indexOf("-")) < 0);

        // The layout is redone so the panel reflects the new constraint.
        invalidate();
        validate();
    }

    protected void clearFields()
    {
        super.clearFields();

        _hourField.setText("");
        _minuteField.setText("");
    }

    public void setEditable(boolean editable)
    {
        // The subclass sets its own seconds field only after this method has run.
        Color bgColor = (editable && _dateEnabled) ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED;

        _minuteField.setBackground(bgColor);
        _hourField.setBackground(bgColor);

        _minuteField.setEditable(editable && _dateEnabled);
        _hourField.setEditable(editable && _dateEnabled);

        super.setEditable(editable);
    }

    protected class FocusGrabbingTextField extends AlphaNumericField
    {
        protected FocusGrabbingTextField(int columns, boolean columnLimit, int charTypes)
        {
            super(columns, columnLimit, charTypes);
        }

        public void grabFocus()
        {
            // Records this field in _grabbingFocus before the focus request goes on to the
            // superclass.
            _grabbingFocus = this;

            super.grabFocus();
        }
    }

    public boolean shouldShow()
    {
        return true;
    }
    
    public JComponent getFirstComponentToFocus() {
        // Focus starts on the day field, the first field in the row.
        return _dayField;
    }
}
