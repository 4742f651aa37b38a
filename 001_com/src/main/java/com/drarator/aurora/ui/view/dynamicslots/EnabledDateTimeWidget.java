package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * An optional date and time: a check box switches the date on, and only then can it be edited.
 * A date that is switched off reads as null.
 */
public class EnabledDateTimeWidget extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm";

    private final JCheckBox _enabledBox = new JCheckBox();
    private final JSpinner _dateSpinner;

    /**
     * Starts switched off, showing the given date (now if null).
     */
    public EnabledDateTimeWidget(ShaiCalendar initialDate) {
        super(new BorderLayout(3, 0));
        // A SpinnerDateModel made without arguments starts at the current time and has no bounds.
        _dateSpinner = new JSpinner(new SpinnerDateModel());
        _dateSpinner.setEditor(new JSpinner.DateEditor(_dateSpinner, DATE_TIME_FORMAT));
        // The date is shown even while switched off, so switching on later starts from it.
        setDate(initialDate);
        // This listener fires only on user clicks and not on setSelected, so setEditable has to
        // enable the spinner itself.
        _enabledBox.addActionListener(e -> _dateSpinner.setEnabled(_enabledBox.isSelected()));
        // The check box starts unselected, so the spinner is disabled to match, and getDate
        // returns null until the box is checked.
        _dateSpinner.setEnabled(false);
        add(_enabledBox, BorderLayout.WEST);
        add(_dateSpinner, BorderLayout.CENTER);
    }

    /**
     * The date, or null when it is switched off.
     */
    public ShaiCalendar getDate() {
        if (!_enabledBox.isSelected()) {
            return null;
        }
        return new ShaiCalendar((Date)_dateSpinner.getValue());
    }

    /**
     * Shows the date (now if null) without switching it on or off.
     */
    public void setDate(ShaiCalendar date) {
        _dateSpinner.setValue(date == null ? new Date() : date.getTime());
    }

    /**
     * Switches the date on (editable) or off.
     */
    public void setEditable(boolean editable) {
        // Both are set here because setSelected fires no action event to sync the spinner.
        _enabledBox.setSelected(editable);
        _dateSpinner.setEnabled(editable);
    }

}
