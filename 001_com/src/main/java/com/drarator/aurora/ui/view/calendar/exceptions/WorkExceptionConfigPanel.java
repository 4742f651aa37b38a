package com.drarator.aurora.ui.view.calendar.exceptions;

import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Config panel for a WorkException's name and start date. Edits stay in the _temp caches until
 * applyChanges writes them.
 */
class WorkExceptionConfigPanel extends RoutineExceptionConfigPanel
{
    private static final long serialVersionUID = -7874306984597435834L;

    // GUI components
    private JTextField _nameField;

    private NumberField _startYearField;
    private NumberField _startMonthField;
    private NumberField _startDayField;

    // Working caches
    private String _tempName;

    private final ShaiCalendar _tempStartDate;

    private final WorkException _workException;

    public WorkExceptionConfigPanel(final WorkException we)
    {
        this._workException = we;
        this._tempName = we.getName();
        // working copy of the date
        this._tempStartDate = we.getStart().clone();

        setLayout(new GridBagLayout());

        initInputComponents();
        addListenersToInputComponents();
        buildPanel();

        // select all of the name text
        this._nameField.setSelectionStart(0);
        this._nameField.setSelectionEnd(this._tempName.length());
    }

    @Override
    public void applyChanges()
    {
        this._tempName = this._nameField.getText();
        readDateFields(this._tempStartDate, this._startYearField, this._startMonthField,
                this._startDayField);
        // Name and start are always written, even if unchanged. The start is cloned so later edits
        // in this panel do not reach the model.
        this._workException.setName(this._tempName);
        this._workException.setStart(this._tempStartDate.clone());
    }

    /**
     * Preinitalizes all of the needed components using the contents of the
     * WorkException given to the constructor. Called only in the constructor.
     * 
     */
    private void initInputComponents()
    {
        // nameField
        this._nameField = new JTextField(this._tempName, 20);

        // year field
        this._startYearField = new NumberField(4, true, true);
        this._startYearField.setNumber(this._tempStartDate
                .get(Calendar.YEAR));
        this._startYearField.setBackground(Color.white);

        // month field
        this._startMonthField = new NumberField(2, true, true);
        // Calendar months count from 0 while the field shows 1 to 12, e.g. MONTH 11 is shown as
        // 12.
        this._startMonthField.setNumber(this._tempStartDate
                .get(Calendar.MONTH) + 1);
        this._startMonthField.setBackground(Color.white);

        // day field
        this._startDayField = new NumberField(2, true, true);
        this._startDayField.setNumber(this._tempStartDate
                .get(Calendar.DAY_OF_MONTH));
        this._startDayField.setBackground(Color.white);
    }

    /**
     * Adds focus listeners to the input components. Called only in
     * constructor. This autoUpdates the private "_temp" properties.
     * 
     */
    private void addListenersToInputComponents()
    {
        // name field
        this._nameField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                // Caches are updated when a field loses focus. applyChanges also reads the fields
                // directly, so a value typed into a field that still has focus is captured.
                WorkExceptionConfigPanel.this._tempName = WorkExceptionConfigPanel.this._nameField
                        .getText();
            }
        });

        // start year field
        this._startYearField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number year = WorkExceptionConfigPanel.this._startYearField
                        .getNumber();
                // A null number, such as an empty field, leaves the cached date as it was.
                if (year != null)
                    WorkExceptionConfigPanel.this._tempStartDate.set(
                            Calendar.YEAR, year.intValue());
            }
        });

        // start month field
        this._startMonthField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number month = WorkExceptionConfigPanel.this._startMonthField
                        .getNumber();
                // Turns the shown 1 to 12 back to Calendar's 0 to 11. Values outside that range
                // are passed to Calendar.set as they are.
                if (month != null)
                    WorkExceptionConfigPanel.this._tempStartDate.set(
                            Calendar.MONTH, month.intValue() - 1);
            }
        });

        // start day field
        this._startDayField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number day = WorkExceptionConfigPanel.this._startDayField
                        .getNumber();
                if (day != null)
                    WorkExceptionConfigPanel.this._tempStartDate.set(
                            Calendar.DAY_OF_MONTH, day.intValue());
            }
        });
    } // end addListeners

    /**
     * Arranges the input components into a panel. Called only in the
     * constructor.
     * 
     */
    private void buildPanel()
    {
        // setup the layout manager of this
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.gridwidth = 1;

        // name panel
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Name:", SwingConstants.RIGHT), gbc);
        gbc.fill = GridBagConstraints.NONE;

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(this._nameField, gbc);

        // setup start date panel
        JPanel subpanel;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // insets is shared and changed in place, so this gap applies to every later component
        // added with gbc.
        gbc.insets.top = 15;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Start Date:", SwingConstants.RIGHT), gbc);
        gbc.fill = GridBagConstraints.NONE;

        subpanel = new JPanel(new GridLayout(2, 3, 2, 0));
        // labels
        subpanel.add(new JLabel("Year", SwingConstants.CENTER));
        subpanel.add(new JLabel("Month", SwingConstants.CENTER));
        subpanel.add(new JLabel("Day", SwingConstants.CENTER));
        // input components
        subpanel.add(this._startYearField);
        subpanel.add(this._startMonthField);
        subpanel.add(this._startDayField);

        // REMAINDER ends the grid row, so each label and its field share one row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(subpanel, gbc);
    } // end buildPanel
}
