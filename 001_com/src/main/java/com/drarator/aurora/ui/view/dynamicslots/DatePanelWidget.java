package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.CalendarParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widget for allowing date input. Lets you modify year, month, day, hour, min, and provide support for setting
 * postive/negative infinity. Also supports hrs/min. If hours and mins should not be shown, then passing in showHrMins as
 * false will disable them.
 */
public class DatePanelWidget extends EditorWidget {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatePanelWidget.class);

    protected static boolean _initializedYears = false;

    protected NumberField _yearField;

    protected NumberField _dayField;

    protected NumberField _hourField;

    protected NumberField _minuteField;

    // month field is a text field for picklist stuff
    protected JTextField _monthField;

    protected FocusListener _myFocusListener;

    protected MyItemListener _myItemListener;

    protected FocusGrabbingCheckBox _plusInfinity;

    protected FocusGrabbingCheckBox _minusInfinity;

    protected ShaiCalendar _currentDate;

    protected JComponent _grabbingFocus = null;

    // set by constructor, controls if inf check boxes are shown/enabled
    protected boolean _showInfinity;

    protected boolean _showHrsMins;

    protected boolean _editable;

    // this is set when the user checks the +/- inf check box
    // it keeps a copy of the date before an infinite value was set,
    // so that we can machinimate that if the user unchecks the infinite
    // NB, someone could type in a date and then press inf, clearing the date,
    // leaving the date in the state where we don't display a date, but it still exists
    // as a private var - that's fine, it will not show up if they try to enter a new date,
    // and as soon as they uncheck the infinity box, the old date will show up. even if they
    // then check the other infinity box and then uncheck it, we've still got the original date
    // hanging around, so we keep our integrity
    private ShaiCalendar _lastFiniteDate = null;

    // flag denoting whether or not date editing is allowed
    protected boolean _dateEnabled = true;

    protected static ShaiCalendar MAX_DATE;

    protected static ShaiCalendar MIN_DATE;

    //////////////////////////////////
    /** Parser for processing subject**/
    /////////////////////////////////

    private static final CalendarParser CALENDAR_PARSER = new CalendarParser();

    private static final StringParserContext STRING_PARSER_CONTEXT = new StringParserContext() {

        private final StringParserPreferences _spp = new StringParserPreferences();

        @Override
        public StringParserPreferences getPreferences() {
            return _spp;
        }
    };

    // default c'tor with infinity
    public DatePanelWidget() {
        this(true);
    }

    // ctor not showing hours unless otherwise specified
    public DatePanelWidget(boolean showInfinity) {
        this(showInfinity, false);
    }

    // all-details ctor
    public DatePanelWidget(boolean showInfinity, boolean showHrsMins) {
        _editable = true;

        _showInfinity = showInfinity;
        _showHrsMins = showHrsMins;
        // The date bounds are static and set once by the first instance. Later instances keep them
        // even if the data model changes or becomes available afterwards.
        if (!_initializedYears) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

            if (dataModel == null) {
                // Without a data model, the bounds fall back to the epoch and the largest
                // representable Date.
                MIN_DATE = new ShaiCalendar(new Date(0L));
                MAX_DATE = new ShaiCalendar(new Date(Long.MAX_VALUE));
            } else {
                MIN_DATE = (ShaiCalendar)dataModel.getGlobalValue("start_of_time");
                MAX_DATE = (ShaiCalendar)dataModel.getGlobalValue("end_of_time");
            }

            _initializedYears = true;
        }

        _myFocusListener = createFocusListener();
        _myItemListener = new MyItemListener();
        add(createDatePanel());
    }

    protected FocusListener createFocusListener() {
        return new MyFocusListener();
    }

    /** Build the date panel **/
    protected JPanel createDatePanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel panel = initInputPanel();
        mainPanel.add(panel, BorderLayout.CENTER);

        if (_showInfinity) {
            JPanel infinityPanel = initInfinityPanel();
            mainPanel.add(infinityPanel, BorderLayout.EAST);
        }

        return mainPanel;
    }

    // the region of the panel where people type in the date values
    protected JPanel initInputPanel() {
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(4);
        JPanel panel = new JPanel(flowLayout);

        // create up all the labels
        JPanel yearPanel = constructLabelledPanel(initYearWidget(), "YYYY");
        panel.add(yearPanel);

        JPanel monthPanel = constructLabelledPanel(initMonthWidget(), "MM");
        panel.add(monthPanel);

        JPanel dayPanel = constructLabelledPanel(initDayWidget(), "DD");
        panel.add(dayPanel);

        // add hours/mins only if we are meant to
        if (_showHrsMins) {
            // add hr
            JPanel hourPanel = constructLabelledPanel(initHourWidget(), "HH");
            panel.add(hourPanel);

            // add min
            JPanel minutePanel = constructLabelledPanel(initMinuteWidget(), "mm");
            panel.add(minutePanel);
        }

        return panel;
    }

    /** Contructs an individual labelled panel for putting date data in **/
    protected JPanel constructLabelledPanel(JTextField subject, String label) {
        // create the panel to put the fields in
        JPanel labelledPanel = new JPanel();
        labelledPanel.setLayout(new BoxLayout(labelledPanel, BoxLayout.Y_AXIS));

        // add the lablel
        labelledPanel.add(new JLabel(label));

        // add the subject type field
        labelledPanel.add(subject);

        return labelledPanel;
    }

    protected JTextField initYearWidget() {
        _yearField = new FocusGrabbingNumberField(4, true, true);

        ((FocusGrabbingNumberField)_yearField).setConstraint(true, new Double(0), null);
        _yearField.setEditable(true);
        _yearField.setBackground(Color.white);
        _yearField.addFocusListener(_myFocusListener);
        return _yearField;
    }

    protected JTextField initMonthWidget() {
        _monthField = new FocusGrabbingNumberField(2, true, true);
        ((FocusGrabbingNumberField)_monthField).setConstraint(true, new Double(0), null);
        _monthField.setEditable(true);
        _monthField.setBackground(Color.white);
        _monthField.addFocusListener(_myFocusListener);
        return _monthField;
    }

    protected JTextField initDayWidget() {
        // The day field allows three columns and no column limit, unlike the year and month
        // fields.
        _dayField = new FocusGrabbingNumberField(3, false, true);
        ((FocusGrabbingNumberField)_dayField).setConstraint(true, new Double(0), null);
        _dayField.setEditable(true);
        _dayField.setBackground(Color.white);
        _dayField.addFocusListener(_myFocusListener);
        return _dayField;
    }

    protected JTextField initHourWidget() {
        _hourField = new FocusGrabbingNumberField(2, false, true);
        ((FocusGrabbingNumberField)_hourField).setConstraint(true, new Double(0), null);
        _hourField.setEditable(true);
        _hourField.setBackground(Color.white);
        _hourField.addFocusListener(_myFocusListener);
        return _hourField;
    }

    protected JTextField initMinuteWidget() {
        _minuteField = new FocusGrabbingNumberField(2, false, true);
        ((FocusGrabbingNumberField)_minuteField).setConstraint(true, new Double(0), null);
        _minuteField.setEditable(true);
        _minuteField.setBackground(Color.white);
        _minuteField.addFocusListener(_myFocusListener);
        return _minuteField;
    }

    protected JPanel initInfinityPanel() {
        JPanel infinityPanel = new JPanel(new GridLayout(2, 1));

        DecimalFormatSymbols infinityStrings = new DecimalFormatSymbols();
        infinityPanel.setBorder(GuiUtil.createBorder());

        // add +infinity
        _plusInfinity = new FocusGrabbingCheckBox("+" + infinityStrings.getInfinity()); // NB this is unicode aware
        _plusInfinity.addItemListener(_myItemListener);
        infinityPanel.add(_plusInfinity);

        // add -infinity
        _minusInfinity = new FocusGrabbingCheckBox("-" + infinityStrings.getInfinity()); // NB this is unicode aware
        _minusInfinity.addItemListener(_myItemListener);
        infinityPanel.add(_minusInfinity);
        return infinityPanel;
    }

    /** @see EditorWidget#setValue(Object) */
    @Override
    public void setValue(Object o) {
        setDate((ShaiCalendar)o);

        ShaiCalendar newDate = getDate();

        // A null date leaves the fields editable. Only an infinite date disables them.
        setDateState(newDate == null || isFinite(newDate));

        // An infinite value keeps the previous _lastFiniteDate so unchecking can restore it. Only
        // null clears it.
        if (newDate != null && isFinite(newDate)) {
            _lastFiniteDate = newDate;
        } else if (newDate == null) {
            _lastFiniteDate = null;
        }

        _oldValue = newDate;
    }

    /** @see EditorWidget#getValue() */
    @Override
    public Object getValue() throws Exception {
        try {
            ShaiCalendar date = getDate();
            return date;
        } catch (Exception e) {
            throw new Exception("Date poorly formatted");
        }
    }

    /** tells whether or not this is a finite date. denotes date of first avail time or end of time. */
    private boolean isFinite(ShaiCalendar date) {
        // Without the bounds from the data model, the year check is skipped and every date counts
        // as finite.
        if (MAX_DATE != null && MIN_DATE != null) {
            // Only the year is compared, so any date in the same year as MIN_DATE or MAX_DATE is
            // treated as an infinity.
            if (date.get(Calendar.YEAR) == MAX_DATE.get(Calendar.YEAR)
                    || date.get(Calendar.YEAR) == MIN_DATE.get(Calendar.YEAR)) {
                return false;
            }
        }
        return true;
    }

    /** @see EditorWidget#getEditor() */
    @Override
    public JComponent getEditor() {
        return this;
    }

    /** sets the current date including any infinity values */
    public void setDate(ShaiCalendar date) {
        // When no date was set before, the old value is the new date, so the first call doesn't
        // look like a change.
        _oldValue = _currentDate;
        _currentDate = date;

        if (_oldValue == null) {
            _oldValue = _currentDate;
        }

        // The flag stops the checkbox changes below from running the item listener, which would
        // clear the fields and fire a value change.
        _myItemListener._changing = true;

        if (date == null) {
            setFields(date);
        }

        else if (_showInfinity && date.get(Calendar.YEAR) == MIN_DATE.get(Calendar.YEAR)) {
            _minusInfinity.setSelected(true);
            _plusInfinity.setSelected(false);
            setDateState(false);
            clearFields();

        } else if (_showInfinity && date.get(Calendar.YEAR) == MAX_DATE.get(Calendar.YEAR)) {
            _plusInfinity.setSelected(true);
            _minusInfinity.setSelected(false);
            setDateState(false);
            clearFields();

        } else {
            setFields(date);
        }

        _myItemListener._changing = false;
    }

    /** sets the current date on the fields without considering positive/negative infinities */
    protected void setFields(ShaiCalendar date) {
        // check if the selections are to be shown
        if (_showInfinity) {
            _plusInfinity.setSelected(false);
            _minusInfinity.setSelected(false);
        }

        setYear(date);
        setMonth(date);
        setDay(date);

        if (_showHrsMins) {
            setHour(date);
            setMinute(date);
        }
    }

    /** sets the year */
    protected void setYear(ShaiCalendar date) {
        if (date == null) {
            _yearField.setText("");
        } else {
            _yearField.setText(Integer.valueOf(date.get(Calendar.YEAR)).toString());
        }
    }

    /** sets the month */
    protected void setMonth(ShaiCalendar date) {
        if (date == null) {
            _monthField.setText("");
        } else {
            // months count from 0
            _monthField.setText(Integer.valueOf(date.get(Calendar.MONTH) + 1).toString());
        }
    }

    /** sets the day */
    protected void setDay(ShaiCalendar date) {
        if (date == null) {
            _dayField.setText("");
        } else {
            _dayField.setText(Integer.valueOf(date.get(Calendar.DAY_OF_MONTH)).toString());
        }
    }

    /** sets the hour */
    protected void setHour(ShaiCalendar date) {
        if (_showHrsMins) {
            if (date == null) {
                _hourField.setText("");
            } else {
                _hourField.setText(Integer.valueOf(date.get(Calendar.HOUR_OF_DAY)).toString());
            }
        }
    }

    /** sets the minute */
    protected void setMinute(ShaiCalendar date) {
        if (_showHrsMins) {
            if (date == null) {
                _minuteField.setText("");
            } else {
                _minuteField.setText(Integer.valueOf(date.get(Calendar.MINUTE)).toString());
            }
        }
    }

    /** returns the current date showing in the selectors */
    public final ShaiCalendar getDate() {
        // -infinity is checked first, so if both boxes are somehow selected, MIN_DATE wins.
        if (_showInfinity && _minusInfinity.isSelected()) {
            return MIN_DATE;
        } else if (_showInfinity && _plusInfinity.isSelected()) {
            return MAX_DATE;
        } else {
            return getFiniteDate();
        }
    }

    /** Returns the date represented by the fields on panel ignoring any infinities **/
    protected ShaiCalendar getFiniteDate() {
        // grab current values from the fields
        Number yearNumber = ((FocusGrabbingNumberField)_yearField).getNumber();
        Number monthNumber = ((FocusGrabbingNumberField)_monthField).getNumber();
        Number dayNumber = ((FocusGrabbingNumberField)_dayField).getNumber();
        Number hourNumber = null;
        Number minuteNumber = null;

        if (_showHrsMins) {
            hourNumber = ((FocusGrabbingNumberField)_hourField).getNumber();
            minuteNumber = ((FocusGrabbingNumberField)_minuteField).getNumber();
        }

        // ok now there are some interpretation questions here - does the user
        // consider this a null date ? - i.e. do they want an export w/ a null date?

        if (yearNumber == null && monthNumber == null && dayNumber == null && hourNumber == null
                && minuteNumber == null) {
            return null;
        }

        // Blank fields fall back to defaults: year 2000, January, day 1, 00:00. Typing only "5" in
        // the month field gives 1 May 2000, and the month field is one-based, so 5 becomes
        // Calendar month 4.
        return new ShaiCalendar((yearNumber != null) ? (yearNumber.intValue()) : 2000,
                (monthNumber != null) ? monthNumber.intValue() - 1 : 0, (dayNumber != null) ? dayNumber.intValue() : 1,
                (hourNumber != null) ? hourNumber.intValue() : 0, (minuteNumber != null) ? minuteNumber.intValue() : 0,
                0);
    }

    /**  a constraint of null means it can do anything; else it specifies which inf is allowed **/
    @Override
    public void setConstraint(String constraint) {
        if (constraint == null) {
            return; // can do anything
        }

        // check if we should enable the + inf selections
        if (_showInfinity && constraint.indexOf('+') < 0) {
            _plusInfinity.setEnabled(false);
        }

        // do the same for neg. inf
        if (_showInfinity && constraint.indexOf('-') < 0) {
            _minusInfinity.setEnabled(false);
        }

        invalidate();
        validate();
    }

    protected class MyFocusListener implements FocusListener {

        boolean _problem = false;

        /** ctor */
        public MyFocusListener() {
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (!_editable) {
                return;
            }
            // A temporary loss, such as a popup, doesn't trigger validation. _problem is never set
            // here, so that early return is only taken for temporary losses.
            if (e.isTemporary() || _problem) { // NB this is for popups
                return;
            }

            // Focus moving between the widget's own fields doesn't commit. Only losing focus from
            // the component that last took it runs the value check.
            if (_grabbingFocus != null && _grabbingFocus != e.getComponent()) {
                return;
            }

            _grabbingFocus = null;

            tryValueChanged();
        }

        @Override
        public void focusGained(FocusEvent e) {
            _grabbingFocus = (JComponent)e.getComponent();
        }
    } // End focus listener

    @Override
    public void tryValueChanged() {
        // check if we should fire it off

        ShaiCalendar newDate = getDate();

        // _currentDate is only updated once the new date is within the bounds.
        if (validateDate(newDate)) {
            _currentDate = newDate;
            super.tryValueChanged();
        }
    }

    /** verify the date is within the appropriate range. */
    protected boolean validateDate(ShaiCalendar date) {
        boolean valid = true;

        // A null date counts as valid, and the bounds are inclusive.
        if (date != null && (date.compareTo(MAX_DATE) > 0 || date.compareTo(MIN_DATE) < 0)) {
            valid = false;
        }

        // A date out of range is reverted to the last accepted value before the error dialog is
        // shown.
        if (!valid) {
            setValue(_currentDate);
            JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), "Please enter a valid date",
                    "Invalid Date", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }

        return valid;
    }

    // disables/enables the capability to set a date.
    protected void setDateState(boolean dateEnabled) {
        _dateEnabled = dateEnabled;
        setEditable(_editable);
    }

    /** clear out all the date fields */
    protected void clearFields() {
        _yearField.setText("");
        _monthField.setText("");
        _dayField.setText("");

        if (_showHrsMins) {
            _hourField.setText("");
            _minuteField.setText("");
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // The fields stay greyed out while an infinity is selected, even if the widget itself is
        // editable. The checkboxes follow only the editable flag.
        Color bgColor = (editable && _dateEnabled) ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED;
        _editable = editable;

        // don't let this one be edited if we've got a date that can't be modified
        _dayField.setEditable(editable && _dateEnabled);
        _dayField.setBackground(bgColor);

        if (_monthField != null) {
            _monthField.setEditable(editable && _dateEnabled);
            _monthField.setBackground(bgColor);
        }

        if (_yearField != null) {
            _yearField.setEditable(editable && _dateEnabled);
            _yearField.setBackground(bgColor);
        }

        if (_hourField != null) {
            _hourField.setEditable(editable && _dateEnabled);
            _hourField.setBackground(bgColor);
        }

        if (_minuteField != null) {
            _minuteField.setEditable(editable && _dateEnabled);
            _minuteField.setBackground(bgColor);
        }

        if (_plusInfinity != null) {
            _plusInfinity.setEnabled(editable);
        }

        if (_minusInfinity != null) {
            _minusInfinity.setEnabled(editable);
        }
    }

    ///////////////////////////////////
    // Inner classes

    protected class MyItemListener implements ItemListener {

        /** Flag to show if we're currently doing an itemStateChanged by hand */
        public boolean _changing = false;

        /**
         * This is called when the +/- inf check boxes are checked/unchecked
         * 
         * @param e the item event describing the checkbox
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Set while the date is being written programmatically, so that checkbox changes made
            // by setDate, and the setDate call below, don't recurse into this handler.
            if (_changing) { // controlling resetting of date
                return;
            }
            _changing = true;

            // determine whether we are selecting or deselecting
            boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;

            // determine the other check box so we can uncheck it if neccesary
            JCheckBox unselect = (e.getItemSelectable() == _plusInfinity) ? _minusInfinity : _plusInfinity;

            // disable the date fields
            setDateState(!isSelected);

            // clear all of the buffers - the field should be nulled
            clearFields();

            // check if we need to deselect the other box
            if (isSelected) {
                // if we're selecting, update accordingly
                unselect.setSelected(false);
            } else {
                // we're deselecting - if there was an old value show it
                if (_lastFiniteDate != null) {
                    // Unchecking restores the last finite date, even after the other infinity box
                    // was checked and unchecked in between.
                    setDate(_lastFiniteDate);
                }
            }

            // Listeners are told directly here, without tryValueChanged, so an infinity toggle
            // skips the range check and the focus handling.
            if (_valueListener != null) {
                _valueListener.valueChanged(getDate());
            }
            _changing = false;
        }

    }// End of MyItemChangeListener

    /** A number field that grabs focus when it is grabbing the focus. */
    public class FocusGrabbingNumberField extends NumberField {

        /**
         * Constructs a new FocusGrabbingNumberField
         * @param columns Maximum number of digits in the field - 1 extra reserved for signs, etc.
         * @param columnLimit If true, specified number of columns is maximum size
         * @param integersOnly If true, disable decimal separator input
         */
        public FocusGrabbingNumberField(int columns, boolean columnLimit, boolean integersOnly) {
            super(columns, columnLimit, integersOnly);
        }

        /**
         * Constructs a new FocusGrabbingNumberField
         * @param columns Maximum number of digits in the field - 1 extra reserved for signs, etc.
         * @param columnLimit If true, specified number of columns is maximum size
         * @param integersOnly If true, disable decimal separator input
         * @param fillToLimit If true, fill to max column limit
         */
        public FocusGrabbingNumberField(int columns, boolean columnLimit, boolean integersOnly, boolean fillToLimit) {
            super(columns, columnLimit, integersOnly, fillToLimit);
        }

        /** Forwards to super class, but sets the grabbing bit so that we can see if we should forward on action. */
        @Override
        public void grabFocus() {
            // The field records itself before focus arrives, so focusLost on the previous field
            // sees a different grabber and doesn't commit.
            _grabbingFocus = this;
            super.grabFocus();
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension superDimension = super.getPreferredSize();
            return superDimension;
        }

    }

    /** A check box that grabs focus when it is grabbing the focus. */
    protected class FocusGrabbingCheckBox extends JCheckBox {

        /** Construct a new FocusGrabbingCheckBox with the given label. */
        protected FocusGrabbingCheckBox(String label) {
            super(label);
        }

        /** Forwards to super class, but sets the grabbing bit so that we can see if we should forward on action. */
        @Override
        public void grabFocus() {
            // The checkbox records itself the same way, so moving from a field to a checkbox
            // doesn't commit the partial date.
            _grabbingFocus = this;
            super.grabFocus();
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _yearField;
    }

    @Override
    public String getDisplayString() {
        try {
            ShaiCalendar date = getDate();
            if (date == null) {
                return "";
            } else {
                // Parsing and formatting failures are logged and shown as an empty string.
                return CALENDAR_PARSER.format(date, STRING_PARSER_CONTEXT);
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
            return "";
        }
    }

	/**
	 * This only changes the flag. The checkboxes are only built in the constructor, so turning it
	 * on after building a widget without them leaves _plusInfinity and _minusInfinity null.
	 */
	public void setShowInfinity(boolean showInfinity) {
		_showInfinity = showInfinity;
	}
}
